/*
 * Shows the summary and map track of one run and lets the user share a picture of it. Callers set
 * the static fields before starting the activity. With come_from equal to 1, the record is fetched
 * by object_id from the RunningRecord class on the server and overwrites those fields. Otherwise
 * the fields already hold a just-finished run, which is shown and then uploaded. refreshTheUI
 * turns the shared fields into text lines and map overlays, and the share button merges a map
 * snapshot with the layout's drawing cache into one bitmap for the share panel.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import baidumaputil.OverlayManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import widget.ProgressView;
import widget.ZMToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utility.NetworkService;
import utility.TimeService;
import utility.Utilities;

public class RunDetail_Activity extends ZMBase_Activity {
	
	/**
	 * Must be set before the activity starts; only the value 1 selects the server lookup, and any
	 * other value takes the local-record path.
	 */
	public static int come_from;           //0:自动生成页面 1:历史页面
	public static String object_id;        //选中的记录对应的objid
	public static long runDuration;        //运动时长
	public static double runDistance;      //跑步距离
	/**
	 * Points are "lat,lon" pairs joined by ';'; a local record arrives with one trailing ';',
	 * which onCreate strips.
	 */
	public static String runTrack;         //轨迹点
	public static Date begin_time;         //开始时间
	
	private ProgressView pv;
	/**
	 * Only filled from the server record; local records compute calories inside refreshTheUI and
	 * handleNewRecord instead.
	 */
	private double calorie = 0.0f;         //卡路里
	
	private TextView content0_tv;
	private TextView content1_tv;
	private TextView content2_tv;
	private TextView content3_tv;
	private TextView content4_tv;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is inflated, given a drawing cache, then measured and laid out at its natural
		// size before being set as content, so the share handler can read a cached bitmap of it
		// through getDrawingCache.
		acView = LayoutInflater.from(this).inflate(R.layout.rundetail_layout, null);
		acView.setDrawingCacheEnabled(true);
		acView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
		acView.layout(0, 0, acView.getMeasuredWidth(), acView.getMeasuredHeight());
		
		setContentView(acView);
		
		RelativeLayout titlebar_Layout = (RelativeLayout)findViewById(R.id.rundetail_titlebar);
		((TextView) titlebar_Layout.findViewById(R.id.title_tw)).setText("运动详情");
		
		ButtonListener theButtonListener = new ButtonListener();
		
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_share_bg);
		right_btn.setOnClickListener(theButtonListener);
		
        //地图
        rundetail_mapview = (MapView) findViewById(R.id.rundetail_mapview);
        rundetail_mapview.showZoomControls(false);
        
        //显示的TextView
        content0_tv = (TextView)findViewById(R.id.content0_tv);
        content1_tv = (TextView)findViewById(R.id.content1_tv);
        content2_tv = (TextView)findViewById(R.id.content2_tv);
        content3_tv = (TextView)findViewById(R.id.content3_tv);
        content4_tv = (TextView)findViewById(R.id.content4_tv);
        
        // History path: nothing is filled in until the query returns; when offline no query is
        // made and the views keep their layout contents, while onResume shows the offline toast.
        if(come_from == 1)
        {
        	//判断网络连接，根据objid 从服务器查询
        	Boolean isConnected = new NetworkService().isConnectedToInternet(this);
        	if(isConnected)
        	{
        		pv = new ProgressView(this, false);
				pv.show();
				
				AVQuery<AVObject> query = new AVQuery<AVObject>("RunningRecord");
				query.getInBackground(object_id, new GetCallback<AVObject>(){
					@Override
					public void done(AVObject theObject, AVException e) {
						// The progress view is closed on success and on failure alike, before the
						// result is used.
						if(pv.isShowing)
						{
							pv.dismiss();
						}
						
						if( e == null){
							// The static fields are replaced with the stored values, so
							// refreshTheUI reads the server's data, including its saved calorie
							// value.
							begin_time  = theObject.getDate("begin_time");
							runDuration = theObject.getLong("duration");
							runDistance = theObject.getDouble("distance");
							runTrack    = theObject.getString("track");
							calorie     = theObject.getDouble("calorie");
							refreshTheUI();
						}else{
							ZMToast.info(RunDetail_Activity.this, "哇哦，网络有点不给力");
						}
					}
				});
        	}
        	
        	
        }
        else
        {
        	// The trailing ';' is cut before both drawing and uploading, so the map and
        	// the saved record use the same trimmed track.
        	if(runTrack.length()>0)
    		{
    		    runTrack = runTrack.substring(0, runTrack.length()-1);
    		}
        	
        	refreshTheUI();
        	
        	handleNewRecord();
        }
        
	}
	
	//刷新UI
	@SuppressLint("SimpleDateFormat")
	void refreshTheUI()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// This ratio is the one that, multiplied by 3.6, is shown as km/h below, so the 1.7
		// threshold matches 6.12 km/h: a faster average is worded as a run, a slower or equal one
		// as a walk.
		if((runDistance / runDuration) > 1.7)
    	{
    		content0_tv.setText("朕于公元 "+df.format(begin_time)+" 跑了个步");
    	}
    	else
    	{
    		content0_tv.setText("朕于公元 "+df.format(begin_time)+" 健了个走");
    	}
    	
    	DecimalFormat pattern = new DecimalFormat();
		String ns = "0.00 km";
		pattern.applyPattern(ns);
		// Distance is divided by 1000 for kilometres; 5230 gives "5.23 km" under the 0.00 pattern.
		content1_tv.setText("里程 "+ pattern.format(runDistance/1000));
		
		ns = "0 kcal  ";
		pattern.applyPattern(ns);
		if(come_from == 1)
		{
			content2_tv.setText("卡路里 "+ pattern.format(calorie));
		}
		else
		{
			// Local records estimate calories as weight times kilometres times 1.036, with weight
			// 65 when none is stored; 65 over 5000 gives 65 × 5 × 1.036 = 336.7, shown as "337
			// kcal". handleNewRecord uploads the same formula, and the weight is the one saved by
			// RunParameter_Activity.
			SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
			content2_tv.setText("卡路里 "+ pattern.format(userInfo.getInt("weight", 65) * runDistance/1000 * 1.036));
		}
		
		
		content3_tv.setText("时长 " + new TimeService().durationFromTimeinterval(runDuration));
		
		ns = "0.00 km/h";
		pattern.applyPattern(ns);
		// Same ratio as the run/walk test, scaled by 3.6; for example 5000 over 1500 is 3.33,
		// shown as "12.00 km/h".
		content4_tv.setText("平均速度 "+ pattern.format((runDistance / runDuration ) * 3.6));
		
		//显示轨迹；没有轨迹点的记录不画轨迹
		if(runTrack.length() == 0)
		{
			return;
		}
		// Each ';' part is split at ',' into latitude then longitude; "30.1,120.2;30.3,120.1"
		// yields two points, a start and an end marker, and a bounding box from (30.1, 120.1) to
		// (30.3, 120.2).
		String[] trackStr = runTrack.split(";");
		List<LatLng> points = new ArrayList<LatLng>();
		double minlat = 0.0;
		double maxlat = 0.0;
		double minlon = 0.0;
		double maxlon = 0.0;
		
		for(int i=0; i < trackStr.length; i++)
		{
			String[] location = trackStr[i].split(",");
			double latitude    = Double.parseDouble(location[0]);
			double longititude = Double.parseDouble(location[1]);
			
			// The first point seeds the bounds so the 0.0 starting values never enter the min or
			// max.
			if(i == 0)
			{
				minlat = latitude;
				maxlat = latitude;
				minlon = longititude;
				maxlon = longititude;
			}
			else
			{
				minlat = Math.min(minlat, latitude);
				maxlat = Math.max(maxlat, latitude);
				minlon = Math.min(minlon, longititude);
				maxlon = Math.max(maxlon, longititude);
			}

			LatLng currentLocation = new LatLng(latitude, longititude);
			points.add(currentLocation);
			
			if(i == 0)
			{
				BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.marker_start);
		        OverlayOptions ooA = new MarkerOptions().position(currentLocation).icon(bd);
				rundetail_mapview.getMap().addOverlay(ooA);
			}
			
			// With a single point, both the start and the end marker are placed on it.
			if(i == (trackStr.length -1))
			{
				BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.marker_end);
		        OverlayOptions ooA = new MarkerOptions().position(currentLocation).icon(bd);
				rundetail_mapview.getMap().addOverlay(ooA);
			}
		}
        
		// The polyline is added after the loop so it covers every parsed point in track order.
		OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
		rundetail_mapview.getMap().addOverlay(ooPolyline);
		
		LatLng minLocation = new LatLng(minlat, minlon);
		LatLng maxLocation = new LatLng(maxlat, maxlon);
		
		//两个不可见的标记，用于把视野缩放到整条轨迹
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
        OverlayOptions option1 = new MarkerOptions()
        .position(minLocation)
        .icon(bitmap)
        .visible(false);
        
        OverlayOptions option2 = new MarkerOptions()
        .position(maxLocation)
        .icon(bitmap)
        .visible(false);
        
        List<OverlayOptions> optionList = new ArrayList<OverlayOptions>();
        optionList.add(option1);
        optionList.add(option2);
    	
   	 	OverlayManager manager = new OverlayManager(rundetail_mapview.getMap()) {

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return optionList;
			}

			@Override
			public boolean onMarkerClick(Marker arg0) {
				return true;
			}

			@Override
			public boolean onPolylineClick(Polyline arg0) {
				return true;
			}
   	 		
   	 	};
   	 	manager.addToMap();
   	 	
   	 	// Zooming waits for a completed render, and hasLoad keeps later renders from zooming again
   	 	// after the user has moved the map.
   	 	rundetail_mapview.getMap().setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {

			@Override
			public void onMapRenderFinished() {
				if(!hasLoad)
				{
					manager.zoomToSpan();
					hasLoad = true;
				}
			}
		});
	}
	
	//处理新记录
	void handleNewRecord()
	{
		// saveEventually keeps the record on the phone when it is offline or the upload fails, and
		// sends it once the network is back, so a finished run is not lost.
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		// An absent imei is saved as an empty string.
		String dimei = userInfo.getString("imei", "");
		
		AVObject aObject = new AVObject("RunningRecord");
		aObject.put("imei", dimei);
		aObject.put("begin_time", begin_time);
		aObject.put("duration", runDuration);
		// The track is stored already trimmed of its trailing ';', so a history reload parses it
		// the same way as here.
		aObject.put("track", ""+runTrack);
		aObject.put("distance", runDistance);
		aObject.put("calorie", userInfo.getInt("weight", 65) * runDistance / 1000 * 1.036);
		aObject.put("average_speed", (runDistance / runDuration ) * 3.6);
		aObject.saveEventually(new SaveCallback(){

			@Override
			public void done(AVException arg0) {
				// Upload results are only logged.
				if(arg0!=null)
				{
					Log.i("RunDetail","aObject  上传失败,info : "+arg0.toString());
				}
				else
				{
					Log.i("RunDetail", "aObject 上传成功");
				}
			}});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// The MapView is told about each lifecycle step; the connectivity check here only shows a
		// warning.
		rundetail_mapview.onResume();
		Boolean isConnected = new NetworkService().isConnectedToInternet(this);
    	if(!isConnected)
    	{
    		ZMToast.info(RunDetail_Activity.this, "哇哦，网络不给力，看看有木有连网");
    	}
	}

	@Override
	protected void onDestroy() {
		
		rundetail_mapview.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		
		rundetail_mapview.onPause();
		super.onPause();
	}
	
	//UMeng
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from platform apps opened by the share panel are handed on to the share SDK.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	class ButtonListener implements View.OnClickListener
	{
		@SuppressLint("InflateParams")
		@Override
		public void onClick(View theButton) {
			
			Button theTempButton = (Button) theButton;
			
			switch(theTempButton.getId()){
			
			case R.id.back_btn:
			{
				finish();
			}break;
			
			case R.id.right_btn:
			{
				// The map is captured asynchronously, and the combined image is built only once
				// its bitmap arrives.
				rundetail_mapview.getMap().snapshot(new BaiduMap.SnapshotReadyCallback() {
					
					@Override
					public void onSnapshotReady(Bitmap bitmap) {
						
						// This is the cached image of the whole layout enabled in onCreate.
						acBitmap = acView.getDrawingCache(true);
						
						DisplayMetrics dm = Utilities.getScreen(RunDetail_Activity.this);
						int width    = dm.widthPixels;
						int height   = dm.heightPixels;
						
						// The canvas is the screen size minus the status bar; the map snapshot is
						// drawn starting below info_view plus 50 dp, and the layout image is drawn
						// afterwards at the top-left, so where the two overlap the layout image is
						// on top.
						Bitmap newbmp = Bitmap.createBitmap(width,
								height - Utilities.getStatusBarHeight(RunDetail_Activity.this),
								Bitmap.Config.ARGB_8888);
						
						Canvas cv = new Canvas(newbmp);
						View info_view = findViewById(R.id.info_view);
						cv.drawBitmap(bitmap, 0, info_view.getHeight() + Utilities.dip2px(RunDetail_Activity.this, 50), null);
						cv.drawBitmap(acBitmap, 0, 0, null);
						cv.save(Canvas.ALL_SAVE_FLAG);
						cv.restore();
						
						UMImage image = new UMImage(RunDetail_Activity.this, newbmp);
						
						// Content entries pair with the display list by index: WeChat, WeChat
						// Moments and QQ get the image alone, while Qzone and Sina get a title,
						// text, the image and a target link.
						SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
				                {
				                        SHARE_MEDIA.WEIXIN,
				                        SHARE_MEDIA.WEIXIN_CIRCLE,
				                        SHARE_MEDIA.QQ,
				                        SHARE_MEDIA.QZONE,
				                        SHARE_MEDIA.SINA
				                };
						
				        ShareContent con1 = new ShareContent();
				        con1.mMedia = image;
				        
				        ShareContent con2 = new ShareContent();
				        con2.mTitle = "我爱运动";
				        con2.mText  = "爱生活，爱运动，快来一起跑步吧！";
				        con2.mMedia = image;
				        con2.mTargetUrl = "http://app.example/115987";

						new ShareAction(RunDetail_Activity.this).setDisplayList(
				                displaylist)
				                .setContentList(
				                		con1,
				                		con1,
				                		con1,
				                		con2,
				                		con2)
				                .setListenerList(new UMShareListener() {
				                    // Each share outcome only shows a short toast.
				                    @Override
				                    public void onResult(SHARE_MEDIA platform) {
				                        Toast.makeText(RunDetail_Activity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
				                    }

				                    @Override
				                    public void onError(SHARE_MEDIA platform, Throwable t) {
				                        Toast.makeText(RunDetail_Activity.this, "分享失败哦", Toast.LENGTH_SHORT).show();
				                    }

				                    @Override
				                    public void onCancel(SHARE_MEDIA platform) {
				                        Toast.makeText(RunDetail_Activity.this, "分享取消了", Toast.LENGTH_SHORT).show();
				                    }
				                }).open();
					}
				});
			}break;
			
			default:break;
				
			}
		}
	}
	
	/**
	 * Created from the layout in onCreate and used by every later lifecycle call, the render
	 * callback and the share snapshot.
	 */
	private MapView rundetail_mapview = null;
	
	/**
	 * Set once the first zoomToSpan has run.
	 */
	boolean hasLoad = false;
	Bitmap  acBitmap;
	
	/**
	 * Holds the inflated layout so its drawing cache can be read when sharing.
	 */
	View    acView;
	
}
