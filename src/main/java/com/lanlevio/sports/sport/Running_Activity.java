/*
 * Shows a running/walking screen on a Baidu map that follows the device position. A 3-2-1
 * countdown starts a run. While running, each accepted location fix extends a red polyline, the
 * "lat,lng;" track string, the metre total and a calorie estimate, and a one-second Handler tick
 * advances the duration. The field runningStatus (0 stopped, 1 running, 2 paused) is shared state:
 * the control, complete and continue buttons switch it, and the location listener and the tick
 * read it to decide what to do. A finished run over 10 m is handed to RunDetail_Activity through
 * its static fields, and past totals come from an AVQuery on the RunningRecord class.
 */
package com.lanlevio.sports.sport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utility.AppInfo;
import utility.FlashLightManager;
import utility.NetworkService;
import utility.TimeService;
import utility.Utilities;

import widget.ZMToast;

public class Running_Activity extends ZMBase_Activity {

	private MapView running_mapview = null; // 地图view
	/**
	 * Set true in onCreate; the first valid fix consumes it, centering the map on that fix at zoom
	 * 17, and later recenters keep the current zoom.
	 */
	boolean needCorrect = false; // 是否需要矫正
	/**
	 * 0 becomes 1 only in the countdown's onFinish; 1 becomes 2 through control_btn; 2 returns to
	 * 1 through continue_btn or the dialog's keep-going button, and to 0 through complete_btn.
	 */
	int runningStatus = 0; // 0-停止；1-开始；2-暂停；
	/**
	 * onTick reads 3, 2, 1 in turn and decrements; onFinish resets it to 3 so the next run counts
	 * down from 3 again.
	 */
	int countDownTimerCount = 3; // 倒计时开始计数
	CountDownTimer countDownTimer; // 开始跑步的倒计时
	private LocationClient locationClient; // 定位
	private Marker selfMarker = null; // 自己位置标记
	/**
	 * While running, this holds the last accepted fix. While stopped or paused, every valid fix
	 * replaces it, so ground covered during a pause is never added to the distance.
	 */
	private LatLng lastLocation = null; // 上一次位置
	/**
	 * Counted in seconds, and advanced only by runnable while runningStatus is 1.
	 */
	long runningTimerCount = 0; // 跑步时长(s)

	Date begin_date; // 跑步开始时间
	/**
	 * Metres for the current run only, reset in onFinish; total_distance is the sum over past runs
	 * from the query plus runs completed on this screen.
	 */
	double totalDistance = 0; // 跑步总距离(m)
	/**
	 * Null until the first countdown finishes; the location listener appends to it only in status
	 * 1, which is set after it is created.
	 */
	StringBuilder runningTrack = null; // 跑步运动轨迹
	double total_distance = 0; // 跑步总里程
	int total_count = 0; // 跑步总次数

	private ImageView num_imgv; // 开始跑步 倒数展示 图片
	private TextView title1_tv; // 第一行 左侧 文本
	private TextView title2_tv; // 第二行 左侧 文本
	private TextView content1_tv; // 第一行 中间 文本
	private TextView content2_tv; // 第二行 中间 文本
	private TextView content3_tv; // 第三行 左边 文本
	private TextView content4_tv; // 第三行 右边 文本
	private Button control_btn;  // 开始跑步 button
	private View control_view; //  停止跑步时 从底部弹出的view
	
	FlashLightManager manager; // 手电
	Button flashlight_btn; 
	boolean isLightOn = false;  // 手电筒 状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_layout);
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.running_titlebar);
		TextView title_tv = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tv.setText("跑步/健走");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_record_bg);
		right_btn.setOnClickListener(theButtonListener);
		
		// Only gates the records query below; nothing re-runs the query if the device comes online
		// later.
		Boolean isConnected = new NetworkService().isConnectedToInternet(this); // 判断网络是否连接
		
		locationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		locationClient.registerLocationListener(new MyLocationListener()); // 注册监听函数
		InitLocation(); // 设置定位参数
		locationClient.start(); // 开启定位
		needCorrect = true; // 地图第一次出现需矫正到GPS位置

		running_mapview = (MapView) findViewById(R.id.running_mapview);
		running_mapview.showZoomControls(false);  // 隐藏放大缩小图标
		
		title1_tv = (TextView) findViewById(R.id.title1_tv); 
		content1_tv = (TextView) findViewById(R.id.content1_tv); 
		title2_tv = (TextView) findViewById(R.id.title2_tv); 
		content2_tv = (TextView) findViewById(R.id.content2_tv); 
		content3_tv = (TextView) findViewById(R.id.content3_tv); 
		content4_tv = (TextView) findViewById(R.id.content4_tv); 
		// Before any run, the third row shows GPS state; onFinish replaces it with speed and
		// calories.
		if (Utilities.isGPSEnabled(this)) { // gps是否开启
			content3_tv.setText("GPS：开");
		} else {
			content3_tv.setText("GPS：关");
		}
		content4_tv.setText("");
		
		if (isConnected) {
			getRunningRecords();  // 计算跑步总次数/总里程
		}
		
		// 开始跑步控件
		num_imgv = (ImageView) findViewById(R.id.num_imgv);
		control_view = findViewById(R.id.control_view);
		control_btn = (Button) findViewById(R.id.control_btn);
		control_btn.setOnClickListener(new View.OnClickListener() { // 开始跑步、结束跑步 点击监听
			public void onClick(View arg0) {
				if (runningStatus == 0) { // 点击开始跑步
					// Re-enabled only in onFinish, so a second tap during the 3.4 s countdown
					// cannot start another timer.
					control_btn.setClickable(false); // 防止多次点击，使button变为不可点击
					// With 3400 ms and a 1000 ms interval, ticks come at about 3400, 2400 and 1400
					// ms left, showing 3, 2 and 1. The remaining 400 ms is shorter than the
					// interval, so no fourth tick fires before onFinish.
					countDownTimer = new CountDownTimer(3400, 1000) { // 3-2-1-开始 倒计时开始
						public void onTick(long arg0) {
							if (countDownTimerCount == 3) {
								playAudio(R.raw.num_3); // 播放音频-"3"
								showNumber(R.mipmap.num_3); // 显示图片-"3"
							} else if (countDownTimerCount == 2) {
								playAudio(R.raw.num_2);
								showNumber(R.mipmap.num_2);
							} else if (countDownTimerCount == 1) {
								playAudio(R.raw.num_1);
								showNumber(R.mipmap.num_1);
							}
							countDownTimerCount--;
						}
			
						public void onFinish() { // 倒计时结束，开始跑步
							num_imgv.setVisibility(View.GONE); // 隐藏动画图片
							playAudio(R.raw.sport_start); // 播放音频-"开始"
							countDownTimerCount = 3; // 重置倒计时为3s
							begin_date = new Date(); // 跑步开始时间
							runningTimerCount = 0; // 重置跑步时长（s）
							totalDistance = 0; // 重置跑步总距离（m）
							runningTrack = new StringBuilder(""); // 重置跑步运动轨迹
							// Seeding the track with the position known before the start also
							// means the first fix after the start is measured from this point, not
							// taken as a zero-length first point.
							if (lastLocation != null) { 
								runningTrack.append(lastLocation.latitude+","+lastLocation.longitude+";");
							}
							runningStatus = 1;  // 运动状态-开始
							control_btn.setText("结束跑步");
							control_btn.setClickable(true);  // 重新激活按钮
							title1_tv.setText("时长");
							content1_tv.setText("00:00:00");
							title2_tv.setText("距离");
							content2_tv.setText("0.00 km");
							content3_tv.setText("速度：0.00 km/h");
							content4_tv.setText("卡路里：0 kcal");
							// The first tick lands after 1 s, and runnable then reposts itself for
							// as long as the status stays 1.
							handler.postDelayed(runnable, 1000); // 开始计时
							if (!Utilities.isGPSEnabled(Running_Activity.this)) { // gps是否开启
								Toast.makeText(Running_Activity.this, "打开GPS，轨迹更精确哦", Toast.LENGTH_SHORT).show();
							}
						}
					}.start();

				} else if (runningStatus == 1) { // 结束跑步，弹出停止、继续运行选项
					// Swaps the button for the stop/continue panel; in status 2, runnable stops
					// reposting and location fixes only move the marker.
					control_btn.setVisibility(View.INVISIBLE);
					control_view.setVisibility(View.VISIBLE);
					runningStatus = 2;
					// The pending tick is dropped here, so a quick continue cannot leave it running
					// beside the one continue posts.
					handler.removeCallbacks(runnable);
					playAudio(R.raw.sport_pause); // 播放音频-"暂停跑步"
				}
			}
		});
		
		Button complete_btn = (Button) findViewById(R.id.complete_btn); // 停止按钮
		complete_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			public void onClick(View arg0) {
				if (runningStatus == 2) { // 正暂停的跑步
					// Runs of 10 m or less go to the confirmation dialog instead, so a 9.5 m run
					// is never passed to RunDetail_Activity.
					if (totalDistance > 10) { // 只记录跑步距离大于10m的记录
						runningStatus = 0;
						control_btn.setText("开始跑步");
						control_btn.setVisibility(View.VISIBLE);
						control_view.setVisibility(View.INVISIBLE);
						// The totals are updated locally from the finished run rather than by
						// re-running getRunningRecords.
						total_count += 1;
						total_distance += totalDistance; 
						title1_tv.setText("总次数");
						content1_tv.setText(total_count+"");
						title2_tv.setText("总里程");
						content2_tv.setText(Utilities.distanceDouble2String(total_distance));
						if (Utilities.isGPSEnabled(Running_Activity.this)) {
							content3_tv.setText("GPS：开");
						} else {
							content3_tv.setText("GPS：关");
						}
						content4_tv.setText("");
						// Run data goes to RunDetail_Activity through its static fields rather
						// than Intent extras, so they are assigned before startActivity.
						RunDetail_Activity.come_from = 2;  // 来自running界面
						RunDetail_Activity.begin_time = begin_date; // 跑步开始时间
						RunDetail_Activity.runDuration = runningTimerCount; // 跑步运动时长
						RunDetail_Activity.runDistance = totalDistance; // 跑步总里程
						RunDetail_Activity.runTrack = runningTrack+""; // 跑步运动轨迹
						Intent aIntent = new Intent(Running_Activity.this,  RunDetail_Activity.class);
						startActivity(aIntent);
						// Clearing the map removes the marker and all track polylines. selfMarker
						// is nulled so the next fix adds a new marker instead of moving the
						// removed one.
						running_mapview.getMap().clear(); // 清除地图上的标记点
						selfMarker = null;
					} else { // 跑步距离不足10m时弹出对话框
				        final AlertDialog dialog = new AlertDialog.Builder(Running_Activity.this).show();
				        LayoutInflater inflater = (LayoutInflater) Running_Activity.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				        View record_view = inflater.inflate(R.layout.dialog_view, null);
				        dialog.getWindow().setContentView(record_view); 
				        TextView title_tw = (TextView) record_view.findViewById(R.id.title_tw);
				        title_tw.setText("真的要结束吗");
				        TextView content_tw = (TextView) record_view.findViewById(R.id.content_tw);
				        content_tw.setText("还没跑几步了，这就停啦？");
				        Button cancel_btn = (Button) record_view.findViewById(R.id.cancel_btn);
				        cancel_btn.setText("继续运动");
				        cancel_btn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								// Keeps the run: the same steps as continue_btn, restoring status
								// 1 and restarting the tick.
								control_btn.setVisibility(View.VISIBLE);
								control_view.setVisibility(View.INVISIBLE);
								runningStatus = 1;
								playAudio(R.raw.sport_continue);
								handler.postDelayed(runnable, 1000); // 开始计时
							}
						});
				        Button confirm_btn = (Button) record_view.findViewById(R.id.confirm_btn);
				        confirm_btn.setText("结束运动");
				        confirm_btn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								// Ends the run without recording it: total_count and
								// total_distance stay as they were, and the current run's distance
								// and track are left to be reset by the next onFinish.
								runningStatus = 0;
								control_btn.setText("开始跑步");
								control_btn.setVisibility(View.VISIBLE);
								control_view.setVisibility(View.INVISIBLE);
								title1_tv.setText("总次数");
								content1_tv.setText(total_count+"");
								title2_tv.setText("总里程");
								content2_tv.setText(Utilities.distanceDouble2String(total_distance));
								if (Utilities.isGPSEnabled(Running_Activity.this)) {
									content3_tv.setText("GPS：开");
								} else {
									content3_tv.setText("GPS：关");
								}
								content4_tv.setText("");
								running_mapview.getMap().clear(); // 清除地图上的标记点
								selfMarker = null;
							}
						});
				        
					}
				}
			}
		});
		
		Button continue_btn = (Button) findViewById(R.id.continue_btn); // 继续按钮
		continue_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (runningStatus == 2) { // 正暂停的跑步
					control_btn.setVisibility(View.VISIBLE);
					control_view.setVisibility(View.INVISIBLE);
					runningStatus = 1;
					playAudio(R.raw.sport_continue); // 播放音频-"继续跑步"
					handler.postDelayed(runnable, 1000); // 开始计时
				}
			}
		});
		
		// 手电筒
		flashlight_btn = (Button) findViewById(R.id.flashlight_btn);
		manager = new FlashLightManager(this);
		manager.init();
		// The button is made visible here only when the manager reports flash support.
		if (manager.isSupportFlash()) {
			flashlight_btn.setVisibility(View.VISIBLE);
		}
		flashlight_btn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
				if (!isLightOn) { // 打开手电筒
				    isLightOn = true;
				    manager.turnOnLight();
				    flashlight_btn.setBackgroundResource(R.mipmap.light_on);
				} else { // 关闭手电筒
					isLightOn = false;
					manager.turnOffLight();
				    flashlight_btn.setBackgroundResource(R.mipmap.light_off);
				}
		    }
	    });
		 
	}
	
	// 计算跑步总次数/总里程---------------------------------------------------------------------
	 void getRunningRecords() {
		 // The same "user_info" preferences also hold the last map position and the weight used
		 // for calories.
		 SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		 String dimei = sp.getString("imei", "");
		 // With no stored id, the user gets a toast and a READ_PHONE_STATE request with code 101;
		 // onRequestPermissionsResult then stores an id and calls this method again.
		 if (dimei.length()>0) {
			 AVQuery<AVObject> query = new AVQuery<AVObject>("RunningRecord");//查询RunningRecord表
			 query.whereEqualTo("imei", dimei);//限定一下条件
			 // Totals therefore cover at most 1000 records.
			 query.setLimit(1000); // 最多查询1000条
			 query.findInBackground(new FindCallback<AVObject>() {//查询并处理返回结果
				  @Override
				  public void done(List<AVObject> avObjects, AVException e) {
					  if (e == null) { //返回结果正确
						  // The count is replaced by the list size, but each distance is added
						  // onto whatever total_distance already holds.
						  total_count = avObjects.size();
			    		  if (avObjects.size() > 0) {
							  for (int i = 0; i < avObjects.size(); i++) {
								double distance = avObjects.get(i).getDouble("distance");
								total_distance += distance;
							  }
			    		  }
					  } else {
						  //某种情况下，发生异常，输出"RunningRecord查询出错" 
						  Log.i("RunningRecord", "RunningRecord查询出错 : "+e.getMessage());
						  // On a query error, both totals are zeroed and still written to the
						  // labels below.
						  total_count = 0;
						  total_distance = 0;
					  }
					  // These labels show the totals only while title1/title2 read as totals. The
					  // callback writes them whenever it returns, even if a run has already put
					  // its duration and distance there.
					  content1_tv.setText(total_count+"");
					  content2_tv.setText(Utilities.distanceDouble2String(total_distance));
				 }
			 });
		 } else {
			 Toast.makeText(Running_Activity.this, "未识别手机，请开启手机识别码权限", Toast.LENGTH_LONG).show();
			 ActivityCompat.requestPermissions(Running_Activity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 101); // 获取手机识别码
          }
	}
	 
	 @Override
	 public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	     super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		 // Code 101 matches the request made in getRunningRecords. A result with any other request
		 // code is handled as a flashlight result, turning the light on when granted and off when
		 // denied.
		 if (requestCode == 101) { // 获取手机识别码
			 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许权限调用的方法
		         SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
				 // commit() writes synchronously, so the getRunningRecords call right after reads
				 // the new id.
				 sp.edit().putString("imei", AppInfo.getDeviceId()).commit();
				 getRunningRecords();
	         } 
		 } else {
			 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许权限调用的方法
				 isLightOn = true;
				 manager.turnOnLight();
				 flashlight_btn.setBackgroundResource(R.mipmap.light_on);
			 } else { // 拒绝权限
				isLightOn = false;
				manager.turnOffLight();
				flashlight_btn.setBackgroundResource(R.mipmap.light_off);
			 } 
		 }
	 }
	 
	// 功能函数-----------------------------------------------------------------------    
    // virtual method for button-listening-------------------------------------- 
    class ButtonListener implements View.OnClickListener{ 
      @Override
      public void onClick(View v) {
        // The cast holds because this listener is attached only to back_btn and right_btn.
        Button btn = (Button) v; 
        switch (btn.getId()) {
        case R.id.back_btn: 
        	// While running, the first tap only warns and a second tap within 2 s finishes.
        	// exitTime is shared with onKeyDown, so a title-bar tap and a hardware Back press also
        	// count as a pair.
        	if (runningStatus == 1) {
        		if ((System.currentTimeMillis() - exitTime) > 2000) { // 时间间隔大于2s
                    ZMToast.info(Running_Activity.this, "再点一次就退出跑步了");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
			} else {
				finish();
			}
        	break;
        case R.id.right_btn:
            Intent aIntent = new Intent(Running_Activity.this,
                   RunRecords_Activity.class);
            startActivity(aIntent);
        	break;
        }  
      }
     }
	
	/**
	 * 设置定位参数，包括定位模式（高精度定位模式、低功耗定位模式和仅用设备定位模式），返回坐标类型，是否打开GPS等。
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		// bd09ll results are in the same coordinate type as the map, and DistanceUtil compares
		// them directly; the 3000 ms scan span makes fixes arrive about every 3 s.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
		option.setOpenGps(true); // 打开GPS
		option.setNeedDeviceDirect(false);// 不需要设备方向
		locationClient.setLocOption(option);
	}

	/**
	 * 实现定位回调监听类
	 */
	private class MyLocationListener extends BDAbstractLocationListener {

		/**
		 * 定位请求回调函数
		 * @param location 定位结果
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix whose latitude or longitude equals Double.MIN_VALUE is ignored entirely: no
			// map move, marker or distance change.
			if (null != location && location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE) //Receive Location
			{
				LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude()); // 纬度、经度
				
				// If the projection is null, p stays at (0,0); since 0 < 20, the check below
				// recenters the map.
				Point p = new Point(0, 0);
				Projection cProjection = running_mapview.getMap().getProjection();
				if (cProjection != null) { // 屏幕上的坐标位置
					p = cProjection.toScreenLocation(currentLocation);
				}
				int screenWidth = Utilities.getScreen(Running_Activity.this).widthPixels;
				int screenHeight = Utilities.getScreen(Running_Activity.this).heightPixels;
				
				// The map recenters on the first fix or when the point falls within the margins
				// near the screen edges. On a 1080x1920 screen, y = 1800 exceeds 1920-130 = 1790
				// and triggers a recenter, while (540, 900) does not.
				if (needCorrect || p.x<20 || p.x>(screenWidth-20) || p.y<210 || p.y>(screenHeight-130)) {
					MapStatus mMapStatus = null;  
					if (needCorrect) {
						needCorrect = false;
						//定义地图状态，当前位置
						mMapStatus = new MapStatus.Builder().target(currentLocation).zoom(17).build();  
					} else {
						mMapStatus = new MapStatus.Builder().target(currentLocation).build();   
					}  
					//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化  
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  
					//改变地图状态  
					running_mapview.getMap().setMapStatus(mMapStatusUpdate);
					// The position is saved only when the map recenters, not on every fix.
					SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
					sp.edit().putFloat("latitude", (float) location.getLatitude()).apply(); // 记录纬度和经度
					sp.edit().putFloat("longitude", (float) location.getLongitude()).commit();
				}
				
				if (runningStatus == 1) { // 跑步中
					// With no earlier point, the distance is 0, so the first accepted fix adds
					// nothing to totalDistance.
					double distance = lastLocation == null ? 0 : DistanceUtil.getDistance(lastLocation, currentLocation); // 两个点之间的距离
					// A fix is accepted when there is no point yet (a run started before any fix;
					// it begins the track at 0 m), when the step from the last accepted point is
					// over 3 m and under 800 m, or when the reported speed is above 3. Speed alone
					// accepts a step of any length, and that step is still added to totalDistance.
					// For example, a 2 m jitter at speed 0 is dropped, while a 5 m step is kept.
					if (lastLocation == null || (distance>3 && 800>distance) || (location.getSpeed() > 3)) {
						
						// The marker is created lazily, including after the map has been cleared
						// at the end of a run.
						if (selfMarker == null) { // 创建标记
				            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.marker_self);  
				    		OverlayOptions option = new MarkerOptions()  
				    			.position(currentLocation)  
				    		    .icon(bitmap)
				    			.anchor(0.5f, 0.5f); 
				            selfMarker = (Marker) (running_mapview.getMap().addOverlay(option));
						} else { // 移动标记
							selfMarker.setPosition(currentLocation);
						}
						
						// Each accepted fix adds its own two-point polyline overlay; these build
						// up until the map is cleared.
						if (lastLocation != null) { // 画轨迹
							List<LatLng> points = new ArrayList<LatLng>();
							points.add(lastLocation);
							points.add(currentLocation);
							//构建用户绘制折线对象PolylineOptions
							OverlayOptions ooPolyline = new PolylineOptions().width(10)
									.color(0xAAFF0000).points(points);
							//添加在地图中
							running_mapview.getMap().addOverlay(ooPolyline);
						}
						
						// The track gets every accepted fix, including the first one when
						// lastLocation was null.
						runningTrack.append(location.getLatitude()+","+location.getLongitude()+";");
						totalDistance += distance;
	    				// DecimalFormat's default half-even rounding applies, so 1234.5 m shows as
	    				// "1.23 km".
	    				DecimalFormat df =new DecimalFormat(); // 格式化
	    				String style = "0.00 km"; 
	    				df.applyPattern(style);
	    				content2_tv.setText(df.format(totalDistance/1000));
	    				style = "0 kcal"; 
	    				df.applyPattern(style);
						SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
	    				// Calories are weight × km × 1.036, with weight defaulting to 65. For
	    				// example, 65 × 5 km × 1.036 = 336.7, which shows as "337 kcal".
	    				content4_tv.setText("卡路里："+df.format(sp.getInt("weight", 65)*totalDistance/1000*1.036));
	    				
						// Only accepted fixes move the base point, so small rejected jitters are
						// measured against the same point until one step exceeds 3 m.
						lastLocation = currentLocation;
					}
					
					// 速度
					if (location.getSpeed() > 0) {
	    				DecimalFormat df =new DecimalFormat(); // 格式化
	    				String style = "0.00 km/h"; 
	    				df.applyPattern(style);
						content3_tv.setText("速度："+df.format(location.getSpeed()));
					} else {
						content3_tv.setText("速度：0.00 km/h");
					}
					
						
				} else {
					// When stopped or paused, the marker just follows the fix and lastLocation is
					// replaced, with nothing added to the track or distance.
					if (selfMarker == null) { // 创建标记
			            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.marker_self);  
			    		OverlayOptions option = new MarkerOptions()  
			    			.position(currentLocation)  
			    		    .icon(bitmap)
			    			.anchor(0.5f, 0.5f); 
						selfMarker = (Marker) (running_mapview.getMap().addOverlay(option));
					} else { // 移动标记
						selfMarker.setPosition(currentLocation);
					}
					lastLocation = currentLocation;
				}
			}
		}

		/**
		 * 诊断回调
		 * @param locType  回调类型
		 * @param diagnosticType 诊断类型
		 * @param diagnosticMessage 诊断消息
		 */
		public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
			// All nine types are logged, but only types 1, 4, 5 and 7 also show a toast; any other
			// type is ignored.
			if (diagnosticType == 1) {
				ZMToast.info(getApplication(), "建议打开GPS");
				Log.i("--> Loc Diagnostic","-----> 建议打开GPS");

			} else if (diagnosticType == 2) {
				Log.i("--> Loc Diagnostic","-----> 建议打开wifi，不必连接，这样有助于提高网络定位精度！");

			} else if (diagnosticType == 3) {
				Log.i("--> Loc Diagnostic","-----> 网络异常造成定位失败，建议用户确认网络状态是否异常！");

			} else if (diagnosticType == 4) {
				ZMToast.info(getApplication(), "定位权限受限，请授予APP定位权限");
				Log.i("--> Loc Diagnostic","-----> 定位权限受限，建议提示用户授予APP定位权限！");

			} else if (diagnosticType == 5) {
				ZMToast.info(getApplication(), "请打开手机设置里的定位开关");
				Log.i("--> Loc Diagnostic","-----> 无法获取有效定位依据，建议用户打开手机设置里的定位开关后重试！");

			} else if (diagnosticType == 6) {
				Log.i("--> Loc Diagnostic","-----> 无法获取任何定位依据，建议用户打开wifi或者插入sim卡重试！");

			} else if (diagnosticType == 7) {
				ZMToast.info(getApplication(), "请关闭飞行模式");
				Log.i("--> Loc Diagnostic","-----> 手机飞行模式造成定位失败，建议用户关闭飞行模式后再重试定位！");

			} else if (diagnosticType == 8) {
				Log.i("--> Loc Diagnostic","-----> 百度定位服务端定位失败");

			} else if (diagnosticType == 9) {
				Log.i("--> Loc Diagnostic","-----> 无法获取有效定位依据，但无法确定具体原因");

			}
		}

	}
	
	// 播放音频
    private void playAudio(int resid) {
        try {
	    	// Each call creates its own player, which frees itself in the completion listener, so
	    	// sounds started close together each play and are released on their own.
	    	MediaPlayer mp = MediaPlayer.create(Running_Activity.this, resid);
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
	    } catch (IllegalStateException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } 
	}
    
    // 显示图片
    private void showNumber(int backgroundResid){
		num_imgv.setBackgroundResource(backgroundResid);
		num_imgv.setVisibility(View.VISIBLE);
		// The image scales from 0.6 to 1.5 in width and 0.6 to 1.6 in height around its centre
		// over 1 s.
		AnimationSet animationSet = new AnimationSet(true);
		//创建缩放动画，后四个参数是控制缩放中心位置，以自身宽高的比例为坐标轴
		ScaleAnimation an = new ScaleAnimation(0.6f, 1.5f, 0.6f, 1.6f, Animation.RELATIVE_TO_SELF, 
		    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		an.setDuration(1000);  //设置动画的持续时间
		animationSet.addAnimation(an);
		num_imgv.startAnimation(animationSet);
		//1s后隐藏图片；上一个数字的隐藏先撤下，免得它把这个数字藏掉
		numberHandler.removeCallbacksAndMessages(null);
		// The image is hidden at 1001 ms, just after the 1000 ms animation ends.
		numberHandler.postDelayed(new Runnable(){
			public void run() {
				num_imgv.setVisibility(View.GONE);
			}
		}, 1001);
	}

	// 主线程Handler，用于计时
	Handler handler = new Handler();
	// 主线程Handler，用于隐藏倒数数字
	Handler numberHandler = new Handler();
		 
	// 每秒更新一次跑步时长
	Runnable runnable = new Runnable(){
		public void run(){ 
			// When the status is not 1, it does not repost, which ends the chain. Continuing a run
			// posts a new one.
			if (runningStatus == 1) {
				runningTimerCount++;
				content1_tv.setText(new TimeService().durationFromTimeinterval(runningTimerCount));
				handler.postDelayed(this, 1000);//设置延迟时间，此处是1秒
			}
		} 
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		running_mapview.onResume();
		// Only warns; a missed records query is not retried here.
		Boolean isConnected = new NetworkService().isConnectedToInternet(this); // 判断网络是否连接
		if (!isConnected) {
	        ZMToast.info(Running_Activity.this, "网络不给力哦");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The client is restarted only if onStop stopped it, which happens when no run was active.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}
	
	@Override
	public void onStop() {
		// During an active run, location updates keep arriving in the background so the track and
		// distance continue; stopped or paused screens release them.
		if (runningStatus != 1) { // 非跑步中
			locationClient.stop();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// The location client, map, light, tick and countdown are all released with the screen.
		locationClient.stop();
		running_mapview.onDestroy();
		manager.turnOffLight();
		// The clock and a countdown still running stop with the screen.
		handler.removeCallbacks(runnable);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		running_mapview.onPause();
		super.onPause();
	}


	 /**
	  * The time of the last warning tap, shared by the title-bar back button and hardware Back for
	  * the 2 s double-press rule.
	  */
	 private long exitTime = 0; // 退出时间
	 
		// 实现手机物理按钮监听-----------------------------------------------
		@Override   
	    public boolean onKeyDown(int keyCode, KeyEvent event) {   
		   // A repeat count of 0 ignores auto-repeat from a held key. Back is always reported as
		   // handled; every other key, volume included, goes on to the default handling.
		   if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {  
		       // Same rule as the title-bar back button: exit needs two presses within 2 s only
		       // while a run is active.
		       if (runningStatus == 1) {
				   if ((System.currentTimeMillis() - exitTime) > 2000) { // 时间间隔大于2s
		                ZMToast.info(this, "再点一次就退出跑步了");
		                exitTime = System.currentTimeMillis();
		           } else {
		        	   finish();
		           }
			   } else {
				   finish();
			   }
		   }
		   return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}  
		 
}
