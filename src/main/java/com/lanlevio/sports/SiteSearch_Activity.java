/*
 * Searches venues by keyword and lists the matches, each with its distance from the user's stored
 * location. Each non-empty text change calls searchWithKeyword, and so does each press of the
 * search button. That method runs an OR query over the name, spell_name and address fields of
 * "Site" records, and its callback refills the shared mapList and notifies the SiteAdapter bound
 * to it. Tapping a row starts SiteDetail_Activity after writing the row's ids into that class's
 * static fields. The title-bar map button opens SitesOnMap_Activity with site_type set to 0.
 */
package com.lanlevio.sports;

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

import com.lanlevio.sports.sport.SiteAdapter;
import widget.ZMToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.NetworkService;
import utility.Utilities;

public class SiteSearch_Activity extends ZMBase_Activity {
	
	private EditText search_et;
	
	/**
	 * Rows shown by the adapter; each map holds site_id, object_id, logo, name, address and
	 * distance. The adapter holds this same list instance, so it is cleared and refilled in place,
	 * never replaced.
	 */
	private List<Map<String, Object>> mapList; // 数据来源
	private SiteAdapter adapter = null; // 适配器对象
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitesearch_layout);
		
		RelativeLayout titlebar_Layout = (RelativeLayout) this.findViewById(R.id.sitesearch_titlebar);
		TextView title_tw = ((TextView) titlebar_Layout.findViewById(R.id.title_tw));
		title_tw.setText("场馆搜索");
		
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_map_bg);
		right_btn.setOnClickListener(theButtonListener);
		
		search_et = (EditText) findViewById(R.id.search_et);
		// Typed searches pass isUserSearch false, so an empty result shows no toast; emptying the
		// box clears the rows at once without a query.
		search_et.addTextChangedListener(new TextWatcher() {
			
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			if(s.toString().length()>0) {
    				searchWithKeyword(s.toString(), false);
    			}
    			else {
    				mapList.clear();
    	    		adapter.notifyDataSetChanged();
    			}
    		}

    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {}

    		@Override
    		public void afterTextChanged(Editable s) {}
    	});
		
		Button search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(theButtonListener);
		
		ListView sitesearch_lv = (ListView) findViewById(R.id.sitesearch_lv);
		mapList = new ArrayList<Map<String, Object>>();
		
		adapter = new SiteAdapter(this, mapList);
		sitesearch_lv.setAdapter(adapter);
		sitesearch_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Map<String, Object> map = mapList.get(position);
            	if (map != null) {
            		// The detail screen takes its input from static fields set just before it
            		// starts, not from Intent extras.
            		SiteDetail_Activity.object_id = (String) map.get("object_id");
            		SiteDetail_Activity.site_id = (Integer) map.get("site_id");
    				Intent aIntent = new Intent(SiteSearch_Activity.this, SiteDetail_Activity.class);
    				startActivity(aIntent);
    			}
            }
		});
	}
	
	/**
	 * isUserSearch is true only for the search button and decides whether an empty result shows a
	 * toast. When offline, a toast shows for typed and button searches alike and the list keeps
	 * its rows.
	 */
	private void searchWithKeyword(final String keyword, final Boolean isUserSearch) {
		Boolean isConnected = new NetworkService().isConnectedToInternet(this);
		
		if (isConnected) {
			AVQuery<AVObject> nameQuery = new AVQuery<AVObject>("Site");
			nameQuery.whereContains("name", keyword);
			
			AVQuery<AVObject> spellQuery = new AVQuery<AVObject>("Site");
			spellQuery.whereContains("spell_name", keyword);

			AVQuery<AVObject> addressQuery = new AVQuery<AVObject>("Site");
			addressQuery.whereContains("address", keyword);

			List<AVQuery<AVObject>> queries = new ArrayList<AVQuery<AVObject>>();
			queries.add(nameQuery);
			queries.add(spellQuery);
			queries.add(addressQuery);

			// A Site matches if any one of the three conditions holds, so a keyword found only in
			// the address still returns that venue.
			AVQuery<AVObject> mainQuery = AVQuery.or(queries);
			mainQuery.findInBackground(new FindCallback<AVObject>() {
				public void done(List<AVObject> avObjects, AVException e) {
					// A response for text that has since changed or been cleared is dropped.
					if (!keyword.equals(search_et.getText().toString())) {
						return;
					}
					if (e == null) {
						// The list is cleared only once a response arrives, so old rows stay
						// visible until then. Each successful response for the current text
						// replaces the whole list.
						mapList.clear();
						
						if (avObjects.size() > 0) {
							for (int i=0; i<avObjects.size(); i++) {
								AVObject aSite = avObjects.get(i);
								
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("site_id", aSite.getInt("site_id"));
								map.put("object_id", aSite.getObjectId());
								AVFile avFile = aSite.getAVFile("logo");
								// The logo becomes a 150x150 thumbnail URL, or null when the
								// record has no logo file.
								map.put("logo", avFile == null ? null : avFile.getThumbnailUrl(true,150,150));
								map.put("name", aSite.getString("name"));
								map.put("address", aSite.getString("address"));
								
								SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
								// Missing stored coordinates default to 0, so the distance is then
								// measured from latitude 0, longitude 0.
								LatLng userLatLng = new LatLng(userInfo.getFloat("latitude", 0), userInfo.getFloat("longitude", 0));
								AVGeoPoint siteLocation = (AVGeoPoint) aSite.get("place");
								LatLng siteLatLng  = new LatLng(siteLocation.getLatitude(), siteLocation.getLongitude());
								
								map.put("distance", Utilities.distanceDouble2String(DistanceUtil.getDistance(userLatLng, siteLatLng)));
								
								mapList.add(map);
							}
						}
						else if (isUserSearch){
							ZMToast.info(SiteSearch_Activity.this, "哇哦，没有搜到场馆，换个关键词看看");
						}
						
			    		// This notify also runs on an empty result, so the cleared list is redrawn
			    		// empty.
			    		adapter.notifyDataSetChanged();
					} else {
						// A failed query is only logged, and the list keeps its previous rows.
						Log.i("查询失败", "查询错误: " + e.getMessage());
					}
				}
			});
		}
		else {
			ZMToast.info(SiteSearch_Activity.this, "哇哦，网络不给力，看看有木有连网");
		}
	}
	
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			
			switch (btn.getId()) {
				case R.id.back_btn:
					SiteSearch_Activity.this.finish();
					break;
				case R.id.right_btn:
					// site_type 0 makes the map screen skip its type filter and show every nearby
					// venue type.
					SitesOnMap_Activity.site_type = 0;
					Intent aIntent = new Intent(SiteSearch_Activity.this, SitesOnMap_Activity.class);
					startActivity(aIntent);
					break;
				case R.id.search_btn:
					// An empty box shows a prompt instead of sending a query.
					if (search_et.getText().toString().length() > 0) {
						searchWithKeyword(search_et.getText().toString(), true);
					}
					else {
						ZMToast.info(SiteSearch_Activity.this, "请输入场馆名称、地址等");
					}
					break;
			}
		}
	}
}
