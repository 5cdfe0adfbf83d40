/*
 * Shows a paged, filterable list of sports venues from the AVOS cloud "Site" table for the city
 * stored in the "user_info" preferences. onCreate wires the title bar, three filter buttons,
 * pull-to-refresh and load-more, then runs the first query. Every data change goes through
 * updateUIWith, whose callback fills the shared mapList behind the adapter. The isLoadingMore flag
 * decides between replacing and appending: load-more sets it before querying, filter choices clear
 * it, and the callback resets it. Rows and the map button pass data to the next screen through
 * static fields that are set before that screen starts.
 */
package com.lanlevio.sports.sport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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

import widget.ProgressView;
import widget.ZMToast;

@SuppressLint("InflateParams")
public class Sites_Activity extends ZMBase_Activity {

	private ListView sitelist_lv;
	private SiteAdapter adapter = null;
	/**
	 * Rows shown by the adapter, each holding site_id, object_id, logo, name, address and
	 * distance; its size is also the skip offset for load-more, so it should hold only rows of the
	 * current filter.
	 */
	private List<Map<String, Object>> mapList;

	private ProgressView pv;

	private Button type_btn, district_btn, order_btn;
	/**
	 * Static so a caller can set it before starting this screen; onCreate indexes
	 * Common.content_resource with site_type - 1, so it must be at least 1 then, while the type
	 * dialog may later set it to 0, meaning all types.
	 */
	public static int site_type;
	/**
	 * 0 means no district filter; otherwise a City row's self_code.
	 */
	int district_code;
	/**
	 * 0 orders by weight, 1 by nearness to the stored location, 2 by lowest reference price.
	 */
	int sort_order;

	private PtrFrameLayout ptr_frame;
	private boolean isLoadingMore = false;
	private LoadMoreListViewContainer load_more_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sites_layout);

		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.sitelist_titlebar);
		TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("场馆列表");

		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);

		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_map_bg);
		right_btn.setOnClickListener(theButtonListener);

		type_btn = (Button) findViewById(R.id.type_btn);
		type_btn.setOnClickListener(theButtonListener);
		type_btn.setText(Common.content_resource[site_type - 1]);

		district_btn = (Button) findViewById(R.id.district_btn);
		district_btn.setOnClickListener(theButtonListener);

		order_btn = (Button) findViewById(R.id.order_btn);
		order_btn.setOnClickListener(theButtonListener);

		sitelist_lv = (ListView) findViewById(R.id.sitelist_lv);

		mapList = new ArrayList<Map<String, Object>>();
		adapter = new SiteAdapter(Sites_Activity.this, mapList);
		sitelist_lv.setAdapter(adapter);

		sitelist_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> map = mapList.get(position);
				if (map != null) {
					// The detail screen gets its site through these static fields, so they are set
					// before startActivity.
					SiteDetail_Activity.object_id = (String) map.get("object_id");
					SiteDetail_Activity.site_id = (Integer) map.get("site_id");
					Intent aIntent = new Intent(Sites_Activity.this, SiteDetail_Activity.class);
					startActivity(aIntent);
				}
			}
		});

		ptr_frame = (PtrFrameLayout) findViewById(R.id.ptr_frame);
		final StoreHouseHeader header = new StoreHouseHeader(getBaseContext());
		header.setPadding(0, LocalDisplay.dp2px(5), 0, LocalDisplay.dp2px(5));
		header.initWithString("i Love Sports");
		header.setTextColor(0x69BA05);

		ptr_frame.setHeaderView(header);
		ptr_frame.addPtrUIHandler(header);

		ptr_frame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// isLoadingMore is normally false here, so a pull refresh reloads from row 0 and
				// replaces the list.
				updateUIWith(site_type, district_code, sort_order);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh when the list is scrolled to its top.
				return Utilities.isListViewReachTopEdge(sitelist_lv);
			}
		});

		load_more_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
		load_more_container.useDefaultHeader();
		load_more_container.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Makes updateUIWith skip the rows already loaded and makes its callback append
				// rather than clear.
				isLoadingMore = true;
				updateUIWith(site_type, district_code, sort_order);

			}
		});
		// Stays hidden until a query callback shows it.
		load_more_container.setVisibility(View.GONE);

		// District and order start unfiltered; only site_type comes from the caller.
		district_code = 0;
		sort_order = 0;

		// Without a connection no query runs and pv stays null, which the query callback checks.
		Boolean isConnected = new NetworkService().isConnectedToInternet(Sites_Activity.this);
		if (isConnected) {
			pv = new ProgressView(Sites_Activity.this, false);
			pv.show();
			updateUIWith(site_type, district_code, sort_order);
		}
	}

	/**
	 * Opens a top-anchored option dialog whose rows need an Integer "content_id" and a String
	 * "content"; callFlag picks which filter a tapped row changes. The dialog is shown first and
	 * its window content replaced afterwards.
	 */
	private void showOptionsViewWith(String title, final List<Map<String, Object>> aMapList, final int callFlag) {
		final AlertDialog dialog = new AlertDialog.Builder(Sites_Activity.this).show();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View options_view = inflater.inflate(R.layout.options_view, null);

		dialog.getWindow().setContentView(options_view);
		dialog.getWindow().setGravity(Gravity.TOP);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		// With gravity TOP, the window sits 95 dp below the top edge of the screen.
		params.y = Utilities.dip2px(Sites_Activity.this, 95);

		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setWindowAnimations(R.style.options_view_animation);
		dialog.setCanceledOnTouchOutside(true);

		TextView title_tv = (TextView) options_view.findViewById(R.id.options_title_tv);
		title_tv.setText(title);

		ListView options_lv = (ListView) options_view.findViewById(R.id.options_lv);
		OptionAdapter adapter = new OptionAdapter(Sites_Activity.this, aMapList);
		options_lv.setAdapter(adapter);
		options_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();

				Map<String, Object> map = aMapList.get(position);
				String content = (String) map.get("content");

				// 1: site type, 2: district, 3: sort order. A new filter starts at row 0 and
				// replaces the list, even while a load more is still pending.
				if (callFlag == 1) {
					// Picking the value already in use does nothing, so no needless query runs.
					if (site_type != (Integer) map.get("content_id")) {
						type_btn.setText(content);
						site_type = (Integer) map.get("content_id");
						isLoadingMore = false;
						updateUIWith(site_type, district_code, sort_order);
					}
				} else if (callFlag == 2) {
					if (district_code != (Integer) map.get("content_id")) {
						district_btn.setText(content);
						district_code = (Integer) map.get("content_id");
						isLoadingMore = false;
						updateUIWith(site_type, district_code, sort_order);
					}
				} else if (callFlag == 3) {
					if (sort_order != (Integer) map.get("content_id")) {
						order_btn.setText(content);
						sort_order = (Integer) map.get("content_id");
						isLoadingMore = false;
						updateUIWith(site_type, district_code, sort_order);
					}
				}
			}
		});
	}

	/**
	 * Builds one page query: on-sale sites in the stored city (default "深圳"), with type and
	 * district applied only when non-zero. Order 1 uses a near-point query instead of a sort;
	 * other values outside 0 to 2 add no order. Skip is 0 for a refresh or the loaded row count
	 * for load-more, so with 20 rows shown load-more asks for rows from 21 on.
	 */
	private void updateUIWith(int type, int district, int order) {
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		String city_name = userInfo.getString("city_name", "深圳");
		AVQuery<AVObject> query = new AVQuery<AVObject>("Site");
		query.whereEqualTo("is_onsell", true);
		query.whereEqualTo("city_name", city_name);
		if (type != 0) {
			query.whereEqualTo("type", type);
		}
		if (district != 0) {
			query.whereEqualTo("district_code", district);
		}

		if (order == 0) {
			query.orderByDescending("weight");
		} else if (order == 1) {
			// With no stored location the point falls back to 0.0, 0.0.
			AVGeoPoint point = new AVGeoPoint(userInfo.getFloat("latitude", 0.0f), userInfo.getFloat("longitude", 0.0f));
			query.whereNear("place", point);
		} else if (order == 2) {
			query.orderByAscending("reference_price");
		}

		query.setLimit(Common.PageSize10);
		if (!isLoadingMore) {
			query.setSkip(0);
		} else {
			query.setSkip(mapList.size());
		}

		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// pv exists only if the first query ran, and is dismissed the first time any
				// callback arrives.
				if (pv != null && pv.isShowing) {
					pv.dismiss();
				}

				if (e == null) {
					// A refresh replaces the list and load-more appends to it. The flag is read
					// here, before the end of this callback resets it.
					if (!isLoadingMore) {
						mapList.clear();
					}

					for (int i = 0; i < avObjects.size(); i++) {
						AVObject aSite = avObjects.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("site_id", aSite.getInt("site_id"));
						map.put("object_id", aSite.getObjectId());
						AVFile avFile = aSite.getAVFile("logo");
						// Logo becomes a 150 by 150 thumbnail URL, or null when the site has no
						// logo file.
						map.put("logo", avFile == null ? null : avFile.getThumbnailUrl(true, 150, 150));
						map.put("name", aSite.getString("name"));
						map.put("address", aSite.getString("address"));

						// The stored location is re-read for each row; the values are the same on
						// every pass.
						SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
						float userLatitude = userInfo.getFloat("latitude", 0.0f);
						float userLongitude = userInfo.getFloat("longitude", 0.0f);

						// Distance is left blank when either coordinate is not above zero, which
						// covers the 0.0 default; negative coordinates take this branch too.
						if (userLatitude <= 0 || userLongitude <= 0) {
							map.put("distance", "");
						} else {
							LatLng p1LL = new LatLng(userLatitude, userLongitude);

							// Uses the site's "place" point and Baidu's DistanceUtil, formatted as
							// text by Utilities.distanceDouble2String.
							AVGeoPoint siteLocation = (AVGeoPoint) aSite.get("place");
							LatLng p2LL = new LatLng(siteLocation.getLatitude(), siteLocation.getLongitude());
							map.put("distance", Utilities.distanceDouble2String(DistanceUtil.getDistance(p1LL, p2LL)));
						}

						mapList.add(map);
					}
					adapter.notifyDataSetChanged();

					// With no rows the whole pull-to-refresh frame, list included, is hidden.
					if (mapList.size() > 0) {
						ptr_frame.setVisibility(View.VISIBLE);
					} else {
						ptr_frame.setVisibility(View.GONE);
					}

					load_more_container.setVisibility(View.VISIBLE);
					// A short page means the end was reached: if the page size is 10 and 7 rows
					// return, load-more is marked as having no more data.
					if (avObjects.size() < Common.PageSize10) {
						load_more_container.loadMoreFinish(false, false);
					} else {
						load_more_container.loadMoreFinish(false, true);
					}

				} else {
					ZMToast.info(Sites_Activity.this, "网络不给力哦");
					load_more_container.setVisibility(View.VISIBLE);
					// On failure load-more stays enabled so the user can try again.
					load_more_container.loadMoreFinish(false, true);
					Log.i("查询场馆列表", "error : " + e.getMessage());
				}

				// Reset after success and failure alike; refreshComplete ends the pull header
				// animation.
				isLoadingMore = false;
				ptr_frame.refreshComplete();
			}
		});
	}

	@SuppressLint("InflateParams")
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.type_btn:
				// Type options begin with an "all" row of id 0, then pair each Common.content_type
				// entry with the content_resource label at the same index.
				List<Map<String, Object>> aList = new ArrayList<Map<String, Object>>();
				Map<String, Object> map0 = new HashMap<String, Object>();
				map0.put("content_id", 0);
				map0.put("content", "全部");
				aList.add(map0);

				for (int i = 0; i < Common.content_type.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("content_id", Common.content_type[i]);
					map.put("content", Common.content_resource[i]);
					aList.add(map);
				}
				showOptionsViewWith("选择类型", aList, 1);
				break;

			case R.id.district_btn:
				// District options load from City rows whose parent_name is the stored city, so
				// the dialog opens only when that query returns and not at all on error; the list
				// is final because the callback adds to it.
				final List<Map<String, Object>> aList1 = new ArrayList<Map<String, Object>>();
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("content_id", 0);
				map1.put("content", "全部");
				aList1.add(map1);

				SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
				String city_name = userInfo.getString("city_name", "深圳");
				AVQuery<AVObject> query = new AVQuery<AVObject>("City");
				query.whereEqualTo("parent_name", city_name);
				query.findInBackground(new FindCallback<AVObject>() {

					@Override
					public void done(List<AVObject> avObjects, AVException e) {
						if (e == null) {
							if (avObjects.size() > 0) {
								for (int i = 0; i < avObjects.size(); i++) {
									AVObject aCity = avObjects.get(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("content_id", aCity.getInt("self_code"));
									map.put("content", aCity.getString("name"));
									aList1.add(map);
								}
								showOptionsViewWith("选择区域", aList1, 2);
							} else {
								// With no districts the dialog still opens, holding only the "all"
								// row.
								showOptionsViewWith("选择区域", aList1, 2);
								ZMToast.info(Sites_Activity.this, "暂无区域记录哦");
							}
						} else {
							ZMToast.info(Sites_Activity.this, "网络不给力哦");
						}
					}
				});

				break;

			case R.id.order_btn:

				List<Map<String, Object>> aList2 = new ArrayList<Map<String, Object>>();
				// These ids match the order branches in updateUIWith.
				int[] orderId_resource = new int[] { 0, 1, 2 };
				String[] order_resource = new String[] { "默认排序", "离我最近", "价格最低" };

				for (int i = 0; i < orderId_resource.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("content_id", orderId_resource[i]);
					map.put("content", order_resource[i]);
					aList2.add(map);
				}
				showOptionsViewWith("选择排序方式", aList2, 3);

				break;

			case R.id.back_btn:
				Sites_Activity.this.finish();
				break;
			case R.id.right_btn:
				// Only the site type is passed to the map screen; district and order are not.
				SiteOnMap_Activity.site_type = site_type;
				Intent aIntent = new Intent(Sites_Activity.this, SiteOnMap_Activity.class);
				startActivity(aIntent);
				break;

			default:
				break;
			}

		}
	}

}
