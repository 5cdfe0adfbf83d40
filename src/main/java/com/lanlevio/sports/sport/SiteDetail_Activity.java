/*
 * Shows the details of one venue, loaded by object_id from the "Site" class, with an
 * auto-scrolling image carousel and entry points for sharing, the map, phoning and sending a
 * correction. onCreate builds the views and listeners, then runs a background query only when a
 * network connection is reported. Its callback fills the image list and the text views, and stores
 * site_name, site_address, site_scale, logo_url, telString, latitude and longitude. Those stored
 * fields decide what the other actions can do: sharing needs a logo URL, the map and correction
 * screens need a non-empty name, and dialling needs telString. The map and correction screens
 * receive their data through their own static fields, set just before startActivity.
 */
package com.lanlevio.sports.sport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.util.ArrayList;
import java.util.List;

import utility.NetworkService;
import utility.Utilities;

import widget.ProgressView;
import widget.ZMToast;

import custom.adapter.IntroducePagerAdapter;

@SuppressLint("InflateParams")
public class SiteDetail_Activity extends ZMBase_Activity {
	/**
	 * The caller sets both static fields before launching. object_id is the key for the query, and
	 * site_id is only passed on to the correction screen.
	 */
	public static int site_id = 0;					//场馆对象的ID
	public static String object_id;
	private AutoScrollViewPager view_pager;
	private List<String> imageUrlList;
	private TextView index_tw, name_tw, address_tv, scale_tw, workday_price_tw, weekend_price_tw, introduction_tw;
	private ProgressView pv = null;
	
	/**
	 * The empty-string defaults let the length checks in the listeners work before the query
	 * returns. latitude and longitude stay null until then.
	 */
	private String site_name = "", site_address = "", site_scale = "", logo_url = "";
	private Double latitude, longitude;
	private IntroducePagerAdapter adapter = null;
	private String telString;

	// ------------------- 定义和各种监听器 -------------------
	@SuppressLint("InflateParams")
	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			switch (btn.getId()) {
				case R.id.back_btn:
					SiteDetail_Activity.this.finish();
					break;
				case R.id.right_btn:
					// logo_url stays empty until the query returns a logo. It is used as both the
					// shared link and the thumbnail.
					if (logo_url.length() < 1) {
						Toast.makeText(SiteDetail_Activity.this, "暂无内容可分享", Toast.LENGTH_SHORT).show();
						break;
					}
					// 分享前先动态申请尚未授予的权限
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						List<String> permissions=new ArrayList<>();
						// 写存储卡权限
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						// 定位权限
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
						}
						// 电话权限
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.CALL_PHONE);
						}
						// 读取Log权限
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.READ_LOGS)!=PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.READ_LOGS);
						}
						// 读取手机状态
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.READ_PHONE_STATE);
						}
						// 读存储卡权限
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
						}
						// SET_DEBUG_APP
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.SET_DEBUG_APP)!=PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.SET_DEBUG_APP);
						}
						// 顶层窗口权限
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.SYSTEM_ALERT_WINDOW)!=PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
						}
						// GET_ACCOUNTS
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.GET_ACCOUNTS)!=PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.GET_ACCOUNTS);
						}
						// WRITE_APN_SETTINGS
						if (ActivityCompat.checkSelfPermission(SiteDetail_Activity.this, Manifest.permission.WRITE_APN_SETTINGS)!=PackageManager.PERMISSION_GRANTED) {
							permissions.add(Manifest.permission.WRITE_APN_SETTINGS);
						}
						// A request is only made when at least one permission is missing.
						if (permissions.size()>0){
							ActivityCompat.requestPermissions(SiteDetail_Activity.this, permissions.toArray(new String[permissions.size()]),123);
						}
					}
					// The share panel offers only these five platforms.
					SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { 
						SHARE_MEDIA.WEIXIN, 
						SHARE_MEDIA.WEIXIN_CIRCLE, 
						SHARE_MEDIA.QQ, 
						SHARE_MEDIA.QZONE, 
						SHARE_MEDIA.SINA, 
					};
					// ---------------------- 分享 ----------------------------
					UMWeb web = new UMWeb(logo_url);
					web.setTitle(site_name);
					UMImage thumb = new UMImage(SiteDetail_Activity.this, logo_url);
					web.setThumb(thumb);
					// String concatenation turns a null scale or address into the text "null" in
					// the description.
					web.setDescription("这个场馆还不错，场馆规模：" + site_scale + "，位于" + site_address);
					// Only a result or an error gives feedback; start and cancel do nothing.
					new ShareAction(SiteDetail_Activity.this).setDisplayList(displaylist).withMedia(web).setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {
						}
						@Override
						public void onResult(SHARE_MEDIA platform) {
							ZMToast.ok(SiteDetail_Activity.this, "分享成功");
						}
						@Override
						public void onError(SHARE_MEDIA platform, Throwable t) {
							ZMToast.info(SiteDetail_Activity.this, "分享出了点状况");
						}
						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
				    }).open();
					break; 
			}
		}
	}

	// ------------------- Activity的生命周期的主方法 -------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitedetail_layout);
		RelativeLayout titlebar_Layout = (RelativeLayout) this.findViewById(R.id.sitedetail_titlebar);
		TextView titleTextView = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		titleTextView.setText("场馆详情");
		
		// 设置titleBar中的按钮的监听器
		ButtonListener theButtonListener = new ButtonListener();
		Button leftButton = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		leftButton.setOnClickListener(theButtonListener);
		Button rightButton = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		rightButton.setBackgroundResource(R.drawable.selector_titlebar_share_bg);
		rightButton.setOnClickListener(theButtonListener);
		
		index_tw = (TextView) this.findViewById(R.id.index_tw);
		name_tw = (TextView) this.findViewById(R.id.name_tw);
		address_tv = (TextView) this.findViewById(R.id.address_tv);
		scale_tw = (TextView) this.findViewById(R.id.scale_tw);
		workday_price_tw = (TextView) this.findViewById(R.id.workday_price_tw);
		weekend_price_tw = (TextView) this.findViewById(R.id.weekend_price_tw);
		introduction_tw = (TextView) this.findViewById(R.id.introduction_tw);
		
		RelativeLayout address_view = (RelativeLayout) this.findViewById(R.id.address_view);
		address_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// site_name stays "" until the query succeeds, so tapping the address before the
				// data arrives does nothing.
				if (site_name.length() >= 1) {
					SiteMap_Activity.site_name = site_name;
					SiteMap_Activity.site_address = site_address;
					SiteMap_Activity.latitude = latitude;
					SiteMap_Activity.longitude = longitude;
					Intent aIntent = new Intent(SiteDetail_Activity.this, SiteMap_Activity.class);
					startActivity(aIntent);
				}
			}
		});
		
		LinearLayout phone_view = (LinearLayout) this.findViewById(R.id.phone_view);
		phone_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty dialog is shown first, and then its window content is replaced with the
				// dialog_view layout. The cancel and confirm buttons therefore come from that
				// layout.
				final AlertDialog dialog = new AlertDialog.Builder(SiteDetail_Activity.this).show();
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View record_view = layoutInflater.inflate(R.layout.dialog_view, null);
				dialog.getWindow().setContentView(record_view);
				TextView title_tw = (TextView) record_view.findViewById(R.id.title_tw);
				title_tw.setText("电话咨询/预订");
				TextView content_tw = (TextView) record_view.findViewById(R.id.content_tw);
				content_tw.setText("拨打电话咨询/预订场馆吗？");
				Button cancelButton = (Button) record_view.findViewById(R.id.cancel_btn);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button confirmButton = (Button) record_view.findViewById(R.id.confirm_btn);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// "tel:" takes 4 characters, so length > 5 needs at least two characters
						// after it. For example, "tel:12" (length 6) dials, while "tel:1" (length
						// 5) shows the no-number toast. ACTION_DIAL only opens the dialer with the
						// number filled in.
						if (telString != null && telString.length() > 5) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							Uri data = Uri.parse(telString);
							intent.setData(data);
							startActivity(intent);
						} else {
							ZMToast.info(SiteDetail_Activity.this, "未查询到有效电话号码");
						}
					}
				});
			}
		});
		
		LinearLayout correction_view = (LinearLayout) this.findViewById(R.id.correction_view);
		correction_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The same name gate as the address view, so the correction screen only opens once
				// venue data has loaded.
				if (site_name.length() >= 1) {
					SiteCorrect_Activity.site_id = site_id;
					SiteCorrect_Activity.site_name = site_name;
					Intent aIntent = new Intent(SiteDetail_Activity.this, SiteCorrect_Activity.class);
					startActivity(aIntent);
				}
			}
		});
		
		view_pager = (AutoScrollViewPager) this.findViewById(R.id.view_pager);
		// The carousel height is 0.6 of the screen width; for example, a width of 1080 px gives
		// (int)(1080 * 0.6) = 648 px.
		int width = Utilities.getScreen(this).widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width * 0.6));
		view_pager.setLayoutParams(params);
		
		//设置viewpager适配器
		imageUrlList = new ArrayList<String>();
		adapter = new IntroducePagerAdapter(SiteDetail_Activity.this, imageUrlList);
		view_pager.setAdapter(adapter);
		// The counter shows the 1-based page over the image count. For example, position 2 with 5
		// images shows "3/5".
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int index = position + 1;
				index_tw.setText(index + "/" + imageUrlList.size() );
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
		
		// 在数据返回前显示progressView
		Boolean isConnected = new NetworkService().isConnectedToInternet(SiteDetail_Activity.this);
		if (isConnected) {
			pv = new ProgressView(SiteDetail_Activity.this, false);
			pv.show();
			AVQuery<AVObject> query = new AVQuery<AVObject>("Site");
			query.include("img_array");
			query.getInBackground(object_id, new GetCallback<AVObject>() {
				@Override
				public void done(AVObject theObject, AVException e) {
					// The progress view is dismissed before the result is checked, so it closes on
					// both success and failure.
					if (pv.isShowing) {
						pv.dismiss();
					}
					if (e == null) {
						// The list is cleared before it is refilled, so it holds exactly the
						// venue's images. For each file a thumbnail URL sized 500 by 310 is
						// requested; a missing img_array leaves the list empty.
						imageUrlList.clear();
						List<AVFile> fileList = theObject.getList("img_array");
						for (int i = 0; fileList != null && i < fileList.size(); i++) {
							AVFile img = fileList.get(i);
							imageUrlList.add(img.getThumbnailUrl(true, 500, 310));
						}
						// The list that was given to the adapter is changed in place, so the
						// adapter is notified of the change.
						adapter.notifyDataSetChanged();
						// Auto-scroll advances every 2100 ms. The counter starts at "1/n", which
						// reads "1/0" when there are no images.
						view_pager.setInterval(2100);
						view_pager.startAutoScroll();
						index_tw.setText("1/" + imageUrlList.size());
						site_name = theObject.getString("name");
						AVFile avFile = theObject.getAVFile("logo");
						// With no logo, logo_url stays "" and sharing stays disabled.
						logo_url = avFile == null ? "" : avFile.getUrl();
						name_tw.setText(site_name);
						site_address = theObject.getString("address");
						address_tv.setText(site_address);
						site_scale = theObject.getString("scale");
						scale_tw.setText(site_scale);
						workday_price_tw.setText("工作日：" + theObject.getString("workday_price"));
						weekend_price_tw.setText("节假日：" + theObject.getString("weekend_price"));
						introduction_tw.setText(theObject.getString("introduction"));
						// The "tel:" prefix makes this a URI the dial intent accepts. With no number
						// stored telString stays null, and the dialog shows the no-number message.
						telString = theObject.getString("phone_number") == null ? null : "tel:" + theObject.getString("phone_number");
						// The venue's "place" value is read as a geo point, and its coordinates
						// are stored for the map screen.
						AVGeoPoint siteLocation = (AVGeoPoint)theObject.get("place");
						latitude = siteLocation.getLatitude();
						longitude = siteLocation.getLongitude();
					} else {
						ZMToast.info(SiteDetail_Activity.this, "网络不给力哦");
					}
				}
			});
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Auto-scroll restarts on every resume, including the first one before the data arrives,
		// and onPause stops it again.
		if(view_pager != null){
			view_pager.startAutoScroll();
		}
	}
	
	/*
	 * 推出的时候停止滑动
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if(view_pager != null){
			view_pager.stopAutoScroll();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 reattaches the adapter and resets the counter to "1/n". Any other
		// result is passed to the share SDK so it can handle what the share platforms return.
		if (requestCode == 100) {
			view_pager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			index_tw.setText("1/" + imageUrlList.size());
		} else {
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
	}
}
