/*
 * Shows the sports menu as a list and, when a network connection is available on creation, starts
 * three background jobs. The list's first row opens the running screen, and each other row opens
 * the site list for one sport type. The jobs are a version check that can download and install a
 * newer APK, a fetch of an ad-display flag, and a one-shot location fix. The flag and the location
 * are both stored in the "user_info" shared preferences. The location client must be configured by
 * InitLocation before start(), and it is stopped after the first fix and in onStop.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import com.lanlevio.sports.sport.SportsAdapter;
import widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.Common;
import utility.NetworkService;
import utility.Utilities;

@SuppressLint("InflateParams")
public class Sports_Fragment extends Fragment{
    
    private SportsAdapter adapter = null;
	/**
	 * Rows for the list adapter, each holding an "icon" drawable id and a "name" string; built
	 * once and kept across view recreation because the fragment instance keeps its fields.
	 */
	private List<Map<String, Object>> mapList = null;
	
	/**
	 * Seven icons, one per row: index 0 is the running row and index i uses
	 * Common.content_resource[i-1], so that array needs at least six entries.
	 */
	int[] icon_resource={R.drawable.main_icon6,R.drawable.main_icon0,R.drawable.main_icon1,
			R.drawable.main_icon2,R.drawable.main_icon3,R.drawable.main_icon4,R.drawable.main_icon5};
	
	/**
	 * Created in onCreate and shared by the listener callback and onStop; start() is only reached
	 * when the device is online.
	 */
	private LocationClient mLocationClient = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The listener is registered and options are set before start() below, so the first fix
		// already uses the configured mode.
		mLocationClient = new LocationClient(this.getActivity().getApplicationContext());
		MyLocationListener myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener); 
		InitLocation();
		
		Boolean isConnected = new NetworkService().isConnectedToInternet(getActivity());
		if (isConnected) {
			//更新版本信息
			checkVersion();
			mLocationClient.start();
			
			checkADShow();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root_view = inflater.inflate(R.layout.spotrs_layout, container, false);
		
		RelativeLayout titlebar_Layout = (RelativeLayout) root_view.findViewById(R.id.main_titlebar);
		TextView title_textView = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_textView.setText("运动");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_search_bg);
		right_btn.setOnClickListener(theButtonListener);
		
		ListView main_lv = (ListView) root_view.findViewById(R.id.main_lv);
		
		//处理数据
		if (mapList == null) {
			// Builds one row per icon; for i=3 the name comes from Common.content_resource[2].
			mapList = new ArrayList<Map<String, Object>>();
			for (int i=0; i<icon_resource.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("icon", icon_resource[i]);
				// Row 0 gets a fixed name instead of a content_resource entry, which is why every
				// later row reads index i-1.
				if (i == 0) {
					map.put("name", "跑步/健走");
				} else{
					map.put("name", Common.content_resource[i-1]);
				}
				
				mapList.add(map);
			}
		}
		
		adapter = new SportsAdapter(getActivity(),mapList);
		main_lv.setAdapter(adapter);
		
		//设置监听
		main_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same one-off layout as the rows: position 0 opens running, and position p
				// passes Common.content_type[p-1] to the site list.
				if (position == 0) {
					Intent aIntent = new Intent(getActivity(),Running_Activity.class);
					startActivity(aIntent);
				}else{
					// The sport type travels to SiteList_Activity through a static field, so it
					// must be assigned before startActivity.
					SiteList_Activity.site_type = Common.content_type[position - 1];
					Intent aIntent = new Intent(getActivity(), SiteList_Activity.class);
					startActivity(aIntent);
				}
				
			}
		});
		
		return root_view;
	}
	
	/**
	 * Fetches the VersionInfo record with the configured object id and compares its latest_vcode
	 * with the installed versionCode. For example, a remote value of 5 against an installed value
	 * of 4 shows the update dialog; an equal or lower value only logs.
	 */
	public void checkVersion(){
		AVQuery<AVObject> query=new AVQuery<AVObject>("VersionInfo");
	    query.getInBackground(Common.APP_versionInfo_objectID,new GetCallback<AVObject>() {
			@Override
			public void done(final AVObject theObject, AVException e) {
				// The query is asynchronous, so the fragment may already be detached when it
				// returns; getActivity() is then null and every later step needs it.
				if (getActivity() == null) {
					return;
				}
				if (e == null) {
					int vCode = theObject.getInt("latest_vcode");
					
					PackageInfo info;
					try {
						info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				    	int versionCode = info.versionCode;
				    	if (vCode>versionCode) {
				    		String vName = theObject.getString("latest_vname");
				    		String vInfo = theObject.getString("info");
				    		//提示新版本信息
				    		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();  
				    		LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View record_view = factory.inflate(R.layout.dialog_view, null);
							dialog.getWindow().setContentView(record_view);
							//标题
							TextView title_tw = (TextView) record_view.findViewById(R.id.title_tw);
							title_tw.setText("发现新版本：V"+vName);
							//内容
							TextView content_tw = (TextView) record_view.findViewById(R.id.content_tw);
							content_tw.setText(vInfo);
							
							//取消按钮
							Button cancel_btn = (Button) record_view.findViewById(R.id.cancel_btn);
							cancel_btn.setText("以后再说");
							cancel_btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							
							//确定按钮
							Button confirm_btn = (Button) record_view.findViewById(R.id.confirm_btn);
							confirm_btn.setText("现在更新");
							confirm_btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// The progress dialog is created on confirm, so the download
									// only starts after the user accepts.
									final ProgressView pv = new ProgressView(getActivity(), true);
									pv.show();
									AVFile apkFile = theObject.getAVFile("installation_package");
									apkFile.getDataInBackground(new GetDataCallback(){

										@Override
										public void done(byte[] data,AVException apke) {
											// Forcing 100 before dismissing keeps the bar complete
											// even when the last progress callback reported less.
											pv.setProgress(100);
											if (pv.isShowing) {
												pv.dismiss();
											}
											if (getActivity() == null) {
												return;
											}
											if (apke == null) {
												// Writes the downloaded bytes to Common.Main_Path
												// and then launches the installer on that same file
												// name.
												Utilities.byte2File(data, Common.Main_Path, "iLoveSports.apk");
												Utilities.installApk(getActivity(), Common.Main_Path, "iLoveSports.apk");
											} else {
												Toast.makeText(getActivity(), "下载出错", Toast.LENGTH_SHORT).show();
											}
										}
										
										
									},new ProgressCallback() {
										
										@Override
										public void done(Integer percentDone) {
											// Negative percentages are ignored so the bar never
											// moves backwards below zero.
											if (percentDone >=0) {
												pv.setProgress(percentDone);
											}
										}
									});
								}
							});
				    	} else{
				    		Log.i("checkVersion","当前已是最新版本，感谢您的支持");
				    	}
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
				} else{
					Log.i("checkVersion","错误: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Reads the AndroidDisplayAd boolean from a fixed AppManage record and saves it under the
	 * preference key "displatAD", which other code must read with that exact spelling; on failure
	 * the stored value is left as it was.
	 */
	public void checkADShow(){
		AVQuery<AVObject> query=new AVQuery<AVObject>("AppManage");
	    query.getInBackground("5745b0d279bc44005c6d14ce",new GetCallback<AVObject>() {
			@Override
			public void done(AVObject theObject, AVException e) {
				if (getActivity() == null) {
					return;
				}
				if (e == null) {
					boolean displatAD = theObject.getBoolean("AndroidDisplayAd");
					SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);userInfo.edit().putBoolean("displatAD", displatAD).commit();
				} else{
					Log.i("checkADShow","错误: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * High-accuracy mode with bd09ll coordinates and a 1000 ms scan span; GPS is only requested
	 * when the device reports it as enabled.
	 */
	private void InitLocation(){
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		if (Utilities.isGPSEnabled(getActivity())) {
			option.setOpenGps(true);
		}
		option.setNeedDeviceDirect(false);
		mLocationClient.setLocOption(option);
	}
	
	@Override
	public void onStop() {
		// Stops updates that are still pending if the fragment leaves the screen before a fix
		// arrives.
		mLocationClient.stop();
		super.onStop();
	}

	class ButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.right_btn:
				Intent aIntent = new Intent(getActivity(),SiteSearch_Activity.class);
				startActivity(aIntent);
				break;
			default:
				break;
			}
		}
	}
	
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location){
			// Stopping on the first callback turns the periodic 1000 ms scan into a single fix per
			// start().
			mLocationClient.stop();
			
			// Coordinates are saved only for a non-null location whose latitude and longitude both
			// differ from Double.MIN_VALUE; they are stored as floats, so precision is reduced.
			if (location != null && location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE) {
			  //保存地理位置
			  SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
			  userInfo.edit().putFloat("latitude", (float) location.getLatitude()).commit();
			  userInfo.edit().putFloat("longitude", (float) location.getLongitude()).commit();
			}
		}
	}
	
}
