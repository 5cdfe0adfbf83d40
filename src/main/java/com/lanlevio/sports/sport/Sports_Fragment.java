/*
 * Builds the sports home screen and runs several start-up tasks. On creation it sets up location,
 * which starts once fine-location permission is held or is granted later. When online, it fetches
 * a version record and an ad-display flag from the backend. The list rows come from icon_resource:
 * the first four are fixed entries and the rest take their names from Common.content_resource. The
 * first location fix and the ad flag are saved in the "user_info" preferences, where
 * Webview_Activity reads the flag. The apkFile field keeps the package picked in the update dialog
 * through the storage-permission request.
 */
package com.lanlevio.sports.sport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lanlevio.sports.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.Common;
import utility.NetworkService;
import utility.Utilities;

import widget.ProgressView;

@SuppressLint("InflateParams")
public class Sports_Fragment extends Fragment
{	
	private SportsAdapter adapter = null;
	/**
	 * Rows are built only while this is null, so a recreated view reuses the rows this fragment
	 * instance already built.
	 */
	private List<Map<String, Object>> mapList = null;
	private LocationClient mLocationClient;
	/**
	 * Set when the user confirms the upgrade, and read again in onRequestPermissionsResult for
	 * request code 102, because the download has to wait for that grant.
	 */
	AVFile apkFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mLocationClient = new LocationClient(getActivity().getApplicationContext()); 
		// The listener is registered before any start() call, so no location result is delivered
		// without a handler.
		MyLocationListener myLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myLocationListener); 
		// Options must be applied before start(), which may run here or later in
		// onRequestPermissionsResult.
		InitLocation();
		
		// Request code 101 is what onRequestPermissionsResult checks to know it should start
		// location.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
        {
			ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 101);
        }
		else
		{
			mLocationClient.start();
		}
		
		// Both backend checks run only with a connection; without one, the "user_info" preferences
		// keep whatever values they already hold.
		NetworkService theNetworkService = new NetworkService();
		Boolean isConnected = theNetworkService.isConnectedToInternet(getActivity());
		if(isConnected)
		{
			checkVersion();
			checkADShow();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		View root_view = inflater.inflate(R.layout.spotrs_layout, container, false);
		
		//导航条定义
		RelativeLayout titlebar_Layout = (RelativeLayout) root_view.findViewById(R.id.main_titlebar);
		TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("运动");
		
		ButtonListener theButtonListener = new ButtonListener();
		
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_search_bg);
		right_btn.setOnClickListener(theButtonListener);
		
		ListView main_lv = (ListView) root_view.findViewById(R.id.main_lv);
		if(mapList == null)
		{
			mapList=new ArrayList<Map<String, Object>>();	
			Map<String, Object> map;
			// Row i takes icon_resource[i]; from i = 4 on, the name is Common.content_resource[i -
			// 4], so with 10 icons that covers content_resource[0] through [5], and
			// content_resource needs at least that many entries.
			for(int i = 0; i < icon_resource.length; i++)
			{
				map = new HashMap<String, Object>();
				map.put("icon", icon_resource[i]);
				if(i == 0)
				{
					map.put("name", "视频/直播");
				}
				else if(i == 1)
				{
					map.put("name", "新闻资讯");
				}
				else if(i == 2)
				{
					map.put("name", "跑步/健走");
				}
				else if(i == 3)
				{
					map.put("name", "平板支撑");
				}
				else
				{
					map.put("name", Common.content_resource[i - 4]);
				}
				mapList.add(map);
			}
		}
		adapter = new SportsAdapter(getActivity(),mapList);
		main_lv.setAdapter(adapter); 
		main_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Positions follow the row order built above; with 10 icons, position 4 opens
				// Sites_Activity with Common.content_type[0] and position 9 with content_type[5].
				if(position == 0)
				{
					Intent aIntent = new Intent(getActivity(), Videos_Activity.class);
					startActivity(aIntent);
				}
				else if(position == 1)
				{
					Intent aIntent = new Intent(getActivity(), News_Activity.class);
					startActivity(aIntent);
				}
				else if(position == 2)
				{
					Intent aIntent = new Intent(getActivity(), Running_Activity.class);
					startActivity(aIntent);
				}
				else if(position == 3)
				{
					Intent aIntent = new Intent(getActivity(), Plank_Activity.class);
					startActivity(aIntent);
				}
				else
				{
					// The type is passed through a static field and not the Intent, so it has to
					// be set before startActivity.
					Sites_Activity.site_type = Common.content_type[position - 4];
					Intent aIntent = new Intent(getActivity(), Sites_Activity.class);
					startActivity(aIntent);
				}
			}
		});

		return root_view;
	}
	
	//检测更新
	public void checkVersion()
	{
		// Fetches one fixed VersionInfo record and compares latest_vcode with the installed
		// versionCode. For example, 12 against 11 shows the upgrade dialog, while 11 against 11
		// shows nothing.
		AVQuery<AVObject> query = new AVQuery<AVObject>("VersionInfo");
		
		query.getInBackground("54717f10e4b016add4c46661", new GetCallback<AVObject>()
		{
			@Override
			public void done(final AVObject theObject, AVException e)
			{
				// The callback can arrive after the fragment has left its activity; without this
				// check, getActivity() would be null in the code below.
				if(getActivity() == null)
					return;
				if(e == null)
				{	
					int vCode = theObject.getInt("latest_vcode");
					PackageManager manager;        
					PackageInfo info = null;        

					manager = getActivity().getPackageManager();        
					try 
					{
					    info = manager.getPackageInfo(getActivity().getPackageName(), 0);
					    int versionCode = info.versionCode;
					    
					    if(vCode > versionCode)
						{	
							String vName = theObject.getString("latest_vname");
							String vInfo = theObject.getString("info");
							
							// The dialog is shown first and its window content is then replaced
							// with dialog_view, so the title, text and buttons all come from that
							// layout.
							final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
				    		LayoutInflater theLayoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View record_view = theLayoutInflater.inflate(R.layout.dialog_view, null);
							dialog.getWindow().setContentView(record_view);
							
							TextView title_tw = (TextView) record_view.findViewById(R.id.title_tw);
							title_tw.setText("发现新版本：V" + vName);
							
							TextView content_tw = (TextView) record_view.findViewById(R.id.content_tw);
							content_tw.setText(vInfo);
							
							Button cancel_btn = (Button)record_view.findViewById(R.id.cancel_btn);
							cancel_btn.setText("以后再说");
							cancel_btn.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									dialog.dismiss();
								}
							});
							
							Button confirm_btn = (Button)record_view.findViewById(R.id.confirm_btn);
							confirm_btn.setText("马上升级");
							confirm_btn.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									dialog.dismiss();
									
									// Kept in the field so the storage-permission callback can
									// start the same download.
									apkFile = theObject.getAVFile("installation_package");
							    	
									// From API 23 on, storage access is requested at runtime under
									// code 102; below that, the download starts at once.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
								     {
										 if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
								         {
											getActivity().requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
								         }
										 else
										 {
											downloadFile(apkFile);
										 }
								     }
									 else
								     {
										downloadFile(apkFile);
									 }
								}
							});
						}
					} 
					catch (PackageManager.NameNotFoundException e1) 
					{
					    e1.printStackTrace();
					}
				}
				else
				{
					Log.i("checkVersion", "error: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Shows a progress dialog, fetches the file bytes in the background, writes them to
	 * Common.Main_Path as iLoveSports.apk and opens the installer. On error it shows a toast.
	 */
	void downloadFile(AVFile file)
	{
		final ProgressView pv = new ProgressView(getActivity(), "努力下载中...", true);
		pv.show();
		file.getDataInBackground(new GetDataCallback()
	    {
            @Override
            public void done(byte[] data, AVException e)
            {
            	// The dialog is closed before the activity check, so it does not stay open when
            	// the fragment has already detached.
            	pv.setProgress(100);
            	if(pv.isShowing)
            		pv.dismiss();
            	if(getActivity() == null)
            		return;
            	
            	if (e == null)
            	{
            		Utilities.byte2File(data, Common.Main_Path, "iLoveSports.apk");
    				Utilities.installApk(getActivity(), Common.Main_Path, "iLoveSports.apk");
				} 
				else
				{
					Toast.makeText(getActivity(), "网络不给力哦", Toast.LENGTH_SHORT).show();
				}
            }
        }, new ProgressCallback()
        {
            // Progress updates move the dialog bar; a negative percent is ignored.
            @Override
            public void done(Integer percentDone)
            {
                // 下载进度数据，范围从0到100。
            	if(percentDone >= 0)
            		pv.setProgress(percentDone);
            }
        });
	}
	
	/**
	 * Reads AndroidDisplayAd from a fixed AppManage record and stores it as "displatAD", which
	 * Webview_Activity reads with a default of true.
	 */
	public void checkADShow()
	{
		AVQuery<AVObject> query = new AVQuery<AVObject>("AppManage");
		
		query.getInBackground("5745b0d279bc44005c6d14ce", new GetCallback<AVObject>()
		{
			@Override
			public void done(AVObject theObject, AVException e)
			{
				if(getActivity() == null)
					return;
				if(e == null)
				{	
					boolean displatAD = theObject.getBoolean("AndroidDisplayAd");
					SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
					userInfo.edit().putBoolean("displatAD", displatAD).commit();
				}
				else
				{
					Log.i("checkADShow", "error: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 实现定位回调
	 */
	private class MyLocationListener extends BDAbstractLocationListener 
	{
		/**
		 * The client is stopped at the first callback, so only one fix is stored even though the
		 * scan span is 1000 ms. Results whose latitude or longitude equals Double.MIN_VALUE are
		 * skipped, and the coordinates are stored as floats.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) 
		{
			mLocationClient.stop();
			
			if (location != null && location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE)
			{
				SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
				// Latitude and longitude go into two separate edits: the first with apply() and
				// the second with commit().
				userInfo.edit().putFloat("latitude", (float) location.getLatitude()).apply();
				userInfo.edit().putFloat("longitude", (float) location.getLongitude()).commit();
			}
		}
		
		@Override
		public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage)
		{
			Log.i("---sports", "LocDiagnostic : " + diagnosticMessage);
		}
	}
	
	private void InitLocation()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
		// This interval has little effect, because the listener stops the client after the first
		// result.
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
		option.setOpenGps(true);
		option.setNeedDeviceDirect(false); 
		mLocationClient.setLocOption(option);
	}
	
	@Override
	public void onStop()
	{
		// Stops location when the fragment stops, in case no fix has arrived yet.
		mLocationClient.stop();
		super.onStop();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 101 is the location request from onCreate and code 102 is the storage request from
		// the upgrade dialog; only the first requested permission is checked.
		if (requestCode == 101) 
		{
			if (grantResults[0]==PackageManager.PERMISSION_GRANTED) 
			{
				mLocationClient.start();
			} 
			else 
			{
				Log.i("--Sports", "  没有获取到定位权限");
			}
		}
		else if (requestCode == 102) 
		{
			if (grantResults[0]==PackageManager.PERMISSION_GRANTED) 
			{
				downloadFile(apkFile);
			} 
		}
	}
	
	//视频，新闻，跑步，平板
	int[] icon_resource= new int[]{R.mipmap.sport_icon7, R.mipmap.sport_icon8, R.mipmap.sport_icon6,
								   R.mipmap.sport_icon9, R.mipmap.sport_icon0, R.mipmap.sport_icon1, R.mipmap.sport_icon2, R.mipmap.sport_icon3, R.mipmap.sport_icon4, R.mipmap.sport_icon5};

	/**
	 * Only right_btn is handled, and it opens site search; back_btn is hidden on this screen.
	 */
	class ButtonListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Button btn=(Button)v;
			Intent aIntent;
			switch(btn.getId())
			{
			case R.id.right_btn:
				aIntent = new Intent(getActivity(),SiteSearch_Activity.class);
				startActivity(aIntent);
				break;
			default:
				break;
			}
			
		}
		
	}

}
