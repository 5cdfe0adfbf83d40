/*
 * Shows one running record as text statistics plus a track drawn on a Baidu map, and offers to
 * share a screenshot of it. Callers set the static fields before starting the activity: with
 * come_from equal to 1 the record is fetched from the cloud "RunningRecord" object named by
 * object_id, otherwise begin_time, runDuration, runDistance and runTrack describe a just-finished
 * run that is shown and then uploaded. Both paths end in refreshTheUI, which formats the
 * statistics and turns the track string into markers, a polyline and a bounding box that the map
 * zooms to once. The share button combines a map snapshot with the drawing cache of the inflated
 * layout into one image for the share panel.
 */
package com.lanlevio.sports.sport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import baidumaputil.OverlayManager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utility.NetworkService;
import utility.TimeService;
import utility.Utilities;

import widget.ProgressView;
import widget.ZMToast;

public class RunDetail_Activity extends ZMBase_Activity {

	/**
	 * Drawing cache of acView, read each time the share button builds its image.
	 */
	Bitmap acBitmap;
	/**
	 * Root layout inflated by hand rather than by resource id, so the same object can serve as
	 * content view and as the source of the drawing cache used for sharing.
	 */
	View acView;
	//本次记录是否为刚发生的，若为刚发生的还需要将新被记录转换成新的记录发到云端
	public static int come_from;
	/**
	 * Cloud id of the RunningRecord to fetch; read only when come_from is 1.
	 */
	public static String object_id;

	/**
	 * The formulas below treat runDistance as metres and runDuration as seconds: distance/1000
	 * gives km and (distance/duration)*3.6 gives km/h.
	 */
	public static Date begin_time;
	public static long runDuration;
	public static double runDistance;
	/**
	 * Track as "lat,lon;lat,lon;..." pairs; a fresh track arrives with a trailing ';' that
	 * onCreate trims before it is parsed or uploaded.
	 */
	public static String runTrack;
	/**
	 * Filled only from the cloud object; fresh records compute calories from the stored weight
	 * instead.
	 */
	private double calorie = 0;
	private TextView content0_tv;
	private TextView content1_tv;
	private TextView content2_tv;
	private TextView content3_tv;
	private TextView content4_tv;
	/**
	 * Progress dialog shown while the cloud query runs and dismissed in its callback.
	 */
	private ProgressView pv;

	private MapView rundetail_mapview = null;
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//链接到View，准备作为待分享的部分图片
        LayoutInflater inflater = LayoutInflater.from(this);
		// Measuring with UNSPECIFIED specs and laying out at the measured size gives the view real
		// dimensions before it is attached, with drawing cache already enabled for the later share
		// capture.
		acView = inflater.inflate(R.layout.rundetail_layout, null);
		acView.setDrawingCacheEnabled(true);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		acView.measure(w, h);
		int height = acView.getMeasuredHeight();
		int width = acView.getMeasuredWidth();
		acView.layout(0, 0, width, height);
		// The same inflated view becomes the content, so its drawing cache matches what is on
		// screen.
		setContentView(acView);
		
		//找到标题栏并将其赋予功能
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.rundetail_titlebar);
        TextView title_tw =  (TextView) titlebar_Layout.findViewById(R.id.title_tw);
        title_tw.setText("运动详情");

        ButtonListener theButtonListener = new ButtonListener();
        Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);

        Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setBackgroundResource(R.drawable.selector_titlebar_share_bg);
        right_btn.setOnClickListener(theButtonListener);
		
		//显示百度地图组件
		rundetail_mapview = (MapView) findViewById(R.id.rundetail_mapview);
		//不显示地图的缩放按键
		rundetail_mapview.showZoomControls(false);
		
		//链接到各个TextView
		content0_tv = (TextView) findViewById(R.id.content0_tv);
		content1_tv = (TextView) findViewById(R.id.content1_tv);
		content2_tv = (TextView) findViewById(R.id.content2_tv);
		content3_tv = (TextView) findViewById(R.id.content3_tv);
		content4_tv = (TextView) findViewById(R.id.content4_tv);
		
		//若为历史记录，先从云端下载再显示数据
		if(come_from==1){
			// With no connection no query is made and the statistics stay empty; onResume then
			// shows the network toast.
			NetworkService networkService = new NetworkService();
			Boolean isConnected = networkService.isConnectedToInternet(this);
			//如果网络连接正常
			if(isConnected){
				pv = new ProgressView(this,false);
				pv.show();
				AVQuery<AVObject> query = new AVQuery<AVObject>("RunningRecord");
				// The result arrives asynchronously, so the UI is filled only inside the callback.
				query.getInBackground(object_id, new GetCallback<AVObject>(){
					@Override
					public void done(AVObject theObject, AVException e) {
						// Dismiss only while still showing, so a dialog already closed is left
						// alone.
						if(pv.isShowing){
							pv.dismiss();
						}
						//如果从云端下载成功
						if(e==null){
							// Cloud values overwrite the static fields, which refreshTheUI then
							// reads exactly as it does for a fresh run.
							begin_time = theObject.getDate("begin_time");
							runDuration = theObject.getLong("duration");
							runDistance = theObject.getDouble("distance");
							runTrack = theObject.getString("track");
							calorie = theObject.getDouble("calorie");
							refreshTheUI();
						}else{
							ZMToast.info(RunDetail_Activity.this, "网络不给力哦");
						}
					}
				});	
			}
		}else{
			//若为新生成的记录，去掉轨迹串末尾的一个字符（分号）
			if(runTrack.length()>0){
				// Only fresh tracks lose their last character, the trailing ';'. The trimmed string is both
				// displayed and uploaded, so history tracks are used as stored.
				runTrack = runTrack.substring(0, runTrack.length()-1);
			}
			// The UI is filled before the upload, so the display does not wait on the network.
			refreshTheUI();
			//然后再将此新的记录上传至云端
			handleNewRecord();
		}	
	}
	
	/***更新UI，将各个字段显示出来***/
	@SuppressLint("SimpleDateFormat")
	void refreshTheUI(){
		//将日期格式转化成字符串表示
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Average speed in m/s decides the wording: 3000 m in 1200 s is 2.5 m/s, above 1.7, so the
		// "ran" text is used; 1500 m in 1200 s is 1.25 m/s and gives the "walked" text.
		if(runDistance/runDuration>1.7){
			content0_tv.setText("朕于公元"+sdf0.format(begin_time)+"跑了个步");
		}else{
			content0_tv.setText("朕于公元"+sdf0.format(begin_time)+"健了个走");
		}
		//显示距离
		DecimalFormat df = new DecimalFormat();
		// Rounds to two decimals of a kilometre with a literal suffix: 5234 m becomes "5.23 km".
		String style = "0.00 km";
		df.applyPattern(style);
		content1_tv.setText("里程 "+df.format(runDistance/1000));

		// The calorie value is rounded to a whole number, with the suffix and trailing spaces kept
		// literally.
		style = "0 kcal  ";
		df.applyPattern(style);
		
		// History uses the stored value; a fresh run uses weight (kg, default 65) × km × 1.036,
		// e.g. 65 × 5.0 × 1.036 = 336.7, shown as "337 kcal". handleNewRecord uploads the same
		// formula, so the shown and stored values agree.
		if(come_from==1){
			content2_tv.setText("卡路里 "+df.format(calorie));
		}else{
			SharedPreferences settings = RunDetail_Activity.this.getSharedPreferences("user_info", MODE_PRIVATE);
			int weight = settings.getInt("weight", 65);
			content2_tv.setText("卡路里 "+df.format(weight*runDistance/1000*1.036));
		}
		
		content3_tv.setText("时长 "+new TimeService().durationFromTimeinterval(runDuration));
		
		style = "0.00 km/h";
		df.applyPattern(style);
		// m/s times 3.6 gives km/h: 3000 m in 1200 s is 2.5 m/s, shown as "9.00 km/h".
		content4_tv.setText("平均速度 "+df.format((runDistance/runDuration)*3.6));
		
		//将经纬度转换成点串并在百度地图中显示；没有轨迹点的记录不画轨迹
		if(runTrack.length()==0){
			// With no track points nothing is drawn and neither zoom callback is registered.
			return;
		}
		// Each entry must hold "lat,lon"; parsing takes index 0 as latitude and index 1 as
		// longitude.
		String[] trackStr = runTrack.split(";");	
		// These zeros are only placeholders; the first point overwrites all four bounds, so (0,0)
		// never enters the bounding box.
		double minlat = 0;
		double minlon = 0;
		double maxlat = 0;
		double maxlon = 0;
		
		//声明点串
		List<LatLng> points = new ArrayList<LatLng>();
		for(int i=0;i<trackStr.length;i++){

			//通过逗号将每一条字符串的经纬度分裂出来
			String[] location = (trackStr[i]).split(",");
			//转换成对应的两个Double变量
			double latitude = Double.parseDouble(location[0]);	
			double longitude = Double.parseDouble(location[1]);
			// Seeding from the first point and widening with min/max yields the track's bounding
			// box, e.g. points (30.1,120.2) and (30.3,120.0) give min (30.1,120.0) and max
			// (30.3,120.2).
			if(i==0){
				maxlat = latitude;
				minlat = latitude;
				maxlon = longitude;
				minlon = longitude;
			}else{
				minlat = Math.min(minlat, latitude);
				maxlat = Math.max(maxlat, latitude);
				minlon = Math.min(minlon, longitude);
				maxlon = Math.max(maxlon, longitude);
			}
			//在百度地图上画出轨迹并判断开始点和结束点，表示不同图标的marker
			LatLng currentLocation = new LatLng(latitude,longitude);
			points.add(currentLocation);
			// Start marker at the first point; with a single-point track the end marker below
			// lands on the same spot.
			if(i==0){
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.marker_start);
				OverlayOptions option = new MarkerOptions()
				.position(currentLocation)
				.icon(bitmap);
				rundetail_mapview.getMap().addOverlay(option);
			}
			//在最后一个点添加结束标记
			if(i==(trackStr.length-1)){
				// End marker at the last parsed point.
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.marker_end);
				OverlayOptions option = new MarkerOptions()
				.position(currentLocation)
				.icon(bitmap);
				rundetail_mapview.getMap().addOverlay(option);
			}
		}	
		
		//再画出途中线段
	    OverlayOptions ooPolyline = new PolylineOptions().width(10)
	    		.color(0xAAFF0000).points(points);
	    
	    // Polyline through every point in track order, 10 px wide in semi-transparent red.
	    rundetail_mapview.getMap().addOverlay(ooPolyline);
	    
	    //把试图始终保持在我的运动路径里面，即虽然可以拉伸，但是还是本次运动的轨迹
	    //先建一个管理器，添加到地图中去，并使用它来处理自动缩放的功能
		LatLng minLocation = new LatLng(minlat,minlon);
		LatLng maxLocation = new LatLng(maxlat,maxlon);
		// Two invisible markers at opposite corners of the bounding box give the overlay manager a
		// span that covers the whole track without drawing anything extra.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_marker);
		OverlayOptions option1 = new MarkerOptions()
		.position(minLocation)
		.icon(bitmap)
		.visible(false);
		
		OverlayOptions option2 = new MarkerOptions()
		.position(maxLocation)
		.icon(bitmap)
		.visible(false);
		final List<OverlayOptions> optionList = new ArrayList<OverlayOptions>();
		optionList.add(option1);
		optionList.add(option2);
		// The manager handles only the two corner markers; its zoomToSpan fits the map to the
		// overlays that getOverlayOptions returns.
		final OverlayManager manager=new OverlayManager(rundetail_mapview.getMap()){

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return optionList;
			}

			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Returning true consumes marker and polyline clicks.
				return true;
			}

			@Override
			public boolean onPolylineClick(Polyline arg0) {
				return true;
			}
			
		};
		//将覆盖物添加到地图中去，以便加载管理器使用
		manager.addToMap();
		
		//设置地图加载完毕和地图渲染完毕的回调函数，任一回调首次触发时缩放到轨迹范围
		rundetail_mapview.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback(){

			@Override
			public void onMapLoaded() {
				if(!hasLoad){
					// Either the load or the render callback may fire first; hasLoad lets only the
					// first one zoom, so later renders do not undo the user's own panning or
					// zooming.
					manager.zoomToSpan();
					hasLoad = true;
				}
			}
          });
		
		rundetail_mapview.getMap().setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback(){

			@Override
			public void onMapRenderFinished() {
				if(!hasLoad){
					manager.zoomToSpan();
					hasLoad = true;
				}
			}
          });
	}
	
	/**
	 * Instance field shared by both map callbacks; it is never reset, so the zoom to the track
	 * happens at most once per activity.
	 */
	boolean hasLoad = false;
	/***这个方法中，将新生成的运动记录上传至云端***/
	void handleNewRecord(){
		// saveEventually keeps the record on the phone when it is offline or the upload fails, and
		// sends it once the network is back, so a finished run is not lost.
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		// Device id from preferences, empty string when none is stored.
		String dimei = userInfo.getString("imei", "");
		
		// Field names match the ones the history branch reads back (begin_time, duration,
		// distance, track, calorie); imei and average_speed are written as well.
		AVObject aObject = new AVObject("RunningRecord");
		aObject.put("imei", dimei);
		aObject.put("begin_time", begin_time);
		aObject.put("duration", runDuration);
		// Concatenating with "" stores the track as a String value.
		aObject.put("track", ""+runTrack);
		aObject.put("distance", runDistance);		
		aObject.put("calorie", userInfo.getInt("weight", 65)*runDistance/1000*1.036);
		// Same m/s × 3.6 km/h figure that refreshTheUI displays.
		aObject.put("average_speed", (runDistance/runDuration)*3.6);
		
		
		aObject.saveEventually(new SaveCallback(){
			@Override
			public void done(AVException arg0) {
				// The result is only logged; nothing is shown to the user.
				if(arg0!=null){
					Log.i("RunDetail", "saveEventually error,info : "+arg0.toString());
				}else{
					Log.i("RunDetail", "saveEventually success");
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs the activity's lifecycle forwarded to it; the network check repeats on
		// every resume.
		rundetail_mapview.onResume();
		NetworkService networkService = new NetworkService();
		Boolean isConnected = networkService.isConnectedToInternet(this);
		if(!isConnected){
			ZMToast.info(this, "网络不给力哦");
		}
	}
	
	@Override
	protected void onDestroy() {
		// The map is destroyed before the activity's own teardown.
		rundetail_mapview.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		rundetail_mapview.onPause();
		super.onPause();
	}
	
	@SuppressLint("InflateParams") 
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The cast relies on this listener being attached only to Buttons.
			Button btn = (Button) arg0;
			switch (btn.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.right_btn:
				// The snapshot is delivered asynchronously, so the whole share image is built
				// inside the callback.
				rundetail_mapview.getMap().snapshot(new BaiduMap.SnapshotReadyCallback(){

					@Override
					public void onSnapshotReady(Bitmap snapshot) {
						// On API 23 and above, every listed permission not yet granted is
						// requested under code 123; the request does not wait for an answer and
						// the image is built right away.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
							List<String> permissions = new ArrayList<String>();
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
							}
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
							}
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.CALL_PHONE);
							}
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.READ_LOGS);
							}
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.READ_PHONE_STATE);
							}
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
							}
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.SET_DEBUG_APP) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.SET_DEBUG_APP);
							}
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
							}
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.GET_ACCOUNTS);
							}
							if (ActivityCompat.checkSelfPermission(RunDetail_Activity.this, android.Manifest.permission.WRITE_APN_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
								permissions.add(android.Manifest.permission.WRITE_APN_SETTINGS);
							}
							if (permissions.size() > 0) {
								ActivityCompat.requestPermissions(RunDetail_Activity.this, permissions.toArray(new String[permissions.size()]), 123);
							}	
						}
						// Takes the layout's cached image, including title bar and statistics
						// panel.
						acBitmap = acView.getDrawingCache(true);
						DisplayMetrics sMetrics = Utilities.getScreen(RunDetail_Activity.this);
						int width = sMetrics.widthPixels;
						int height = sMetrics.heightPixels;
						int statusBarHeight = Utilities.getStatusBarHeight(RunDetail_Activity.this);
						// Canvas sized to the screen minus the status bar, matching the area the
						// layout occupies.
						Bitmap newbmp = Bitmap.createBitmap(width, height-statusBarHeight, Bitmap.Config.ARGB_8888);
						Canvas cv = new Canvas(newbmp);
						View info_view = findViewById(R.id.info_view);
						// The map snapshot is drawn 50 dp plus info_view's height down, then the
						// layout image is drawn over it from the top, so it covers the snapshot
						// wherever the layout is opaque.
						cv.drawBitmap(snapshot, 0, Utilities.dip2px(RunDetail_Activity.this, 50)+info_view.getHeight(), null);
						cv.drawBitmap(acBitmap, 0, 0, null);
						cv.save(Canvas.ALL_SAVE_FLAG);
						cv.restore();
						// The composed bitmap is offered on five share platforms; only a result or
						// an error shows a toast.
						UMImage image = new UMImage(RunDetail_Activity.this, newbmp);
						SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
		                        SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA
		                };
						new ShareAction(RunDetail_Activity.this).setDisplayList(displaylist).withMedia(image).setCallback(new UMShareListener() {
		            		@Override
		                    public void onStart(SHARE_MEDIA share_media) {
		                    }
		            		
		            		@Override
		                    public void onResult(SHARE_MEDIA platform) {
		                    	ZMToast.ok(RunDetail_Activity.this, "分享成功");
		                    }
		            		
		                    @Override
		                    public void onError(SHARE_MEDIA platform, Throwable t) {
		                    	ZMToast.info(RunDetail_Activity.this, "分享出了点状况");
		                    }

		                    @Override
		                    public void onCancel(SHARE_MEDIA platform) {
		                   
		                    }
		            	}).open();
					}	
				});

				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results of screens opened for sharing to the share SDK, so the listener above
		// can receive its callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
