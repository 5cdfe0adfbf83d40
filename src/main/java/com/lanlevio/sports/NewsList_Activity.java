/*
 * Shows a news feed that loads one category at a time from a remote headlines API. Pull-to-refresh
 * resets index to 0 and reloads the first category. Reaching the end of the list sets
 * isLoadingMore and fetches the category at index, which is appended to dataArray. getLatestNews
 * reads index, and its callback uses the shared flags to decide whether to replace or append
 * before advancing index. Tapping a row passes that item's url to Webview_Activity through a
 * static field.
 */
package com.lanlevio.sports;

import com.lanlevio.sports.sport.Webview_Activity;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.callback.StringCallback;

import com.lanlevio.sports.sport.NewsAdapter;
import widget.ProgressView;
import widget.ZMToast;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import okhttp3.Call;

import utility.NetworkService;
import utility.Utilities;

public class NewsList_Activity extends ZMBase_Activity {
	private ListView listView;
	private NewsAdapter adapter;
	private JSONArray dataArray;
	private ProgressView pv;

	private PtrFrameLayout ptr_frame;
	private LoadMoreListViewContainer load_more_container;
	private boolean isLoadingMore = false;
	/**
	 * Index into types of the next category to fetch. It is incremented only after a successful
	 * response.
	 */
	private int index = 0;
	/**
	 * Category codes sent as the type parameter, in fetch order. There are six pages in all before
	 * load-more reports no more data.
	 */
	private String[] types = {"tiyu", "guonei", "shehui", "top", "guoji", "yule"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newslist_layout);
		
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.titlebar);
		((TextView) titlebar_Layout.findViewById(R.id.title_tw)).setText("新闻资讯");
		
		ButtonListener theButtonListener = new ButtonListener();
		
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.listView);
		dataArray = new JSONArray();

		adapter = new NewsAdapter(NewsList_Activity.this, dataArray);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject object = dataArray.getJSONObject(position);
				if ( object != null ) {
					// Webview_Activity reads its address from a static field, so the field is set
					// before the activity starts.
					Webview_Activity.urlStr = object.getString("url");
					Intent aIntent = new Intent(NewsList_Activity.this, Webview_Activity.class);
					startActivity(aIntent);
				}
			}
		});

        ptr_frame = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        // header
        final StoreHouseHeader header = new StoreHouseHeader(this.getBaseContext());
        header.setPadding(0, LocalDisplay.dp2px(5), 0, LocalDisplay.dp2px(5));
        header.initWithString("i Love Sports");
        header.setTextColor(0x69ba05);
        ptr_frame.setHeaderView(header);
        ptr_frame.addPtrUIHandler(header);

		ptr_frame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				index = 0;
				getLatestNews();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh can only start when the list is scrolled to its top edge.
				return Utilities.isListViewReachTopEdge(listView);
			}
		});

		// 加载更多
		load_more_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
		load_more_container.useDefaultHeader();
		load_more_container.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				isLoadingMore = true;
				getLatestNews();
			}
		});
		// Hidden until the first successful response makes it visible.
		load_more_container.setVisibility(View.GONE);

        // With no connection nothing is fetched and pv stays null, which is why both callbacks
        // check it for null.
        Boolean isConnected = new NetworkService().isConnectedToInternet(NewsList_Activity.this);
        if (isConnected) {
			pv = new ProgressView(NewsList_Activity.this, false);
            pv.show();

            getLatestNews();
        }
	}

	private void getLatestNews() {
		String  type = types[index];
		// The current category code goes into the type query parameter.
		String url = "http://v.juhe.cn/toutiao/index?type=" + type + "&key=YOUR_JUHE_KEY";

		NetworkService.getInstance().executeRequest(url, null, NetworkService.HttpMethod.HttpGet, new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				if (pv != null && pv.isShowing) {
					pv.dismiss();
				}

				ptr_frame.refreshComplete();
				JSONObject jsonObject = JSON.parseObject(response, JSONObject.class);
				int errCode = jsonObject.getIntValue("error_code");

				// A nonzero error_code shows the server's reason and leaves index unchanged, so
				// the next load-more asks for the same category again.
				if (errCode != 0) {
					String errormsg = jsonObject.getString("reason");
					ZMToast.info(NewsList_Activity.this, errormsg);
					load_more_container.loadMoreFinish(false, true);

				} else {
					JSONArray records = jsonObject.getJSONObject("result").getJSONArray("data");

					// A refresh replaces the list, while a load-more appends to it.
					if (!isLoadingMore) {
						dataArray.clear();
					}

					dataArray.addAll(records);
					adapter.notifyDataSetChanged();

					if (dataArray.size() > 0) {
						ptr_frame.setVisibility(View.VISIBLE);

					} else {
						ptr_frame.setVisibility(View.GONE);
					}

					load_more_container.setVisibility(View.VISIBLE);

					// After the last category (index 5), load-more is told there is no more data.
					// For example, index 4 still reports more and then advances to 5.
					if ( index >= types.length-1 ) {
						load_more_container.loadMoreFinish(false, false);
					} else {
						load_more_container.loadMoreFinish(false, true);
					}

					index++;
				}

				isLoadingMore = false;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				if (pv != null && pv.isShowing) {
					pv.dismiss();
				}

				ptr_frame.refreshComplete();
				// Load-more is left enabled after a failure, so scrolling to the end tries the
				// same category again.
				load_more_container.loadMoreFinish(false, true);
				isLoadingMore = false;

				ZMToast.info(NewsList_Activity.this, "哇哦，网络有点不给力");
				Log.i("查询失败", "onError: " + e.getMessage());
			}
		});
	}

	@SuppressLint("InflateParams")
	class ButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.back_btn:
				NewsList_Activity.this.finish();
				break;
				
			default:
				break;
			}
		}
		
	}
}
