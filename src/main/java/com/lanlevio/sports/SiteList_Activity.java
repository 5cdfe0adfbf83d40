/*
 * Shows a paged list of on-sale sports sites in the user's stored city, read from the AVOSCloud
 * "Site" class, and lets the user filter by type and district and change the sort order. The three
 * filter buttons open a top-anchored option dialog built by showOptionsViewWith. Picking a new
 * value updates one of the fields site_type, district_code or sort_order and calls updateUIWith.
 * Pull-to-refresh and load-more also call updateUIWith, and the isLoadingMore flag decides whether
 * the results replace mapList or are appended to it. mapList is the list that SiteAdapter
 * displays.
 */
package com.lanlevio.sports;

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
import android.view.View.OnClickListener;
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

import com.lanlevio.sports.sport.OptionAdapter;
import com.lanlevio.sports.sport.SiteAdapter;
import widget.ProgressView;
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

@SuppressLint("InflateParams")
public class SiteList_Activity extends ZMBase_Activity {
	/**
	 * Set by the launching screen before startActivity. Once the user picks 全部 in the type dialog
	 * it becomes 0, meaning no type filter. Being static, it is shared by every instance and is
	 * also copied to SitesOnMap_Activity.
	 */
	public static int site_type;
	
	private Button type_btn,district_btn,order_btn;
	
	private PtrFrameLayout ptr_frame;
	private ListView sitelist_lv;
	/**
	 * Each map holds site_id, object_id, logo, name, address and distance. The same list instance
	 * is handed to SiteAdapter, so changing it and then calling notifyDataSetChanged updates the
	 * rows.
	 */
	private List<Map<String,Object>> mapList; //存放数据的容器
	
	private LoadMoreListViewContainer load_more_container;
	
	////////////////loading
	private ProgressView pv;
	
	private SiteAdapter adapter=null;
	
	/**
	 * True only between onLoadMore and the query callback. While set, updateUIWith skips the rows
	 * already loaded and appends instead of clearing.
	 */
	private boolean isLoadingMore=false;
	
	/**
	 * 0 matches the 全部 option and adds no district condition to the query.
	 */
	int  district_code;  //按照区域筛选
	int sort_order;   //0默认排序，1距离升序，2价格升序
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitelist_layout);

		// 标题栏
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.sitelist_titlebar);
		TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("场馆列表");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn =  (Button)titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_map_bg);
		right_btn.setOnClickListener(theButtonListener);
		
		type_btn = (Button) findViewById(R.id.type_btn);
		type_btn.setOnClickListener(theButtonListener);
		// Indexes content_resource with site_type-1, so site_type must be at least 1 when this
		// screen starts.
		type_btn.setText(Common.content_resource[site_type-1]);
		district_btn = (Button) findViewById(R.id.district_btn);
		district_btn.setOnClickListener(theButtonListener);
		order_btn = (Button) findViewById(R.id.order_btn);
		order_btn.setOnClickListener(theButtonListener);
		
		sitelist_lv=(ListView)findViewById(R.id.sitelist_lv);
		mapList=new ArrayList<Map<String,Object>>();
		adapter=new SiteAdapter(this, mapList);
		sitelist_lv.setAdapter(adapter);
		sitelist_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Map<String,Object> map=mapList.get(position);
				if(map!=null){
					// The detail screen reads its arguments from static fields, so they must be
					// assigned before the intent is started.
					SiteDetail_Activity.object_id=(String) map.get("object_id");
					SiteDetail_Activity.site_id=(Integer) map.get("site_id");
					Intent aIntent = new Intent(SiteList_Activity.this, SiteDetail_Activity.class);
					startActivity(aIntent);
				}
				
			}
		});
		
		ptr_frame=(PtrFrameLayout)findViewById(R.id.ptr_frame);
		final StoreHouseHeader header = new StoreHouseHeader(getBaseContext());
		header.setPadding(0, LocalDisplay.dp2px(5), 0, LocalDisplay.dp2px(5));
		header.initWithString("i Love Sports");
		header.setTextColor(0x69BA05);
		ptr_frame.setHeaderView(header);
		ptr_frame.addPtrUIHandler(header);
		ptr_frame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateUIWith(site_type, district_code, sort_order);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list is scrolled to its top, so a downward
				// swipe mid-list scrolls instead of refreshing.
				return Utilities.isListViewReachTopEdge(sitelist_lv);
			}
		});
		
		load_more_container=(LoadMoreListViewContainer)findViewById(R.id.load_more_container);
		load_more_container.useDefaultHeader();
		load_more_container.setLoadMoreHandler(new LoadMoreHandler() {
			
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Set before the call so the query skips mapList.size() rows and the callback
				// appends.
				isLoadingMore=true;
				updateUIWith(site_type, district_code, sort_order);
			}
		});
		// Kept hidden until the first query callback, which makes it visible on both success and
		// failure.
		load_more_container.setVisibility(View.GONE);
		
		district_code=0;
		sort_order=0;
		NetworkService networkService = new NetworkService();
    	Boolean isConnected = networkService.isConnectedToInternet(this);
    	// Without a connection no first fetch is made and no progress view is created, so pv stays
    	// null.
    	if(isConnected){
    		pv=new ProgressView(this,false);
    		pv.show();
    		updateUIWith(site_type, district_code, sort_order);
    	}
	}
	
	/**
	 * A single listener serves the title bar and filter buttons, dispatching on the view id. It
	 * casts v to Button, so it must only be attached to Buttons.
	 */
	class ButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.back_btn:
				SiteList_Activity.this.finish();
				break;
			case R.id.type_btn:{
				List<Map<String,Object>> aList=new ArrayList<Map<String,Object>>();
				Map<String,Object> map0=new HashMap<String,Object>();
				map0.put("content_id", 0);
				map0.put("content","全部");
				aList.add(map0);
				// Entry i pairs content_type[i] with content_resource[i], so content_resource must
				// be at least as long as content_type.
				for(int i=0;i<Common.content_type.length;i++){
					Map<String,Object> map=new HashMap<String,Object>();
					map.put("content_id", Common.content_type[i]);
					map.put("content", Common.content_resource[i]);
					aList.add(map);
				}
				showOptionsViewWith("类型选择", aList,1);
			}
				break;
			case R.id.district_btn:
			{
				final List<Map<String,Object>> aList=new ArrayList<Map<String,Object>>();
				Map<String,Object> map0=new HashMap<String,Object>();
				map0.put("content_id", 0);
				map0.put("content","全部");
				aList.add(map0);
				
				// Districts are City rows whose parent_name equals the stored city name, which
				// defaults to 深圳. The dialog opens only when the query succeeds; on error the user
				// gets just a toast.
				SharedPreferences userInfo=getSharedPreferences("user_info", MODE_PRIVATE);
				String city_name=userInfo.getString("city_name", "深圳");
				AVQuery<AVObject> query = new AVQuery<AVObject>("City");
				query.whereEqualTo("parent_name", city_name);
				query.findInBackground(new FindCallback<AVObject>() {
					public void done(List<AVObject> avObjects, AVException e) {
						if (e == null) {
							if(avObjects.size()>0){
								for(int i=0;i<avObjects.size();i++){
									AVObject aCity=avObjects.get(i);
									Map<String,Object> map=new HashMap<String,Object>();
									// self_code becomes the option id, which is later compared
									// with district_code and used as the Site district_code
									// filter.
									map.put("content_id", aCity.getInt("self_code"));
									map.put("content", aCity.getString("name"));
									aList.add(map);
								}
								showOptionsViewWith("区域选择", aList,2);
							}else{
								showOptionsViewWith("区域选择", aList,2);
								ZMToast.info(SiteList_Activity.this, "暂无区域记录哦");
							}
						} else {
							ZMToast.info(SiteList_Activity.this, "哇哦，网络有点不给力");
						}
					}
				});
			}
			break;
			case R.id.order_btn:{
				List<Map<String,Object>> aList=new ArrayList<Map<String,Object>>();
				// These ids carry the same meanings as the sort_order branches in updateUIWith.
				int[] orderId_resource={0,1,2};
				String[] order_resource={" 默认排序","离我最近","价格最低"};
				for(int i=0;i<orderId_resource.length;i++){
					Map<String,Object> map=new HashMap<String,Object>();
					map.put("content_id", orderId_resource[i]);
					map.put("content", order_resource[i]);
					aList.add(map);
				}
				showOptionsViewWith("排序方式选择", aList,3);
			}
				break;
			case R.id.right_btn:{
				// Passes the current type filter to the map screen through its static field.
				SitesOnMap_Activity.site_type=site_type;
				Intent aIntent = new Intent(SiteList_Activity.this, SitesOnMap_Activity.class);
				startActivity(aIntent);
			}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * The dialog is shown first and its window content is replaced afterwards, so setContentView
	 * and the window attributes are applied after show(). callFlag tells the row click which
	 * filter field to update.
	 */
	private void showOptionsViewWith(String title,final List<Map<String,Object>> aMapList,final int callFlag) {
		final AlertDialog dialog=new AlertDialog.Builder(this).show();
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View options_view=inflater.inflate(R.layout.options_view, null);
        dialog.getWindow().setContentView(options_view);
        dialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams params= dialog.getWindow().getAttributes();
        params.width=LayoutParams.MATCH_PARENT;
        params.height=LayoutParams.WRAP_CONTENT;
        // With Gravity.TOP, y is the offset from the top edge, so the dialog sits 95dp down, full
        // width.
        params.y=Utilities.dip2px(this, 95);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.options_view_animation);
        dialog.setCanceledOnTouchOutside(true);
        
        TextView title_tv=(TextView)options_view.findViewById(R.id.options_title_tv);
        title_tv.setText(title);
        ListView options_lv=(ListView)options_view.findViewById(R.id.options_lv);
        OptionAdapter adapter=new OptionAdapter(this,aMapList);
        options_lv.setAdapter(adapter);
        options_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissed before handling the choice, so the dialog closes even when the value
				// is unchanged.
				dialog.dismiss();
				Map<String,Object> map=aMapList.get(position);
				String content=(String) map.get("content");
				// callFlag picks the field to change: 1 type, 2 district, 3 order. Nothing is
				// refetched when the chosen id equals the current value. A new filter starts at
				// row 0 and replaces the list, even while a load more is still pending.
				if(callFlag==1){
					if(site_type!=(Integer)map.get("content_id")){
						type_btn.setText(content);
						site_type=(Integer)map.get("content_id");
						isLoadingMore=false;
						updateUIWith(site_type, district_code, sort_order);
					}
				}else if(callFlag==2){
					if(district_code!=(Integer)map.get("content_id")){
						district_btn.setText(content);
						district_code=(Integer)map.get("content_id");
						isLoadingMore=false;
						updateUIWith(site_type, district_code, sort_order);
					}
				}else if(callFlag==3){
					if(sort_order!=(Integer)map.get("content_id")){
						order_btn.setText(content);
						sort_order=(Integer)map.get("content_id");
						isLoadingMore=false;
						updateUIWith(site_type, district_code, sort_order);
					}
				}
			}
		});
	}
	
	/**
	 * Builds one page query from the three filters plus fixed on-sale and city conditions, limited
	 * to PageSize10 rows. Example: after two full pages of 10, a load more skips 20.
	 */
	private void updateUIWith(int type,int district,int order){
		SharedPreferences userInfo=getSharedPreferences("user_info", MODE_PRIVATE);
		String city_name=userInfo.getString("city_name", "深圳");
		AVQuery<AVObject> query = new AVQuery<AVObject>("Site");
		query.whereEqualTo("is_onsell",true);  //已开通的场馆
		// Uses the same stored key and default as the district dialog, so districts and sites come
		// from the same city.
		query.whereEqualTo("city_name", city_name);
		if(type!=0)
			query.whereEqualTo("type", type);
		if(district!=0){
			query.whereEqualTo("district_code", district);
		}
		if(order==0){   //默认排序
			query.orderByDescending("weight");
		}else if(order==1){   //距离升序
			// Latitude and longitude default to 0 when never stored. whereNear both restricts and
			// orders the results by distance from this point.
			AVGeoPoint point=new AVGeoPoint(userInfo.getFloat("latitude", 0), userInfo.getFloat("longitude", 0));
			query.whereNear("place", point);
		}else if(order==2){  //价格升序
			query.orderByAscending("reference_price");
		}
		query.setLimit(Common.PageSize10);
		if(!isLoadingMore)
			query.setSkip(0);
		else
			query.setSkip(mapList.size());
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				if(pv!=null && pv.isShowing){
					pv.dismiss();
				}
				if (e == null) {
					// The clear happens inside the callback rather than before the request, so the
					// old rows stay visible until the replacements arrive.
					if(!isLoadingMore)
						mapList.clear();
					for(int i=0;i<avObjects.size();i++){
						 AVObject aSite=avObjects.get(i);
						 Map<String,Object> map=new HashMap<String,Object>();
						 map.put("site_id", aSite.getInt("site_id"));
						 map.put("object_id", aSite.getObjectId());
						 AVFile  avFile=aSite.getAVFile("logo");
						 // A site without a logo stores null; otherwise it stores a 150 by 150
						 // thumbnail URL.
						 map.put("logo",avFile==null ? null : avFile.getThumbnailUrl(true, 150, 150));
						 map.put("name", aSite.getString("name"));
						 map.put("address", aSite.getString("address"));
						 SharedPreferences userInfo=getSharedPreferences("user_info", MODE_PRIVATE);
						 float userLatitude=userInfo.getFloat("latitude", 0);
						 float userLongitude=userInfo.getFloat("longitude", 0);
						 // A coordinate of 0 or below, including the default 0, is treated as
						 // unknown and the distance is left empty.
						 if(userLatitude<=0 || userLongitude<=0 ){
							 map.put("distance","");
						 }else{
							 LatLng p1LL=new LatLng(userLatitude, userLongitude);
							 // Assumes every site has a place value stored as an AVGeoPoint.
							 AVGeoPoint siteLocation=(AVGeoPoint) aSite.get("place");
							 LatLng p2LL=new LatLng(siteLocation.getLatitude(), siteLocation.getLongitude());
							 map.put("distance",Utilities.distanceDouble2String(DistanceUtil.getDistance(p1LL, p2LL)));
						 }
						 
						 mapList.add(map);
					 }
					adapter.notifyDataSetChanged();
					
					// An empty result hides the pull frame entirely.
					if(mapList.size()>0)
						ptr_frame.setVisibility(View.VISIBLE);
					else
						ptr_frame.setVisibility(View.GONE);
					load_more_container.setVisibility(View.VISIBLE);
					// A short page marks the end. For example, 7 rows with PageSize10 of 10 gives
					// hasMore false. Exactly 10 rows keeps hasMore true, and the next page may
					// come back empty.
					if(avObjects.size()<Common.PageSize10){
						load_more_container.loadMoreFinish(false, false);
					}else{
						load_more_container.loadMoreFinish(false, true);
					}
					
				} else {
					ZMToast.info(SiteList_Activity.this, "哇哦，网络有点不给力");
					load_more_container.setVisibility(View.VISIBLE);
					// On failure hasMore stays true, so the user can retry by loading more.
					load_more_container.loadMoreFinish(false, true);
					Log.i("查询失败", "查询错误: " + e.getMessage());
				}
				// Reset after both outcomes. refreshComplete ends the pull animation whichever
				// trigger started the query.
				isLoadingMore=false;
				ptr_frame.refreshComplete();
			}
		});
	}
	
}
