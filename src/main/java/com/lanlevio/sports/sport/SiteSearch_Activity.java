/*
 * Searches sites by the "name", "spell_name" or "address" field and lists them with their distance
 * from the stored location. Each text change starts a quiet search, and the search button starts
 * one that reports an empty or failed result with a toast. Both paths go through
 * searchWithKeyword, which ORs three substring queries and on success refills mapList, then tells
 * the SiteAdapter to redraw. A reply is kept only if the box still holds the text it was made for.
 * Tapping a row hands its ids to SiteDetail_Activity, and the right title button opens
 * SiteOnMap_Activity for all site types.
 */
package com.lanlevio.sports.sport;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.NetworkService;
import utility.Utilities;

import widget.ZMToast;

/**
 * 
 * @description 首页定位后搜索显示场馆信息界面
 * 
 */

public class SiteSearch_Activity extends ZMBase_Activity {
	
	private EditText search_et;// 搜索框编辑器
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged, never replaced; keys are site_id, object_id, logo, name, address and
	 * distance.
	 */
	private List<Map<String, Object>> mapList; // 数据的集合 
	private SiteAdapter adapter = null; // 自定义适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitesearch_layout);
		
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.sitesearch_titlebar);
		TextView titles = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		titles.setText("场馆搜索");
		
		// 标题栏的按钮监听器
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_map_bg);
		right_btn.setOnClickListener(theButtonListener);
		
		// 设置搜索编辑框的监听器
		search_et = (EditText) findViewById(R.id.search_et);
		search_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Typing searches with isUserSearch false, so empty or failed results give no
				// toast; clearing the box empties the list at once without a query.
				if(s.toString().length() > 0) {
					searchWithKeyword(s.toString(), false);
				} else {
					mapList.clear();
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		Button search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(theButtonListener);
		
		ListView sitesearch_lv = (ListView) findViewById(R.id.sitesearch_lv);
		// 场馆信息列表不为null
		mapList = new ArrayList<Map<String, Object>>();
		// 实例化适配器
		adapter = new SiteAdapter(this, mapList);
		// 设置在ListView使用该适配器
		sitesearch_lv.setAdapter(adapter);
		// ListView的条目的点击监听
		sitesearch_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mapList directly because the adapter is built on this same
				// list.
				Map<String, Object> map = mapList.get(position);
				if(map == null) {
					return;
				}
				// The ids are passed through SiteDetail_Activity's static fields, set before
				// startActivity.
				SiteDetail_Activity.object_id = (String) map.get("object_id");
				SiteDetail_Activity.site_id = (Integer) map.get("site_id");
				Intent aIntent = new Intent(SiteSearch_Activity.this, SiteDetail_Activity.class);
				startActivity(aIntent);
			}
		});
	}
	
	/**
	 * 
	 * @描述:  根据搜索的关键字进行搜索
	 * 
	 * @参数： string - name/spell_name/address 的关键字
	 * 		  isUserSearch - 是否为用户触发的搜索操作 
	 * 
	 * @返回： void
	 */
	private void searchWithKeyword(final String string, final Boolean isUserSearch) {
		
		// When offline, both typed and button searches show a toast and leave the list as it was.
		Boolean isConnected = new NetworkService().isConnectedToInternet(this);
		if(isConnected) {
			
			// 搜索场馆的名字、拼音名字或地址
			AVQuery<AVObject> query1 = new AVQuery<AVObject>("Site");
			// whereContains matches the keyword anywhere in the field, not only at its start.
			query1.whereContains("name", string);
			
			AVQuery<AVObject> query2 = new AVQuery<AVObject>("Site");
			query2.whereContains("spell_name", string);
			
			AVQuery<AVObject> query3 = new AVQuery<AVObject>("Site");
			query3.whereContains("address", string);
			
			// 通过or语法组合查询
			List<AVQuery<AVObject>> queries = new ArrayList<AVQuery<AVObject>>();
			queries.add(query1);
			queries.add(query2);
			queries.add(query3);
			
			// AVQuery.or returns a site if any of the three fields matches.
			AVQuery<AVObject> mainQuery = AVQuery.or(queries);
			mainQuery.findInBackground(new FindCallback<AVObject>() {
				
				@Override
				public void done(List<AVObject> avObjects, AVException e) {
					// An answer for text the user has since changed or cleared is dropped.
					if (!string.equals(search_et.getText().toString())) {
						return;
					}
					if (e == null) {
						// The list is cleared only on success, so a failed query keeps the
						// previous rows on screen.
						mapList.clear();
						if (avObjects.size() > 0) {
							// 添加搜索到的运动场馆信息
							for (int i = 0;  i < avObjects.size(); i++) {
								AVObject aSite = avObjects.get(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("site_id", aSite.getInt("site_id"));
								map.put("object_id", aSite.getObjectId());
								AVFile avFile = aSite.getAVFile("logo");
								// Requests a 150 by 150 thumbnail of the site's logo, if it has one.
								map.put("logo", avFile == null ? null : avFile.getThumbnailUrl(true, 150, 150));
								map.put("name", aSite.getString("name"));
								map.put("address", aSite.getString("address"));
								
								// 计算用户与该场馆之间的距离
								SharedPreferences pref = getSharedPreferences("user_info", MODE_PRIVATE);
								float userLatitude = pref.getFloat("latitude", 0);
								float userLongitude = pref.getFloat("longitude", 0);
								// Only when both stored coordinates are positive is a distance
								// measured; with no stored location (0, 0) the distance is an
								// empty string.
								if(userLatitude <= 0 || userLongitude <= 0)
									map.put("distance", "");
								else {
									LatLng p1LL = new LatLng(pref.getFloat("latitude", 0), 
											pref.getFloat("longitude", 0));
									AVGeoPoint siteLocation = (AVGeoPoint) aSite.get("place"); // 获取该场馆的位置信息
									LatLng p2LL = new LatLng(siteLocation.getLatitude(),
											siteLocation.getLongitude());
									// DistanceUtil measures the distance between user and site,
									// and Utilities.distanceDouble2String turns it into display
									// text.
									map.put("distance",  
											Utilities.distanceDouble2String(
													DistanceUtil.getDistance(p1LL, p2LL)));
								}
								
								mapList.add(map);
							}
						} else {
							// 进行搜索操作，但是未搜索到运动场馆
							if(isUserSearch) {
								ZMToast.info(SiteSearch_Activity.this, "没有搜到结果，换个关键词试试");								
							}
						}
						// This runs even for an empty result, so rows from the last search
						// disappear.
						adapter.notifyDataSetChanged();
					} else {
						if(isUserSearch) {
							ZMToast.info(SiteSearch_Activity.this, "网络不给力哦");
						}
						Log.i("searchWithKeyword", "error : " + e.getMessage());
					}
				}
			});
			
		} else {
			ZMToast.info(this, "网络不给力哦");
		}
	}

	/**
	 * 
	 * @description: 按钮的监听器
	 *
	 */
	private class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.search_btn:
				// The button runs the same query as typing, but with isUserSearch true so the user
				// is told about empty or failed results.
				if(search_et.getText().toString().length() > 0)
					searchWithKeyword(search_et.getText().toString(), true);
				else
					ZMToast.info(SiteSearch_Activity.this, "请输入场馆名称、地址等");
				break;
			case R.id.right_btn:
				// Static type 0 is set before the start so the map shows sites of every type.
				SiteOnMap_Activity.site_type = 0;	// 全部
				Intent aIntent = new Intent(SiteSearch_Activity.this, SiteOnMap_Activity.class);
				startActivity(aIntent);
				break;
			default:
				break;
			}
		}
	}
	
}
