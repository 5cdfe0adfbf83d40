/*
 * Drives a run-tracking screen with a map, a 3-2-1 countdown, a per-second clock, and location
 * fixes that build a track, a distance, a speed and a calorie figure. runningStatus holds the
 * screen state, shared by the click handlers, the clock Runnable and the location listener: 0 is
 * idle, 1 is running and 2 is paused. When idle, the four text rows show the stored run count and
 * total distance, which are loaded from the cloud store. Finishing a run hands its results to
 * RunDetail_Activity through that class's static fields before starting it. A torch toggle uses
 * the camera flash only when a probe at creation finds flash modes.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import widget.ZMToast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utility.NetworkService;
import utility.TimeService;
import utility.Utilities;

public class Running_Activity extends ZMBase_Activity {
	
	private LocationClient locationClient ;
	private MapView running_mapview = null;
	/**
	 * Set once in onCreate, so the first accepted fix centres the map at zoom 17; the listener
	 * clears it after that first use.
	 */
	boolean needCorrect = false;
	/**
	 * 0 idle, 1 running, 2 paused; every button handler and the location listener branch on this
	 * value.
	 */
	int runningStatus = 0;
	/**
	 * Chooses which digit each countdown tick shows; onFinish puts it back to 3 so the next start
	 * counts from 3 again.
	 */
	int countDownTimerCount = 3;
	CountDownTimer certainCountDownTimer;
	private ImageView num_imgv;
	private Marker selfMarker = null;
	/**
	 * Last fix that passed the distance filter; steps and polyline segments are measured from
	 * here, and null means the next fix starts a fresh segment at 0 m.
	 */
	private LatLng lastLocation = null;
	private LatLng currentLocation = null;
	private View mcontrol_view;
	private Button control_btn,complete_btn,continue_btn;
	Button flashlight_btn;
	
	private TextView title1_tv,content1_tv;
	private TextView title2_tv,content2_tv;
	private TextView content3_tv;
	private TextView content4_tv;
	
	/**
	 * Seconds of running, counted by the clock Runnable; time spent paused is not counted.
	 */
	long runningTimerCount = 0;
	/**
	 * Metres in the current run, summed from accepted fixes while running.
	 */
	double totalDistance = 0;
	/**
	 * Track of the current run as "lat,lon;" pairs, one pair per accepted fix while running.
	 */
	StringBuilder runningTrack = null;
	Date begin_date;
	
	/**
	 * All-time totals shown while idle: distance in metres and number of runs, loaded by the query
	 * in onCreate and raised when a run of more than 10 m finishes.
	 */
	double total_distance = 0;
	int total_count = 0;
	
	private MediaPlayer mp;
	/**
	 * Time of the last back press while running, so a second press within 2000 ms quits.
	 */
	private long exitTime=0;   
	
	Camera camera;
	boolean isLightOn = false;
	/**
	 * Cleared when the camera probe in onCreate throws; closeFlashLight then does nothing.
	 */
	boolean cameraAvliable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_layout);
		
		RelativeLayout titlebar_Layout = (RelativeLayout)findViewById(R.id.running_titlebar);
		TextView titleTV = (TextView)titlebar_Layout.findViewById(R.id.title_tw);
		titleTV.setText("跑步/健走");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button)titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button)titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_record_bg);
		right_btn.setOnClickListener(theButtonListener);
    	// The network check decides two things: whether location updates start now, and whether
    	// the stored totals are queried.
    	NetworkService aService = new NetworkService();
    	Boolean isConnected = aService.isConnectedToInternet(this);
    	
    	locationClient = new LocationClient(getApplicationContext());
    	
    	MyLocationListener myLocationListener = new MyLocationListener();
    	//注册监听函数
    	
    	locationClient.registerLocationListener( myLocationListener );	
    	// Options must be set before start() so the first request already uses them.
    	InitLocation();
    	
    	if(isConnected ){
    		locationClient.start();
    	}
    	
    	needCorrect = true;
    	
		running_mapview = (MapView)findViewById(R.id.running_mapview);
		running_mapview.showZoomControls(false);
		
		title1_tv = (TextView)findViewById(R.id.title1_tv);
		content1_tv = (TextView)findViewById(R.id.content1_tv);
		title2_tv = (TextView)findViewById(R.id.title2_tv);
		content2_tv = (TextView)findViewById(R.id.content2_tv);
		content3_tv = (TextView)findViewById(R.id.content3_tv);
		content4_tv = (TextView)findViewById(R.id.content4_tv);
		
		if(Utilities.isGPSEnabled(Running_Activity.this) ){
			content3_tv.setText("GPS：开");
		}else{
			content3_tv.setText("GPS：关");
		}
		content4_tv.setText("");
		
		if(isConnected){
	    	SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
	    	String dimei = userInfo.getString("imei", "");
	    	
	    	if(dimei.length() > 0){
	    		// Sums the distance of up to 1000 RunningRecord rows for this device's imei; on
	    		// error both totals go back to 0. The callback writes the idle rows, so if the
	    		// query ends during a run it overwrites the clock and distance rows until the next
	    		// update.
	    		AVQuery<AVObject> aQuery = new AVQuery<AVObject>("RunningRecord");
	    		aQuery.whereEqualTo("imei", dimei);
	    		aQuery.setLimit(1000);
	    		aQuery.findInBackground(new FindCallback<AVObject>() {
	                 public void done(List<AVObject> avObjects, AVException e) {
	                     if (e == null) {
	                    	total_count = avObjects.size();
	                     	if(avObjects.size() > 0){
	                    		for(int i = 0; i < avObjects.size(); i++){
	                    			double oneDistance = avObjects.get(i).getDouble("distance");
	                    			total_distance += oneDistance;
	                    		}
	                    	}
	                     } else {
	                    	 Log.i("Run查询失败", "查询错误: " + e.getMessage());
	                    	 total_count = 0;
			                 total_distance = 0;
	                     }
	                     
	                     content1_tv.setText(""+total_count);
	             		 content2_tv.setText(Utilities.distanceDouble2String(total_distance));
	                 }
	    		});
	    	}
    	}
		
		num_imgv = (ImageView)findViewById(R.id.num_imgv);
		mcontrol_view = this.findViewById(R.id.control_view);
		control_btn = (Button)findViewById(R.id.control_btn);
		control_btn.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// From idle, a 3400 ms timer with 1000 ms ticks plays and shows 3, 2 and 1; any
				// later tick finds no matching branch and only lowers the count. onFinish resets
				// the run fields and switches to running.
				if(runningStatus == 0){
					// The button stays unclickable until onFinish, so a second tap cannot start a
					// second countdown.
					control_btn.setClickable(false);
					certainCountDownTimer = new CountDownTimer(3400,1000) {
			            public void onTick(long arg0){		   
			            	if(countDownTimerCount == 3){
		                		playAudio(R.raw.num_3);
		                		showNumber(R.drawable.num_3);
		                	}else if(countDownTimerCount == 2){
		                		playAudio(R.raw.num_2);
		                		showNumber(R.drawable.num_2);
		                	}else if(countDownTimerCount == 1){
		                		playAudio(R.raw.num_1);
		                		showNumber(R.drawable.num_1);
		                	}
			            	countDownTimerCount--;
			            }
			            public void onFinish(){
			            	num_imgv.setVisibility(View.GONE);
			            	playAudio(R.raw.sport_start);
			            	countDownTimerCount = 3;
			            	
							// The newest fix becomes the start of the track, so the first step is
							// measured from where the runner stood at the end of the countdown.
							lastLocation = currentLocation;
							
							begin_date = new Date();
							runningTimerCount = 0;
							totalDistance = 0;
							runningTrack = new StringBuilder("");
							
			            	runningStatus = 1;
			            	control_btn.setText("结束跑步");
			            	control_btn.setClickable(true);
			            	
			            	title1_tv.setText("时长");
							content1_tv.setText("00:00:00");
							title2_tv.setText("距离");
							content2_tv.setText("0.00 km");
							content3_tv.setText("速度：0.00 km/h");
							content4_tv.setText("卡路里：0 kcal");
							
							// Starts the clock; the Runnable posts itself again each second while
							// runningStatus stays 1.
							handler.postDelayed(runnable, 1000);
							
							if(!Utilities.isGPSEnabled(Running_Activity.this) ){
			    				Toast.makeText(Running_Activity.this, "打开GPS，轨迹更精确哦", Toast.LENGTH_SHORT).show();
			    			}
			            }
					};
		            certainCountDownTimer.start();
				}else if(runningStatus == 1){
					// Running to paused: the start button gives way to the complete/continue pair.
					control_btn.setVisibility(View.GONE);
	            	mcontrol_view.setVisibility(View.VISIBLE);
	            	runningStatus = 2;
	            	// The pending tick is dropped here, so a quick continue cannot leave it running
	            	// beside the one continue posts.
	            	handler.removeCallbacks(runnable);
	            	playAudio(R.raw.sport_pause);
				}
			}
		});
		complete_btn = (Button)findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(new OnClickListener(){

			@SuppressLint("InflateParams")
			public void onClick(View arg0) {
				if(runningStatus == 2){
					//  提示运动距离是否有效，并跳转到结束界面
					if(totalDistance > 10){
						runningStatus = 0;
		            	control_btn.setText("开始跑步");
		            	control_btn.setVisibility(View.VISIBLE);
		            	mcontrol_view.setVisibility(View.GONE);
		            	
		            	// The totals grow before the idle rows are redrawn, so the new run is
		            	// already included in them.
		            	total_count += 1;
			            total_distance += totalDistance;
		            	title1_tv.setText("总次数");
						content1_tv.setText(""+total_count);
						title2_tv.setText("总里程");
						content2_tv.setText(Utilities.distanceDouble2String(total_distance));
						
						if(Utilities.isGPSEnabled(Running_Activity.this) ){
							content3_tv.setText("GPS：开");
						}else{
							content3_tv.setText("GPS：关");
						}
						content4_tv.setText("");
		            	
		            	// RunDetail_Activity reads these static fields, so they must be set before
		            	// startActivity.
		            	RunDetail_Activity.come_from = 2;
						RunDetail_Activity.begin_time = begin_date;
						RunDetail_Activity.runDuration = runningTimerCount;
						RunDetail_Activity.runDistance = totalDistance;
						RunDetail_Activity.runTrack = runningTrack + "";
		        		Intent aIntent = new Intent(Running_Activity.this,RunDetail_Activity.class);
		        		Running_Activity.this.startActivity(aIntent);
		        		
		        		// Clearing the map removes the marker and polylines; selfMarker is nulled
		        		// so the next fix adds a fresh marker, and lastLocation is nulled so the
		        		// next run does not measure from an old point.
		        		running_mapview.getMap().clear();
		        		selfMarker = null;
	                	lastLocation = null;
					}else{
						final AlertDialog dialog = new AlertDialog.Builder(Running_Activity.this).show();
					    LayoutInflater inflater = (LayoutInflater) Running_Activity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
					    View record_view = inflater.inflate(R.layout.dialog_view, null);
					    dialog.getWindow().setContentView(record_view);
					    
					    TextView title_tw = (TextView)record_view.findViewById(R.id.title_tw);
					    title_tw.setText("真的要结束吗");
					    TextView content_tw = (TextView)record_view.findViewById(R.id.content_tw);
					    content_tw.setText("还没跑几步了，这就停啦？");
					    
					    Button cancel_btn = (Button)record_view.findViewById(R.id.cancel_btn);
					    cancel_btn.setText("继续运动");
					    // Continue from the dialog does what continue_btn does: back to running
					    // and restart the clock.
					    cancel_btn.setOnClickListener(new OnClickListener(){

							public void onClick(View v) {
								dialog.dismiss();
								control_btn.setVisibility(View.VISIBLE);
				            	mcontrol_view.setVisibility(View.GONE);
				            	runningStatus = 1;
				            	playAudio(R.raw.sport_continue);
				            	handler.postDelayed(runnable, 1000);
							}
					    });
					    
					    Button confirm_btn = (Button)record_view.findViewById(R.id.confirm_btn);
					    confirm_btn.setText("结束运动");
					    confirm_btn.setOnClickListener(new OnClickListener(){

							// Ending a short run goes back to idle without changing the totals and
							// without opening the detail screen.
							public void onClick(View v) {
								dialog.dismiss();
								runningStatus = 0;
				            	control_btn.setText("开始跑步");
				            	control_btn.setVisibility(View.VISIBLE);
				            	mcontrol_view.setVisibility(View.GONE);
				            	
				            	title1_tv.setText("总次数");
								content1_tv.setText(""+total_count);
								title2_tv.setText("总里程");
								content2_tv.setText(Utilities.distanceDouble2String(total_distance));
								
								if(Utilities.isGPSEnabled(Running_Activity.this) ){
									content3_tv.setText("GPS：开");
								}else{
									content3_tv.setText("GPS：关");
								}
								content4_tv.setText("");
								
								running_mapview.getMap().clear();
								selfMarker = null;
			                	lastLocation = null;
							}
					    });
					}
				}
			}
		});
		continue_btn = (Button)findViewById(R.id.continue_btn);
		continue_btn.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				if(runningStatus == 2){
					control_btn.setVisibility(View.VISIBLE);
	            	mcontrol_view.setVisibility(View.GONE);
	            	
	            	runningStatus = 1;
	            	playAudio(R.raw.sport_continue);
	            	handler.postDelayed(runnable, 1000);
				}
			}
		});
		flashlight_btn = (Button)findViewById(R.id.flashlight_btn);
		flashlight_btn.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// isLightOn flips before the camera call, so if Camera.open or setParameters
				// throws, the flag and the icon no longer match.
				if(!isLightOn){
					isLightOn = true;
					openFlashLight();
					flashlight_btn.setBackgroundResource(R.drawable.light_on);
				}else{
					isLightOn = false;
					closeFlashLight();
					flashlight_btn.setBackgroundResource(R.drawable.light_off);
				}
			}
		});
		//检测是否支持闪光灯
		try{
			// The camera is opened here only to probe for flash support and is released again at
			// once, so other apps can use it. If opening fails, closeFlashLight becomes a no-op.
			if (camera == null) {  
				camera = Camera.open();  
			}  
			
			Camera.Parameters mParameters = camera.getParameters();	  
			camera.release();
			camera = null;
			if(mParameters.getSupportedFlashModes()!= null) {
				flashlight_btn.setVisibility(View.VISIBLE);
			}else{
				Log.i("FLASH","-------------not support flash light ");
			}
		}catch(Exception e){
			//open camera error
			cameraAvliable = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the camera when none is held, sets torch mode, and starts a preview on an off-screen
	 * SurfaceTexture; the camera stays open until closeFlashLight releases it.
	 */
	void openFlashLight(){
		if (camera == null) {  
			camera = Camera.open();  
		} 
		
		Parameters param = camera.getParameters();  
		param.setFlashMode(Parameters.FLASH_MODE_TORCH);  
		camera.setParameters(param);  
		try {
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
			e.printStackTrace();
		}  
		camera.startPreview();  
	}
	/**
	 * If no camera is held, this opens one only to turn the flash off and release it; onDestroy
	 * relies on this always leaving camera null.
	 */
	void closeFlashLight(){
		if(cameraAvliable){
			if (camera == null) {  
				camera = Camera.open();  
			} 
			
			Parameters param = camera.getParameters();  
			param.setFlashMode(Parameters.FLASH_MODE_OFF);  
			camera.setParameters(param);
			camera.stopPreview();  
			camera.release();  
			camera = null;
		}
	}
	
	Handler handler = new Handler();  
	Handler numberHandler = new Handler();
	/**
	 * Ticks once a second while running: it adds one second, redraws the time, and posts itself
	 * again. Once runningStatus leaves 1, it stops reposting, so pausing also stops the clock.
	 */
	Runnable runnable = new Runnable() {  
	    @Override  
	    public void run() {  
	        // handler自带方法实现定时器  
			if(runningStatus == 1){
				runningTimerCount++;
				content1_tv.setText(new TimeService().durationFromTimeinterval(runningTimerCount));
				handler.postDelayed(this, 1000);  
			}
	    }  
	};
	
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
		// Fixes arrive about every 2.5 s, and each one may add a step to the track.
		int span = 2500;
		option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		option.setNeedDeviceDirect(false);//可选，默认false，设置是否需要设备方向结果
		locationClient.setLocOption(option);
	}

	/**
	 * A new MediaPlayer is made per sound, and the completion listener releases it when playback
	 * ends, so sounds can overlap.
	 */
	private void playAudio(int resid){
		try {
			mp = MediaPlayer.create(Running_Activity.this, resid);
        	if (mp != null) {  
                mp.stop();  
            }  
        	mp.prepare(); 
        	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        		public void onCompletion(MediaPlayer player) {
        			player.release(); // 播完即释放
        		}
        	});
        	mp.start();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
     * 显示数字
     * 
     */
    private void showNumber(int resid) {
    	num_imgv.setBackgroundResource(resid);
    	num_imgv.setVisibility(View.VISIBLE);
    	
        AnimationSet anim = new AnimationSet(true);
        // Scales from 60% up to 150% wide and 160% tall around the image centre over one second,
        // in step with the countdown ticks.
        ScaleAnimation sa = new ScaleAnimation(0.6f, 1.5f, 0.6f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f,  // 中心点缩放
        		Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(1000);
        anim.addAnimation(sa);
        num_imgv.startAnimation(anim);
        
        // 动画结束后，关闭显示数字的 ImageView；上一个数字的隐藏先撤下，免得它把这个数字藏掉
        numberHandler.removeCallbacksAndMessages(null);
        // Hides the digit 1 ms after its animation ends; for the last digit this happens at the
        // same time as onFinish hides it.
        numberHandler.postDelayed(new Runnable() {
            @Override public void run() { 
            	num_imgv.setVisibility(View.GONE);
            }
        }, 1001);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		running_mapview.onResume();  
		
		NetworkService aService = new NetworkService();
    	Boolean isConnected = aService.isConnectedToInternet(Running_Activity.this);
    	
    	if(!isConnected ){
			ZMToast.info(this,  "哇哦，网络不给力，看看有木有连网");
		}
	}
	
	@Override
    protected void onRestart() {
		super.onRestart();
		// onStop may have stopped the client when not running, so returning to the screen starts
		// it again.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}

	public void onStop() {
		// While running, location updates continue after the screen leaves view, so the track
		// keeps growing in the background.
		if(runningStatus != 1 ){
			locationClient.stop();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		locationClient.stop();
		running_mapview.onDestroy();
		closeFlashLight();
		// The clock and a countdown still running stop with the screen.
		handler.removeCallbacks(runnable);
		if(certainCountDownTimer != null){
			certainCountDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		running_mapview.onPause();
		super.onPause();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
        // Back while running needs two presses within 2000 ms; the first only shows a hint. In any
        // other state it closes at once.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0) ) {
       		if(runningStatus == 1){
       			if((System.currentTimeMillis()-exitTime) > 2000){  
		            ZMToast.info(this, "再点击一次将退出跑步");                                
		            exitTime = System.currentTimeMillis();   
		        } else {
		            Running_Activity.this.finish();
		        }  
       		}else{
       			Running_Activity.this.finish();	
       		}
        }  
        // Back is reported as handled, so the default back handling never runs; every other key,
        // volume included, goes on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes whose latitude or longitude equals Double.MIN_VALUE are skipped, as are null
			// locations.
			if (location != null && location.getLatitude() != Double.MIN_VALUE&& location.getLongitude() != Double.MIN_VALUE
					) {
				//用经纬度在内存中创建了一个标点对象，用于在地图上显示定位中心点
				currentLocation = new LatLng(location.getLatitude(),location.getLongitude());
				
		    	if(selfMarker == null){
		    		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_self);
			    	OverlayOptions option =  new MarkerOptions().position(currentLocation).icon(bitmap).anchor(0.5f,0.5f);
			    	selfMarker = (Marker)running_mapview.getMap().addOverlay(option);
		    	}else{
		    		selfMarker.setPosition(currentLocation);
		    	}
		    	
		    	// Without a projection, p stays (0,0), which is under the 20 px edge, so the map
		    	// recentres.
		    	Point p = new Point(0,0);
		    	Projection cProjection =  running_mapview.getMap().getProjection();
		    	if (cProjection != null) {
		    		p = cProjection.toScreenLocation(currentLocation);
				}
		    	int screenWidth = Utilities.getScreen(Running_Activity.this).widthPixels;
		    	int screenHeight = Utilities.getScreen(Running_Activity.this).heightPixels;
		    	// Recentres when the marker is within 20 px of the left or right edge, above y
		    	// 210, or below height minus 130. On a 1080x1920 screen, a point at (540,200)
		    	// recentres, while one at (540,900) does not. The coordinates are saved to
		    	// user_info only when a recentre happens.
		    	if(needCorrect || ( p.x < 20 || p.x > (screenWidth-20) ) || ( p.y < 210 || p.y > (screenHeight-130))){
		    		MapStatus mMapStatus;
		    		if(needCorrect){
		    			needCorrect = false;
		    			mMapStatus = new MapStatus.Builder().target(currentLocation).zoom(17).build();
		    		}else{
		    			// Later recentres leave out zoom, so the user's zoom is kept.
		    			mMapStatus = new MapStatus.Builder().target(currentLocation).build();
		    		}
					
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					running_mapview.getMap().setMapStatus(mMapStatusUpdate);
					
					SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
					userInfo.edit().putFloat("latitude", (float) location.getLatitude()).commit();
					userInfo.edit().putFloat("longitude", (float) location.getLongitude()).commit();
		    	} 
		    	
		    	// DistanceUtil gives metres between two LatLng points.
		    	double distance = lastLocation == null ? 0 : DistanceUtil.getDistance(lastLocation, currentLocation);
		    	// A step counts if there is no accepted fix yet (a run started before any fix
		    	// begins its track here, at 0 m), if it is more than 3 m and under 800 m from the
		    	// previous accepted fix, or if the reported speed exceeds 3. Anything else is
		    	// dropped and lastLocation stays put, so small jitter is measured against the older
		    	// point.
		    	if(lastLocation == null || (distance > 3 && 800 > distance)||location.getSpeed()>3){
		    		if(runningStatus == 1){
		    			if(lastLocation != null){
		    				List<LatLng> points = new ArrayList<LatLng>();
					    	points.add(lastLocation);
					    	points.add(currentLocation);
					    	
					    	// Each accepted step adds its own red two-point segment 10 px wide;
					    	// the first point of a run draws nothing because no segment exists
					    	// yet.
					    	OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
					    	running_mapview.getMap().addOverlay(ooPolyline);
		    			}
		    			
		    			// Only accepted fixes while running are added to the track and the
		    			// distance. Fixes accepted while idle or paused still move lastLocation,
		    			// so when the run resumes, the first step is measured from the last point
		    			// seen during the pause.
		    			runningTrack.append(location.getLatitude()+","+location.getLongitude()+";");
			    		totalDistance += distance;
			    		
			    		DecimalFormat df = new DecimalFormat(); 
			    		String style = "0.00 km";
			    		df.applyPattern(style);  
			    		// Metres become kilometres with the unit as a literal suffix, so 1234 m
			    		// shows as "1.23 km".
			    		content2_tv.setText(df.format(totalDistance/1000));
			    		
			    		if(location.getSpeed()>0){
			    			style = "0.00 km/h";
				    		df.applyPattern(style);  
				    		// The speed reported by the fix is formatted as it is, with only the
				    		// km/h label added.
				    		content3_tv.setText("速度："+df.format(location.getSpeed()));
			    		}else{
			    			content3_tv.setText("速度："+"0.00 km/h");
			    		}
			    		
			    		style = "0 kcal";
			    		df.applyPattern(style);  
			    		SharedPreferences userInfo = getSharedPreferences("user_info",Context.MODE_PRIVATE);
			    		int dweight = userInfo.getInt("weight", 65);	//65kg
			    		// Calories are weight in kg times kilometres times 1.036, with 65 kg if no
			    		// weight is stored; for example 65 kg over 2000 m gives 134.68, shown as
			    		// "135 kcal".
			    		content4_tv.setText("卡路里："+df.format(dweight*totalDistance/1000*1.036));
		    		}
		    		
		    		lastLocation = currentLocation;
		    	}
		    }
		}
	}
	
    /**
     * Handles the two title bar buttons. Back follows the same double-press rule as the hardware
     * back key, and the right button opens the run record list.
     */
    class ButtonListener implements  OnClickListener{
		@Override
		public void onClick(View v) {
			Button btn = (Button)v;
			switch (btn.getId()) {
				case R.id.back_btn:
					if(runningStatus == 1){
		       			if((System.currentTimeMillis()-exitTime) > 2000){  
				            ZMToast.info(Running_Activity.this, "再点击一次将退出跑步");                                
				            exitTime = System.currentTimeMillis();   
				        } else {
				        	Running_Activity.this.finish();
				        }  
		       		}else{
		       			Running_Activity.this.finish();	
		       		}
				break;
				case R.id.right_btn:
					Intent aIntent = new Intent(Running_Activity.this,RunRecordList_Activity.class);
	        		Running_Activity.this.startActivity(aIntent);
				break;
				default:
				break;
			}
		}
	}
}
