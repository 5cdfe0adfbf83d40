/*
 * Shows nearby sites from the cloud "Site" class as markers on a Baidu map. onCreate sets up the
 * title bar and the marker-click handler. When the device is online, it shows a progress view and
 * calls updateUI. updateUI queries one page of sites near the location stored in the "user_info"
 * preferences, filtered by the static site_type. Each result is appended to mapList and drawn as a
 * marker whose z-index is its position in that batch. A marker click uses the z-index to find the
 * site again, and a tap on its info window opens SiteDetail_Activity for that site.
 */
package com.lanlevio.sports.sport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.Common;
import utility.NetworkService;
import utility.Utilities;

import widget.ProgressView;
import widget.ZMToast;

/**
 * 
 * @description 场馆地图界面
 * 
 */
@SuppressLint("InflateParams")
public class SiteOnMap_Activity extends ZMBase_Activity{
	
	/**
	 * Static so a caller can set it before starting this activity; SiteSearch_Activity sets 0 so
	 * every type is shown.
	 */
	public static int site_type; // 场馆的类型: 0:所有类型 其他具体类型
	private MapView sites_mapview = null; // 地图Mapview
	private ProgressView pv; // 自定义进度条
	/**
	 * One map per site, with keys site_id, object_id, name and address, in query order, so a
	 * marker's z-index can be used as the index into this list.
	 */
	private List<Map<String, Object>> mapList; // 数据的集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siteonmap_layout);
		
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.sitesonmap_titlebar);
		TextView titles = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		titles.setText("附近场馆");
		
		// 标题栏的按钮监听器
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		// 隐藏标题栏的右侧按钮
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		
		mapList = new ArrayList<Map<String, Object>>();
		sites_mapview = (MapView) findViewById(R.id.sites_mapview);
		// 去除地图上的缩放控件
		sites_mapview.showZoomControls(false);
		// 设置地图mark点的click监听
		sites_mapview.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@SuppressLint("InflateParams")
			@Override
			public boolean onMarkerClick(Marker marker) {
				
				// 加载infowindow的布局
				@SuppressWarnings("static-access")
				View markerinfo_view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.markerinfo_view, null);
				
				// 获取该Marker对应的场馆数据
				final Map<String, Object> map = mapList.get(marker.getZIndex());
				// A null entry returns false, leaving the click unhandled and no info window
				// shown.
				if(map == null) {
					return false;
				}
				
				TextView content_tv = (TextView) markerinfo_view.findViewById(R.id.content_tv);
				// Puts the name and address on two lines; a missing field is printed as "null" by
				// string concatenation.
				String infoString = map.get("name") + "\n" + map.get("address");
				content_tv.setText(infoString);
				
				// 根据屏幕高度确定infowindow相对Marker的Y轴偏移
				int offsetY = -30;
				// Taller screens get a larger negative offset: 1920 px or more gives -74, 1280
				// gives -55, 960 gives -36, and anything under 960 keeps -30.
				int screenHeight = Utilities.getScreen(SiteOnMap_Activity.this).heightPixels;
				if(screenHeight >= 1920)
					offsetY = -74;
				else if(screenHeight >= 1280)
					offsetY = -55;
				else if(screenHeight >= 960)
					offsetY = -36;
				
				// The window is a bitmap made from the inflated view, anchored at the marker's
				// position.
				InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(markerinfo_view), marker.getPosition(), offsetY, new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						sites_mapview.getMap().hideInfoWindow();
						// The site's ids go to SiteDetail_Activity through its static fields, so
						// they are set before startActivity.
						SiteDetail_Activity.object_id = (String) map.get("object_id");
						SiteDetail_Activity.site_id = (Integer) map.get("site_id");
						Intent aIntent = new Intent(SiteOnMap_Activity.this, SiteDetail_Activity.class);
						startActivity(aIntent);
					}
				});
				sites_mapview.getMap().showInfoWindow(infoWindow);
				return true;
			}
		});
				
		// With no connection no query runs, pv stays null and the map shows no markers.
		Boolean isConnected = new NetworkService().isConnectedToInternet(this);
		if(isConnected) {
			pv = new ProgressView(SiteOnMap_Activity.this, false);
			pv.show();
			// Clearing first matters because updateUI uses mapList's size as the skip, so an empty
			// list starts from the first result.
			mapList.clear();
			updateUI();
		}
	}
	
	// MapView must receive the host's onResume, onPause and onDestroy to run and release its map.
	@Override
	protected void onResume() {
		super.onResume();
		sites_mapview.onResume();
	}
	
	@Override
	protected void onPause() {
		sites_mapview.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		sites_mapview.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * 
	 * @描述:  查询附近的场馆
	 * 
	 * @返回： void
	 */
	private void updateUI() {
		
		// If no location has been stored, both coordinates default to 0.
		SharedPreferences pref = getSharedPreferences("user_info", MODE_PRIVATE);
		
		// 查询附近的场馆
		AVQuery<AVObject> query = new AVQuery<AVObject>("Site");
		AVGeoPoint point = new AVGeoPoint(pref.getFloat("latitude", 0), 
				pref.getFloat("longitude", 0));
		// whereNear sorts results by distance from the point, nearest first.
		query.whereNear("place", point);
		if(site_type > 0) {	// 场馆的类型: 0:所有类型 其他具体类型
			query.whereEqualTo("type", site_type);
		}
		
		// 加载20个数据
		query.setLimit(Common.PageSize20);
		// 进行查询时，从mapList的什么位置开始
		query.setSkip(mapList.size());
		
		query.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// 取消进度条显示 
				if(pv.isShowing)
					pv.dismiss();
				
				// On both success and failure the progress view has already been dismissed above.
				if (e == null) {
					
					if (avObjects.size() > 0) {
						for (int i = 0;  i < avObjects.size(); i++) {
							AVObject aSite = avObjects.get(i);
							// 创建Map对象，以便于点击Marker时的数据使用
							Map<String, Object> map = new HashMap<String, Object>();
							// site_id 和 _id
							map.put("site_id", aSite.getInt("site_id"));
							map.put("object_id", aSite.getObjectId());
							map.put("name", aSite.getString("name"));
							map.put("address", aSite.getString("address"));
							mapList.add(map);
							
							AVGeoPoint siteLocation = (AVGeoPoint) aSite.get("place"); // 获取该场馆的位置信息
							LatLng point = new LatLng(siteLocation.getLatitude(),
									siteLocation.getLongitude());
							
							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_marker); 
							// zIndex(i) records the site's index in this batch; onMarkerClick
							// reads it back to look up mapList.
							OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(i);
							sites_mapview.getMap().addOverlay(option);
							
							// 打开的时候显示第一个点
							if(i == 0) {
								// Because results come nearest first, the map centres on the
								// nearest site at zoom level 15.
								MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(15).build();
								MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
								sites_mapview.getMap().setMapStatus(mMapStatusUpdate);
							}
						}						
					}
					else {
						ZMToast.info(SiteOnMap_Activity.this, "附近未查询到场馆");
					}
				} else {
					ZMToast.info(SiteOnMap_Activity.this, "网络不给力哦");
					Log.i("查询附近场馆", "error : " + e.getMessage());
				}
				
			}
		});
	}

	/**
	 * 
	 * @description: 标题栏按钮的监听器
	 *
	 */
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the back button has an action; any other id is ignored.
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
}
