/*
 * Shows a paged, pull-to-refresh feed of cloud "Publish" records that have is_onshow set, newest
 * first, turning each record into a map that PublishListAdapter renders. onCreate builds the
 * shared mapList and adapter and starts the first load. onCreateView wires pull-to-refresh and
 * load-more to the same getCircleList, and the isLoadingMore flag decides whether a query replaces
 * the list from offset zero or appends from the current size. onActivityResult patches a row's
 * comment count, or reloads, when a screen started from the title bar returns with a matching
 * code.
 */
package com.lanlevio.sports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import custom.adapter.PublishListAdapter;
import widget.ZMToast;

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
import utility.NetworkService;
import utility.Utilities;

public class PublishList_Fragment extends Fragment {
	/**
	 * The adapter holds the same mapList instance, so rows change by mutating the list and then
	 * calling notifyDataSetChanged.
	 */
	private PublishListAdapter adapter = null;
	private ListView circlelist_lv;
	private PtrFrameLayout ptr_frame;
	private LoadMoreListViewContainer load_more_container;
	private List<Map<String,Object>> mapList = null;
	/**
	 * isLoadingMore is true only while a load-more query runs and is cleared whenever a query
	 * finishes or cannot start; hasLoaded persists across view recreation, so the footer is hidden
	 * only on the first onCreateView.
	 */
	private boolean isLoadingMore = false, hasLoaded = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapList = new ArrayList<Map<String,Object>>();
		adapter = new PublishListAdapter(getActivity(), mapList);
		// The first load starts here, before any view exists; its callback uses ptr_frame and
		// load_more_container, which onCreateView assigns.
		getCircleList();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root_view = inflater.inflate(R.layout.publishlist_layout, container, false);
		RelativeLayout titlebar_Layout = (RelativeLayout)root_view.findViewById(R.id.circlelist_titlebar);
		TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("运动圈");

		ButtonListener btnListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setBackgroundResource(R.drawable.selector_titlebar_news_bg);
		back_btn.setOnClickListener(btnListener);
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_add_bg);
		right_btn.setOnClickListener(btnListener);

		circlelist_lv = (ListView)root_view.findViewById(R.id.circlelist_lv);
		circlelist_lv.setAdapter(adapter);
		//下拉刷新
		ptr_frame = (PtrFrameLayout) root_view.findViewById(R.id.ptr_frame);
		StoreHouseHeader header = new StoreHouseHeader(getActivity());
		header.setPadding(0, LocalDisplay.dp2px(5), 0, LocalDisplay.dp2px(5));
		header.initWithString("i Love Sports");
		header.setTextColor(0x69ba05);
		ptr_frame.setHeaderView(header);
		ptr_frame.addPtrUIHandler(header);
		ptr_frame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getCircleList();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pull-to-refresh is allowed only when the list is scrolled to its top, so the
				// pull gesture does not take over normal upward scrolling.
				return Utilities.isListViewReachTopEdge(circlelist_lv);
			}
		});
		load_more_container  = (LoadMoreListViewContainer) root_view.findViewById(R.id.load_more_container);
		load_more_container.useDefaultHeader();
		load_more_container.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Setting the flag before the call makes the query skip the rows already shown and
				// keeps them on success.
				isLoadingMore = true;
				getCircleList();
			}
		});
		if(!hasLoaded){
			hasLoaded = true;
			// The footer stays hidden until the first query callback makes it visible.
			load_more_container.setVisibility(View.GONE);
		}
		return root_view;
	}
	void getCircleList(){
		Boolean isConnected = (new NetworkService()).isConnectedToInternet(getActivity());
		if(!isConnected){
			// Clearing the flag here keeps a later pull-to-refresh from being treated as an
			// append.
			isLoadingMore = false;
			ZMToast.info(getActivity(), "哇哦，网络不给力，看看有木有连网");
		}else{
			AVQuery<AVObject> query = new AVQuery<AVObject>("Publish");
			query.whereEqualTo("is_onshow", true);
			query.orderByDescending("createdAt");
			query.setLimit(Common.PageSize10);
			if(!isLoadingMore){
				query.setSkip(0);
			}else{
				// For example, with 20 rows already loaded, the query skips 20 and fetches the
				// next page.
				query.setSkip(mapList.size());
			}

			query.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(List<AVObject> avObjects, AVException e) {
					if (e == null) {
						if(!isLoadingMore)
							mapList.clear();
						for(int count=0; count < avObjects.size(); count++) {
							AVObject object = avObjects.get(count);
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("object_id", object.getObjectId());
							map.put("pIndex", object.getInt("pIndex"));
							map.put("name", object.getString("name"));
							map.put("time", object.getCreatedAt());	
							map.put("pimei", object.getString("imei"));
							AVFile img = object.getAVFile("img");
							// Image size comes from the file's metadata and is parsed as a float,
							// then rounded, so values such as "1080.0" are accepted.
							int width = Math.round(Float.parseFloat(img.getMetaData("width").toString()));
							int height = Math.round(Float.parseFloat(img.getMetaData("height").toString()));
							int screen_width = Utilities.getScreen(getActivity()).widthPixels;
							// Images wider than the screen get a server thumbnail scaled to screen
							// width with the aspect ratio kept; for example, 2160x1440 on a
							// 1080-pixel screen gives 1080x720.
							if(width > screen_width){
								map.put("img_url", img.getThumbnailUrl(true,  screen_width, screen_width * height/width));	
								map.put("width", screen_width);
								map.put("height", screen_width * height/width);
							}else{	
								// Narrower images keep the original URL but get a larger display
								// size: above 90% of screen width they keep their size, above 76%
								// they scale by 1.1, above 60% by 1.3, and otherwise by 1.6. For
								// example, a 700-pixel-wide image on a 1080-pixel screen (about
								// 65%) is shown 910 wide.
								if(width > screen_width * 0.9){
									map.put("img_url", img.getUrl());
									map.put("width", width);
									map.put("height", height);
								}else if(width > screen_width * 0.76){
									map.put("img_url", img.getUrl());
									map.put("width", width * 11/10);
									map.put("height", height * 11/10);
								}else if(width > screen_width * 0.6){
									map.put("img_url", img.getUrl());
									map.put("width", width * 13/10);
									map.put("height", height * 13/10);
								}else{
									map.put("img_url", img.getUrl());
									map.put("width", width * 8/5);
									map.put("height", height * 8/5);
								}
							}
							map.put("original_img_url", img.getUrl());
							// A half-size thumbnail is kept alongside the full original URL.
							map.put("img_thumb", img.getThumbnailUrl(true,  width/2, height/2));										
							map.put("content", object.getString("content"));
							map.put("praise_num", object.getInt("praise_num"));
							map.put("comment_num", object.getInt("comment_num"));
							mapList.add(map);
						}
						adapter.notifyDataSetChanged();

						// An empty result hides the whole pull-to-refresh area.
						if(mapList.size() > 0){
							ptr_frame.setVisibility(View.VISIBLE);
						}else{
							ptr_frame.setVisibility(View.GONE);
						}
						load_more_container.setVisibility(View.VISIBLE);
						// A page shorter than the page size means the server has no more rows, so
						// load-more is switched off; a full page leaves it on.
						if(avObjects.size() < Common.PageSize10)
							load_more_container.loadMoreFinish(false, false);
						else
							load_more_container.loadMoreFinish(false, true);
					} else {
						Log.i("查询失败", "查询错误: " + e.getMessage());
						ZMToast.info(getActivity(), "哇哦，网络有点不给力");
						load_more_container.setVisibility(View.VISIBLE);
						// On error load-more stays enabled so the user can retry.
						load_more_container.loadMoreFinish(false, true);
					}
					isLoadingMore = false;
					// Runs after both outcomes so a pull-to-refresh spinner always stops once a
					// query returns.
					ptr_frame.refreshComplete();
				}
			});
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 21 for request 20 carries publish_num, which is added to the stored comment count
		// of the row at the returned position.
		if(resultCode == 21){
			switch (requestCode) {
			case 20:
				int publish_num = data.getExtras().getInt("publish_num");
				if(publish_num > 0){
					int position =data.getExtras().getInt("position");
					Map<String,Object> map = mapList.get(position);
					map.put("comment_num", (Integer)map.get("comment_num") + publish_num);
					mapList.set(position, map);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}else if(resultCode == 31){
			switch (requestCode) {
			case 30:
				boolean has_new_item = data.getExtras().getBoolean("has_new_item");
				if(has_new_item){
					getCircleList();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Both title-bar buttons start their screens with request code 30, so either screen can
	 * trigger the reload handled in onActivityResult.
	 */
	class ButtonListener implements View.OnClickListener {  
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			Intent aIntent;
			switch (btn.getId()) {
			case R.id.back_btn: {
				aIntent = new Intent(getActivity(),NewsList_Activity.class);
				startActivityForResult(aIntent, 30);
				break;
			}
			case R.id.right_btn: {
				aIntent = new Intent(getActivity(),Publish_Activity.class);
				startActivityForResult(aIntent, 30);
				break;
			}
			default: {
				break;
			}
			}
		}

	}
}
