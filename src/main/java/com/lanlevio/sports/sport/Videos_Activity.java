/*
 * Shows a paged list of VideoTutorial records that have onShow set to true, ordered by showOrder,
 * with pull-to-refresh and load-more. getData serves both actions: isLoadingMore decides whether
 * it replaces the list from the start or appends the next page. Its callback always clears the
 * flag and ends the refresh. Tapping a row passes the title, video URL and description to
 * Player_Activity through static fields.
 */
package com.lanlevio.sports.sport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.Common;
import utility.Utilities;

import widget.ZMToast;

public class Videos_Activity extends ZMBase_Activity
{
	private VideoAdapter adapter = null;
	private List<Map<String, Object>> mapList;
	ListView listView;
	private PtrFrameLayout ptr_frame;
	private LoadMoreListViewContainer load_more_container;
	/**
	 * Set only by the load-more handler and cleared at the end of every query callback, so each
	 * pull-to-refresh starts again from the first page.
	 */
	private boolean isLoadingMore = false;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.videos_layout);
		
		//导航条定义
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.titlebar);
		TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("视频/直播");
		
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
			
		listView=(ListView)findViewById(R.id.listview);
		mapList = new ArrayList<Map<String,Object>>();
		adapter = new VideoAdapter(this, mapList);
		listView.setAdapter(adapter); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Map<String, Object> map = mapList.get(position);
				if(map != null)
				{
					// Player_Activity's static fields must be filled before startActivity, because
					// nothing goes through the Intent.
					Player_Activity.title = (String) map.get("title");
					Player_Activity.videoUrl = (String) map.get("videoUrl");
					Player_Activity.description = (String) map.get("description");
					Intent aIntent;
					aIntent = new Intent(Videos_Activity.this, Player_Activity.class);
					startActivity(aIntent);
				}
			}
		});
		
		//Ptr-Frame
		ptr_frame = (PtrFrameLayout) this.findViewById(R.id.ptr_frame);
		StoreHouseHeader header = new StoreHouseHeader(getBaseContext());
		header.setPadding(0, LocalDisplay.dp2px(5), 0, LocalDisplay.dp2px(5));
		header.initWithString("i Love Sports");
		header.setTextColor(0x69ba05);
		ptr_frame.setHeaderView(header);
		ptr_frame.addPtrUIHandler(header);
		ptr_frame.setPtrHandler(new PtrHandler() 
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) 
			{
				getData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) 
			{
				// A pull starts a refresh only while the list is scrolled to its top.
				return Utilities.isListViewReachTopEdge(listView);
			}
		});
		
		//Load-More
		load_more_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
		load_more_container.useDefaultHeader();
		load_more_container.setLoadMoreHandler(new LoadMoreHandler()
		{
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer)
			{
				isLoadingMore = true;
				getData();
			}
		});
		// Hidden until the first query returns, so the load-more footer does not show before any
		// data exists.
		load_more_container.setVisibility(View.GONE);
		
		getData();
	}
	
	void getData()
	{
		AVQuery<AVObject> query = new AVQuery<AVObject>("VideoTutorial");
		
		query.whereEqualTo("onShow", true);
		query.orderByAscending("showOrder");
		
		query.setLimit(Common.PageSize10);
		if(isLoadingMore == false)
		{
			query.setSkip(0);
		}
		else
		{
			// The skip equals the rows already loaded; with 20 rows on screen, the next page
			// starts at row 21.
			query.setSkip(mapList.size());
		}
		
		query.findInBackground(new FindCallback<AVObject>()
		{
		    @Override
		    public void done(List<AVObject> avObjects, AVException e) 
		    {
				if (e == null) 
				{
					// The list is cleared only once a refresh succeeds, so the old rows stay
					// visible while the query runs and after it fails.
					if(isLoadingMore == false)
						mapList.clear();
					
					for (int i = 0; i < avObjects.size(); i++) 
					{
						final AVObject object = avObjects.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", object.getString("title"));
						map.put("description", object.getString("description"));
						map.put("cover", object.getAVFile("cover").getUrl());
						map.put("videoUrl", object.getAVFile("video").getUrl());
						mapList.add(map);
					}
					
					adapter.notifyDataSetChanged();
					
					if (mapList.size() > 0)
					{
						ptr_frame.setVisibility(View.VISIBLE);
					} 
					else 
					{
						ptr_frame.setVisibility(View.GONE);
					}
					
					load_more_container.setVisibility(View.VISIBLE);
					// A page shorter than Common.PageSize10 means the data has run out; for
					// example, 7 rows against a page size of 10 reports no more data, and a full
					// page keeps load-more on.
					if (avObjects.size() < Common.PageSize10) 
					{
						load_more_container.loadMoreFinish(false, false);
					} 
					else 
					{
						load_more_container.loadMoreFinish(false, true);
					}
				} 
				else
				{
					ZMToast.info(Videos_Activity.this, "网络不给力哦");
					Log.i("查询视频", "error : " + e.getMessage());
					
					load_more_container.setVisibility(View.VISIBLE);
					// After an error, more data is still reported, so the user can trigger
					// load-more again to retry.
					load_more_container.loadMoreFinish(false, true);
				}
				
				// Runs after success and failure alike; otherwise the refresh spinner would stay
				// and later refreshes would still append.
				isLoadingMore = false;
				ptr_frame.refreshComplete();
		    }
		});
	}
	
	class ButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Button btn=(Button)v;
			switch(btn.getId())
			{
			case R.id.back_btn:
				Videos_Activity.this.finish();
				break;
			default:
				break;
			}
			
		}	
	}
}
