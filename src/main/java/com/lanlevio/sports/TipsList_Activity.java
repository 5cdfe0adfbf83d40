/*
 * Lists all tips, newest first, by title. The adapter is bound to an empty list first, and the
 * list is filled in place when the background query returns. Tapping a row hands that tip's object
 * id to TipsDetail_Activity through its static field and opens it.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import com.lanlevio.sports.more.TipsAdapter;
import widget.ProgressView;
import widget.ZMToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.NetworkService;

public class TipsList_Activity extends ZMBase_Activity {
	
	private ProgressView pv;
    private TipsAdapter adapter = null;
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled rather than
	 * replaced, and then the adapter is notified.
	 */
	private List<Map<String, Object>> mapList;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipslist_layout);
		
		//标题栏
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.tipslist_titlebar);
		TextView title_textView = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_textView.setText("运动小贴士");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		
		ListView tipslist_lv = (ListView) findViewById(R.id.tipslist_lv);
		//处理数据
		mapList = new ArrayList<Map<String, Object>>();
		adapter = new TipsAdapter(this,mapList);
		tipslist_lv.setAdapter(adapter);
		//设置监听
		tipslist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match mapList indexes because the list has no header rows.
				Map<String, Object> map = mapList.get(position);
				if (map != null) {
					TipsDetail_Activity.object_id = (String) map.get("object_id");
					Intent aIntent = new Intent(TipsList_Activity.this, TipsDetail_Activity.class);
					startActivity(aIntent);
				}
			}
		});
		
		Boolean isConnected = new NetworkService().isConnectedToInternet(this);
		if (isConnected) {
			pv = new ProgressView(this, false);
			pv.show();
			AVQuery<AVObject> query=new AVQuery<AVObject>("Tips");
			// Sorting by createdAt descending puts the newest tip at position 0.
			query.orderByDescending("createdAt");
			query.findInBackground(new FindCallback<AVObject>() {
				
				@Override
				public void done(List<AVObject> avObjects, AVException e) {
					if (pv.isShowing) {
						pv.dismiss();
					}
					if (e == null) {
						// An empty result keeps any earlier rows and only shows a notice; a
						// non-empty result replaces every row with an object_id and title pair.
						if (avObjects.size() > 0) {
							mapList.clear();
							for (int i=0; i<avObjects.size(); i++) {
								AVObject aTips = avObjects.get(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("object_id", aTips.getObjectId());
								map.put("title", aTips.getString("title"));
								mapList.add(map);
							}
							
							adapter.notifyDataSetChanged();
						}else{
							ZMToast.info(TipsList_Activity.this, "暂无贴士记录哦");
						}
					}else{
						ZMToast.info(TipsList_Activity.this, "哇噢，网络有点不给力");
					}
				}
			});
		}
	}
	
	class ButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.back_btn:
				TipsList_Activity.this.finish();
				break;
			default:
				break;
			}
		}
	}
	
}
