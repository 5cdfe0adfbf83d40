/*
 * Shows one venue's details, fetched from the cloud "Site" record whose objectId the caller must
 * place in the static object_id before starting this activity. onCreate binds the views and click
 * handlers and sizes the image pager. Only when a network connection exists, it then runs a single
 * background query. The query's callback fills the text views, refills the imageUrlList that the
 * pager adapter reads, and stores the fields that the map, correction, call and share actions
 * later use. Those actions test site_name, telString or logo_url to see whether the load has
 * succeeded yet. Auto-scroll of the pager is paused and resumed with the activity lifecycle.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import custom.adapter.IntroducePagerAdapter;
import widget.ProgressView;
import widget.ZMToast;

import java.util.ArrayList;
import java.util.List;

import utility.NetworkService;
import utility.Utilities;

/**
 * 球场详情页
 */

@SuppressLint("InflateParams")
public class SiteDetail_Activity extends ZMBase_Activity{
	
	private ProgressView pv;
	/**
	 * Both IDs are static and are set by the launching code, not read from the Intent. site_id is
	 * only passed on to the correction screen, while object_id selects the record fetched.
	 */
	public static int site_id;//球场ID
	public static String object_id;//球场对应后台云端objectId
	private AutoScrollViewPager view_pager;
	private TextView index_tw;//页码
	private TextView name_tw;//球场名称
	private TextView address_tv;//球场地址
	private TextView scale_tw;//球场规模
	private TextView workday_price_tw;//工作日价格
	private TextView weekend_price_tw;//节假日价格
	private TextView introduction_tw;//球场简介
	/**
	 * site_name starts as "" so that the map and correction handlers, which need at least one
	 * character, do nothing until the query has filled it. logo_url plays the same role for
	 * sharing.
	 */
	private String site_name = "";
	private String site_address = "";
	private String site_scale = "";
	private String logo_url = "";
	private String telString;//拨打电话
	/**
	 * latitude and longitude stay null until the callback reads the "place" geo point. They are
	 * handed to the map screen as they are.
	 */
	private Double latitude;//纬度
	private Double longitude;//经度
    /**
     * This same list instance is given to the adapter, so the callback clears and refills it in
     * place and then notifies the adapter rather than replacing the list.
     */
    private List<String> imageUrlList;
    private IntroducePagerAdapter adapter = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitedetail_layout);
		RelativeLayout titlebar_Layout = (RelativeLayout)findViewById(R.id.sitedetail_titlebar);
		TextView title_tw = (TextView)titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("场馆详情");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button)titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button)titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_share_bg);
		right_btn.setOnClickListener(theButtonListener);
		index_tw = (TextView)findViewById(R.id.index_tw); 
		name_tw = (TextView)findViewById(R.id.name_tw);
		address_tv = (TextView)findViewById(R.id.address_tv);
		scale_tw = (TextView)findViewById(R.id.scale_tw);
		workday_price_tw = (TextView)findViewById(R.id.workday_price_tw);
		weekend_price_tw = (TextView)findViewById(R.id.weekend_price_tw);
		introduction_tw = (TextView)findViewById(R.id.introduction_tw);
		RelativeLayout address_view = (RelativeLayout) findViewById(R.id.address_view);
		address_view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// SiteMap_Activity receives its data through static fields, so these must be
				// assigned before startActivity launches it.
				if(site_name.length() >= 1){
					SiteMap_Activity.site_name = site_name;
					SiteMap_Activity.site_address = site_address;
					SiteMap_Activity.latitude = latitude;
					SiteMap_Activity.longitude = longitude;
					Intent aIntent = new Intent(SiteDetail_Activity.this,SiteMap_Activity.class);
					startActivity(aIntent);
				}
			}
		});
		LinearLayout phone_view = (LinearLayout) findViewById(R.id.phone_view);
		phone_view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The dialog is shown first and its window content is then replaced with the
				// custom layout. Each of the layout's buttons dismisses it.
				final AlertDialog dialog = new AlertDialog.Builder(SiteDetail_Activity.this).show();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View record_view = inflater.inflate(R.layout.dialog_view, null);
				dialog.getWindow().setContentView(record_view);
				
				TextView title_tw = (TextView)record_view.findViewById(R.id.title_tw);
				title_tw.setText("电话咨询/预订");
				TextView content_tw = (TextView)record_view.findViewById(R.id.content_tw);
				content_tw.setText("拨打电话 咨询/预订 场馆吗？");
				
				Button cancel_btn = (Button)record_view.findViewById(R.id.cancel_btn);
			    cancel_btn.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			    Button confirm_btn = (Button)record_view.findViewById(R.id.confirm_btn);
				confirm_btn.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Once loaded, telString always starts with the 4-character "tel:" prefix.
						// Requiring more than 5 characters therefore demands at least two more
						// after it. telString stays null until the query returns a number.
						if(telString != null && telString.length() > 5){
							Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse(telString));
	                        startActivity(phoneIntent);
						}else{
							ZMToast.info(SiteDetail_Activity.this, "未查询到有效电话号码");
						}
					}
				});	
			}
		});
		LinearLayout correction_view = (LinearLayout) findViewById(R.id.correction_view);
		correction_view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(site_name.length() >= 1){
					SiteCorrect_Activity.site_id = site_id;
					SiteCorrect_Activity.site_name = site_name;
					Intent aIntent = new Intent(SiteDetail_Activity.this,SiteCorrect_Activity.class);
					startActivity(aIntent);
				}
			}
		});
		view_pager = (AutoScrollViewPager) findViewById(R.id.view_pager);
		// The pager height is 60% of the screen width. For example, a 1080 px wide screen gives a
		// 1080 x 648 carousel.
		int width = Utilities.getScreen(this).widthPixels;  
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int)(width*0.6));  
		view_pager.setLayoutParams(params);
		imageUrlList = new ArrayList<String>();
		adapter = new IntroducePagerAdapter(this,imageUrlList);
		view_pager.setAdapter(adapter);
		// The counter is 1-based: selecting position 2 with five images shows "3/5".
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				int index = position + 1;
				index_tw.setText(String.valueOf(index) + "/" + imageUrlList.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// When offline no query runs, so every field keeps its initial value and the guarded
		// actions stay inert.
		Boolean isConnected = new NetworkService().isConnectedToInternet(this);
		if(isConnected){
			pv = new ProgressView(SiteDetail_Activity.this, false);
			pv.show();
			AVQuery<AVObject> query = new AVQuery<AVObject>("Site");
			query.include("img_array");
			// The callback runs for both success and failure. It dismisses the progress view in
			// either case before branching on the exception.
			query.getInBackground(object_id, new GetCallback<AVObject>() {
			  public void done(AVObject theObject, AVException e) {
				  if(pv.isShowing){
					  pv.dismiss();
				  }
				  if (e == null) {
					  imageUrlList.clear();
					  List<AVFile> fileList = theObject.getList("img_array");
					  // The null check in the loop condition lets a record without img_array
					  // produce an empty image list instead of failing.
					  for(int i = 0; fileList != null && i < fileList.size(); i++){
						  AVFile img = fileList.get(i);
						  // Each image is stored as a 500 x 310 thumbnail URL, not the full file
						  // URL.
						  imageUrlList.add(img.getThumbnailUrl(true, 500, 310));
					   }
					  adapter.notifyDataSetChanged();
					  // Auto-scroll starts only once images are loaded and advances every 2100 ms.
					  // onPause and onResume later stop and restart it.
					  view_pager.setInterval(2100);
				      view_pager.startAutoScroll();
				      index_tw.setText("1/" + imageUrlList.size());
				      site_name = theObject.getString("name");
				      AVFile avFile = theObject.getAVFile("logo");
				      logo_url = avFile == null ? "" : avFile.getUrl();
				      name_tw.setText(site_name);
				      site_address = theObject.getString("address");
				      address_tv.setText(site_address);
				      site_scale = theObject.getString("scale");
				      scale_tw.setText(site_scale);
				      workday_price_tw.setText("工作日：" + theObject.getString("workday_price"));
				      weekend_price_tw.setText("节假日：" + theObject.getString("weekend_price"));
				      introduction_tw.setText(theObject.getString("introduction"));
				      // The "tel:" prefix makes Uri.parse produce a tel: URI, which the CALL
				      // intent needs. With no number stored telString stays null.
				      telString = theObject.getString("phone_number") == null ? null : "tel:" + theObject.getString("phone_number");
				      // The cast assumes "place" holds a geo point. The coordinates read from it
				      // feed the map screen's static fields.
				      AVGeoPoint siteLocation = (AVGeoPoint)theObject.get("place");
				      latitude = siteLocation.getLatitude();
				      longitude = siteLocation.getLongitude();
				  } else {
					  ZMToast.info(SiteDetail_Activity.this,"哇哦，网络有点不给力");
			      }
			  }
			});
		}
	}
	
	@Override
	 protected void onResume() {
		super.onResume();
	    // Restarts the auto-scroll that onPause stopped, so the carousel does not advance while
	    // the activity is hidden.
	    if(view_pager != null){
	        view_pager.startAutoScroll();
	    }
	}
	 
	@Override
	protected void onPause() {
		super.onPause();
	    if(view_pager != null){
	        view_pager.stopAutoScroll();
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 rebinds the adapter and resets the counter to the first page. Every
		// other result is forwarded to UMShareAPI, which handles results returned from the share
		// flows.
		if(requestCode == 100){
			view_pager.setAdapter(adapter);  
			adapter.notifyDataSetChanged();
			index_tw.setText("1/" + imageUrlList.size());
		}else{
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Serves both title-bar buttons and dispatches on the view id. Because it casts its argument
	 * to Button, it must only be attached to Buttons.
	 */
	class ButtonListener implements android.view.View.OnClickListener {
    	
    	@Override
    	public void onClick(View v) {
    		Button btn = (Button)v;
            switch(btn.getId()){
            case R.id.back_btn://后退按钮
            	finish();
                break;
            case R.id.right_btn:
            	// logo_url is "" until the query returns a logo, so sharing is unavailable before
            	// data loads or for a site without one.
            	if(logo_url.length() >= 1){
					// The five platforms here are matched in order with the content list given
					// below: WeChat gets con1, WeChat Moments con2, QQ and Qzone con3, and Sina
					// con1.
					SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,
							SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA };
					
					// The share text is built from the scale and address loaded by the query. If
					// either field was missing, that value shows up in the text as "null".
					String content = "这个场馆还不错，规模：" + site_scale + "，位于" + site_address;
                    UMImage image = new UMImage(SiteDetail_Activity.this,logo_url);
					
    				ShareContent con1 = new ShareContent();
    				con1.mTitle = site_name;
    				con1.mText = content;
    				con1.mMedia = image;
    				con1.mTargetUrl = logo_url;
    					
    				ShareContent con2 = new ShareContent();
    				// con2 uses the descriptive text as its title as well, instead of the site
    				// name used by con1 and con3.
    				con2.mTitle = content;
    				con2.mText = content;
    				con2.mMedia = image;
    				con2.mTargetUrl = logo_url;
    					
    				ShareContent con3 = new ShareContent();
    				con3.mTitle = site_name;
    				con3.mText = content;
    				con3.mMedia = image;
    				// Unlike con1 and con2, which link to the logo image, con3 links to a fixed
    				// download page.
    				con3.mTargetUrl = "http://app.example/download";
    				
    				new ShareAction(SiteDetail_Activity.this).setDisplayList(displaylist)
    					.setContentList(con1, con2, con3, con3, con1)
    					.setListenerList(new UMShareListener() {
    						@Override
    						public void onResult(SHARE_MEDIA platform) {
    							Toast.makeText(SiteDetail_Activity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
    						}
    							
    						@Override
    						public void onError(SHARE_MEDIA platform, Throwable t) {
    							Toast.makeText(SiteDetail_Activity.this, "分享失败哦", Toast.LENGTH_SHORT).show();
    						}
    						
    						@Override
    						public void onCancel(SHARE_MEDIA platform) {
    							Toast.makeText(SiteDetail_Activity.this, "分享取消了", Toast.LENGTH_SHORT).show();
    						}
    					}).open();
            	}else{
					// Reached whenever no logo URL is stored. That covers both a load that has not
					// finished or has failed and a venue with no logo.
					Toast.makeText(SiteDetail_Activity.this,"哇哦，网络不给力",Toast.LENGTH_SHORT).show();
            	}
            	break;
            }
    	}
    }
}
