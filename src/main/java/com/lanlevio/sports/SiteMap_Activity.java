/*
 * Shows one sports site on a Baidu map, lets the user plan a driving, biking or walking route to
 * it, and can launch turn-by-turn navigation. The site's coordinates, name and address arrive
 * through static fields that must be set before the activity is created. A LocationClient listener
 * saves the user's first valid fix in the "user_info" preferences and sets a success flag. Route
 * search and navigation both read their start point back from those preferences and refuse to run
 * until that flag is set. Route results return asynchronously through the
 * OnGetRoutePlanResultListener callbacks, and navigation also needs the engine that initNavi
 * starts after initDirs succeeds.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import baidumaputil.BikingRouteOverlay;
import baidumaputil.DrivingRouteOverlay;
import baidumaputil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.lanlevio.sports.sport.SiteNavigator_Activity;

import widget.ZMToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utility.NetworkService;
import utility.Utilities;

public class SiteMap_Activity extends ZMBase_Activity implements OnGetRoutePlanResultListener {

	/**
	 * The destination read by onCreate, begainRouteSearch and navigateToSite. onCreate unboxes
	 * both into a LatLng, so they must be non-null before the activity starts.
	 */
	public static Double latitude; // 定位纬度
	public static Double longitude; // 定位经度
	/**
	 * Shown as the title and used as the navigation end-node name; site_address fills the marker's
	 * info window.
	 */
	public static String site_name;
	public static String site_address;
	private MapView site_mapview = null;
	private LocationClient locationClient;
	RoutePlanSearch routePlanSearch = null;
	/**
	 * Set only by MyLocationListener after a valid fix. It gates route search, navigation and the
	 * location restart in onResume.
	 */
	private boolean locationSuccessed = false;
	/**
	 * Set by initDirs to the external storage root and passed to the navigation engine as its
	 * working directory.
	 */
	private String mSDCardPath = null;
	private static final String APP_FOLDER_NAME = "BNSDKDemo";
	/**
	 * Static, so a successful engine init stays visible to later instances of this activity in the
	 * same process.
	 */
	private static boolean mIsEngineInitSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitemap_layout);

		NetworkService checkNetWork = new NetworkService();
		Boolean isConnected = checkNetWork.isConnectedToInternet(this);
		// The listener is registered and the options applied before start, so the first fix is
		// delivered with these settings.
		locationClient = new LocationClient(getApplicationContext());
		MyLocationListener myLocationListener = new MyLocationListener();
		locationClient.registerLocationListener(myLocationListener); // 注册监听函数
		InitLocation();
		// The client starts only when online (here or in onResume). Offline, no fix arrives, so
		// route search and navigation report a location failure.
		if (isConnected) {
			locationClient.start();
		}

		// Title bar
		RelativeLayout  titlebar_Layout = (RelativeLayout)findViewById(R.id.sitemap_titlebar);
		TextView title_textView = (TextView)titlebar_Layout.findViewById(R.id.title_tw);
		title_textView.setText(site_name);
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button)titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button)titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);

		// site map view
		site_mapview = (MapView) findViewById(R.id.site_mapview);
		site_mapview.showZoomControls(false);

		// The marker, the initial camera and the info window all anchor on this point; zoom 17
		// frames the site closely.
		final LatLng siteLocation = new LatLng(latitude, longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
		OverlayOptions option = new MarkerOptions().position(siteLocation).icon(bitmap);
		site_mapview.getMap().addOverlay(option);
		MapStatus mMapStatus = new MapStatus.Builder().target(siteLocation).zoom(17).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		site_mapview.getMap().setMapStatus(mMapStatusUpdate);
		// Tapping the site marker builds an info window from a layout showing the address, and
		// tapping that window hides it again. Returning true marks the click as handled.
		site_mapview.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			@SuppressLint("InflateParams") public boolean onMarkerClick(Marker marker) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View markerinfo_view= inflater.inflate(R.layout.markerinfo_view, null);
				TextView content_tv = (TextView)markerinfo_view.findViewById(R.id.content_tv);
				content_tv.setText(site_address);

				// Vertical pixel offset that lifts the window above the marker icon, chosen by
				// screen height. For example, 1920 or more gives -74, 1280 gives -55, 1000 gives
				// -36, and 800 falls back to -30.
				int offset = -30;
				DisplayMetrics metric = Utilities.getScreen(SiteMap_Activity.this);
				int height = metric.heightPixels; // 屏幕高度（像素）
				if (height >= 1920)
					offset = -74;
				else if (height >= 1280)
					offset = -55;
				else if (height >= 960)
					offset = -36;

				InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(markerinfo_view), siteLocation, offset, new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						site_mapview.getMap().hideInfoWindow();
					}
				});
				site_mapview.getMap().showInfoWindow(infoWindow);
				return true;
			}
		});

		findViewById(R.id.zoom_view).setVisibility(View.VISIBLE);
		Button zoomin_btn = (Button) findViewById(R.id.zoomin_btn);
		zoomin_btn.setOnClickListener(theButtonListener);
		Button zoomout_btn = (Button) findViewById(R.id.zoomout_btn);
		zoomout_btn.setOnClickListener(theButtonListener);

		// 路线规划init
		routePlanSearch = RoutePlanSearch.newInstance();
		// Searches started in begainRouteSearch report back through this activity's
		// onGet*RouteResult methods.
		routePlanSearch.setOnGetRoutePlanResultListener(this);
		
		// The navigation engine is initialized only when initDirs finds mounted external storage,
		// because the engine is given a folder there.
		if (initDirs())
			initNavi();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		// With a 2000 ms interval, the client keeps requesting fixes until MyLocationListener
		// stops it at the first callback.
		option.setScanSpan(2000); // 设置发起定位请求的间隔时间为2000ms
		Boolean isOpenGPS = Utilities.isGPSEnabled(SiteMap_Activity.this);
		if (isOpenGPS)
			option.setOpenGps(true); // 设置使用gps
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(false); // 返回的定位结果不包含手机机头的方向
		locationClient.setLocOption(option);
	}

	protected void onResume() {
		super.onResume();
		site_mapview.onResume();

		NetworkService checkNetWork = new NetworkService();
		Boolean isConnected = checkNetWork.isConnectedToInternet(this);
		// Offline, only a toast is shown and location stays off; online, the client restarts if no
		// valid fix has arrived yet.
		if (!isConnected) {
			ZMToast.info(SiteMap_Activity.this, "哇哦，网络不给力，看看有木有连网");
		} else if (!locationSuccessed && !locationClient.isStarted()) {
			// A client stopped in onStop before a fix arrived starts again on return.
			locationClient.start();
		}
	}

	protected void onStop() {
		// The client is stopped here because it may still be running if no fix arrived before the
		// activity left the screen. onResume starts it again.
		locationClient.stop();
		super.onStop();
	}

	protected void onDestroy() {
		routePlanSearch.destroy();
		site_mapview.onDestroy();
		super.onDestroy();
	}

	protected void onPause() {
		site_mapview.onPause();
		super.onPause();
	}

	// 路线规划
	public void begainRouteSearch(View v) {
		if (!locationSuccessed) { // 定位失败
			ZMToast.info(SiteMap_Activity.this, "哇哦，定位失败，请确保已经连网，并开启定位权限");
		} else {
			NetworkService checkNetWork = new NetworkService();
			Boolean isConnected = checkNetWork.isConnectedToInternet(this);
			if (!isConnected) {
				ZMToast.info(SiteMap_Activity.this, "哇哦，网络不给力，看看有木有连网");
			} else {
				// Clears every overlay, including the site marker, so each search shows only the
				// newly drawn route.
				site_mapview.getMap().clear(); // 先清楚上次查找结果的overlay

				SharedPreferences setting = getSharedPreferences("user_info", MODE_PRIVATE);
				// The start point is the user's stored fix, not a live reading. Because
				// locationSuccessed is true here, MyLocationListener has already written both
				// keys.
				LatLng startPoint = new LatLng(setting.getFloat("latitude", 0), setting.getFloat("longitude", 0));
				PlanNode stNode = PlanNode.withLocation(startPoint);
				LatLng endPoint = new LatLng(latitude, longitude);
				PlanNode enNode = PlanNode.withLocation(endPoint);

				if (v.getId() == R.id.car_tv) {
					routePlanSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
				}
				else if (v.getId() == R.id.bus_tv) {
					// The bus_tv view starts a biking search, whose result arrives in
					// onGetBikingRouteResult.
					routePlanSearch.bikingSearch((new BikingRoutePlanOption()).from(stNode).to(enNode));
				}
				else if (v.getId() == R.id.walk_tv) {
					routePlanSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
				}
			}
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Draws the first route line of a successful result. A null result, any error or an empty
	 * route list each end in the same "not found" toast.
	 */
	public void onGetBikingRouteResult(BikingRouteResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				Log.i("result.error", "起终点或途经点地址有岐义，detail : " + result.getSuggestAddrInfo());
				ZMToast.info(SiteMap_Activity.this, "抱歉，未找到结果");
			}
			else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (result.getRouteLines().size() < 1)
					ZMToast.info(SiteMap_Activity.this, "抱歉，未找到结果");
				else {
					BikingRouteOverlay overlay = new BikingRouteOverlay(site_mapview.getMap());
					// Replaces the site-marker click listener set in onCreate, so marker taps go
					// to the route overlay from now on.
					site_mapview.getMap().setOnMarkerClickListener(overlay);
					overlay.setData(result.getRouteLines().get(0));
					overlay.addToMap();
					// Moves the camera so the whole drawn route fits on screen.
					overlay.zoomToSpan();
				}
			}
		} else {
			ZMToast.info(SiteMap_Activity.this, "抱歉，未找到结果");
		}
	}

	/**
	 * Handles results the same way as the biking callback, but draws a driving overlay.
	 */
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				Log.i("result.error", "起终点或途经点地址有岐义，detail : " + result.getSuggestAddrInfo());
				ZMToast.info(SiteMap_Activity.this, "抱歉，未找到结果");
			}
			else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (result.getRouteLines().size() < 1)
					ZMToast.info(SiteMap_Activity.this, "抱歉，未找到结果");
				else {
					DrivingRouteOverlay overlay = new DrivingRouteOverlay(site_mapview.getMap());
					site_mapview.getMap().setOnMarkerClickListener(overlay);
					overlay.setData(result.getRouteLines().get(0));
					overlay.addToMap();
					overlay.zoomToSpan();
				}
			}
		} else {
			ZMToast.info(SiteMap_Activity.this, "抱歉，未找到结果");
		}
	}

	/**
	 * Handles results the same way as the biking callback, but draws a walking overlay.
	 */
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				Log.i("result.error", "起终点或途经点地址有岐义，detail : " + result.getSuggestAddrInfo());
				ZMToast.info(SiteMap_Activity.this, "抱歉，未找到结果");
			}
			else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (result.getRouteLines().size() < 1)
					ZMToast.info(SiteMap_Activity.this, "抱歉，未找到结果");
				else {
					WalkingRouteOverlay overlay = new WalkingRouteOverlay(site_mapview.getMap());
					site_mapview.getMap().setOnMarkerClickListener(overlay);
					overlay.setData(result.getRouteLines().get(0));
					overlay.addToMap();
					overlay.zoomToSpan();
				}
			}
		} else {
			ZMToast.info(SiteMap_Activity.this, "抱歉，未找到结果");
		}
	}

	/**
	 * Transit, indoor and mass-transit searches are never started here, so these three callbacks
	 * do nothing.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult result) {
	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
	}

	/**
	 * Returns true when external storage is mounted and the app folder already exists or its mkdir
	 * threw no exception. When it returns false, onCreate skips initNavi.
	 */
	private boolean initDirs() {
		boolean result = false;

		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {

			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return result;
				}
			}
			result = true;
		}

		return result;
	}

	/**
	 * Returns the external storage root path only when the storage state equals MEDIA_MOUNTED;
	 * otherwise it returns null.
	 */
	private String getSdcardDir() {
		String sdcard_dir = null;

		String Externalpath = Environment.getExternalStorageState();
		if (Externalpath.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			sdcard_dir = Environment.getExternalStorageDirectory().toString();
		}
		return sdcard_dir;
	}

	/**
	 * Starts the navigation engine asynchronously. initSuccess sets mIsEngineInitSuccess, a
	 * nonzero auth status posts a toast on the UI thread, and initFailed shows a toast.
	 */
	private void initNavi() {

		BaiduNaviManager.getInstance().init(SiteMap_Activity.this, mSDCardPath, APP_FOLDER_NAME,
			new BaiduNaviManager.NaviInitListener() {
				@Override
				public void onAuthResult(int status, String msg) {
					if (0 != status) {
						SiteMap_Activity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SiteMap_Activity.this, "key校验失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

				@Override
				public void initStart() {
				}

				@Override
				public void initSuccess() {
					mIsEngineInitSuccess = true;
				}

				@Override
				public void initFailed() {
					Toast.makeText(SiteMap_Activity.this, "哇哦，导航引擎初始化失败", Toast.LENGTH_SHORT).show();
				}
			}, null, null, null);
	}

	/**
	 * Checks in order for a valid fix, the engine-init flag and BaiduNaviManager's own init state.
	 * The first two show a toast when they fail, while the third returns without any message.
	 */
	public void navigateToSite(View v) {
		if (!locationSuccessed) { // 定位失败
			ZMToast.info(SiteMap_Activity.this, "定位失败，请确保已经连网，并开启定位权限");
		} else if (!mIsEngineInitSuccess) {
			ZMToast.info(SiteMap_Activity.this, "导航初始化失败，请确保已经连网");
		} else if (BaiduNaviManager.isNaviInited()) {
			SharedPreferences setting = getSharedPreferences("user_info", MODE_PRIVATE);
			// BNRoutePlanNode takes longitude before latitude, the reverse of LatLng, so the
			// stored keys are read in that order here.
			BNRoutePlanNode sNode = new BNRoutePlanNode(setting.getFloat("longitude", 0), setting.getFloat("latitude", 0), "起点", null, BNRoutePlanNode.CoordinateType.BD09LL);
			BNRoutePlanNode eNode = new BNRoutePlanNode(longitude, latitude, site_name, null, BNRoutePlanNode.CoordinateType.BD09LL);

			if (sNode != null && eNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				// Both nodes use BD09LL, matching the bd09ll fixes stored by the location client.
				// When planning finishes, DemoRoutePlanListener takes over.
				BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener());
			}
		}
	}

	/*
	 * 按钮点击事件
	 */
	class ButtonListener implements View.OnClickListener {
		/**
		 * Casts the view to Button, so this listener must only be attached to Buttons. Back
		 * finishes the activity, and each zoom button moves one level from the current zoom, for
		 * example 17 to 18.
		 */
		public void onClick(View v) {
			Button btn = (Button)v;
			switch (btn.getId()) {
				case R.id.back_btn: {
					finish();
					break;
				}
				case R.id.zoomin_btn: {
					MapStatus mapStatus = site_mapview.getMap().getMapStatus();
					site_mapview.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom + 1));
					break;
				}
				case R.id.zoomout_btn: {
					MapStatus mapStatus = site_mapview.getMap().getMapStatus();
					site_mapview.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom - 1));
					break;
				}
				default:
					break;
			}
		}
	}

	/*
	 * 算路完毕后，进入导航
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		/**
		 * Called after route planning succeeds, and opens SiteNavigator_Activity; a failed plan
		 * only shows a toast.
		 */
		public void onJumpToNavigator() {
			Intent intent = new Intent(SiteMap_Activity.this, SiteNavigator_Activity.class);
			startActivity(intent);
		}

		public void onRoutePlanFailed() {
			Toast.makeText(SiteMap_Activity.this, "导航开小差了", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives location callbacks for locationClient and keeps only the first one as the user's
	 * start point.
	 */
	public class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			// Stops at the first callback whether or not it is valid. An invalid fix leaves
			// locationSuccessed false, so onResume restarts the client the next time the activity
			// comes back online.
			locationClient.stop();
			// A null location, or Double.MIN_VALUE in either coordinate, is treated as no fix.
			if (location != null
					&& location.getLatitude() != Double.MIN_VALUE
					&& location.getLongitude() != Double.MIN_VALUE) {
				locationSuccessed = true;
				// 用户个人信息
				SharedPreferences setting = getSharedPreferences("user_info", MODE_PRIVATE);
				// Stored as floats, which keeps about seven significant digits. begainRouteSearch
				// and navigateToSite read these keys back as the route's start point.
				setting.edit().putFloat("latitude", (float) location.getLatitude()).commit();
				setting.edit().putFloat("longitude", (float) location.getLongitude()).commit();
			}
		}
	}
}
