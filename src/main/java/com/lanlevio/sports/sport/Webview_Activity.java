/*
 * Loads the URL held in the static urlStr and shows a banner ad in ad_view unless the "displatAD"
 * preference, which defaults to true, is false. After each failed ad load, the old ad view is
 * removed and a new one is tried 1500 ms later until adFailedNum reaches zero; then the ad slot is
 * hidden.
 */
package com.lanlevio.sports.sport;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import org.json.JSONObject;

public class Webview_Activity extends ZMBase_Activity 
{
	/**
	 * Has to be set by the caller before this activity starts, because onCreate loads it directly.
	 */
	public static String urlStr = null;
	/**
	 * Shared by every retry: starting at 6, the sixth failure brings it to 0 and hides the slot,
	 * so at most five retries follow the first attempt.
	 */
	private int adFailedNum = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webview_layout);
		
		WebView webview = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient makes links load inside this WebView.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient());//辅助WebViewClient处理各种通知、请求等事件
		webview.loadUrl(urlStr);
		
		SharedPreferences userInfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
		boolean displatAD = userInfo.getBoolean("displatAD", true);
		
		if(displatAD)
			loadBannerAd();
		else
			this.findViewById(R.id.ad_view).setVisibility(View.GONE);
	}
	
	void loadBannerAd()
	{
		// Declared final so the failure listener can remove this same view from ad_view before
		// retrying.
		final AdView bannerAd = new AdView(this, "YOUR_AD_PLACE_ID");  
		
		bannerAd.setListener(new AdViewListener() 
		{
			@Override
			public void onAdSwitch(){}

			@Override
			public void onAdShow(JSONObject info){}

			@Override
			public void onAdReady(AdView ad){}

			@Override
			public void onAdFailed(String info)
			{
				Log.i("bannerAd", "onAdFailed，info: " + info);
				
				// 失败后延时重试，次数用完则隐藏广告位
				adFailedNum--;
				if(adFailedNum > 0)
				{
					((LinearLayout) findViewById(R.id.ad_view)).removeView(bannerAd);
					new Handler().postDelayed(new Runnable()  
					{
						@Override
						public void run()
						{
							loadBannerAd();
						}
					}, 1500);
				}
				else
				{
					findViewById(R.id.ad_view).setVisibility(View.GONE);
				}
			}

			@Override
			public void onAdClose(JSONObject info){}

			@Override
			public void onAdClick(JSONObject info){}
		});  
		  
		LinearLayout ad_view = (LinearLayout) findViewById(R.id.ad_view);
		ad_view.addView(bannerAd);
	}
}
