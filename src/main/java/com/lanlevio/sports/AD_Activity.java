/*
 * Builds a screen with a title bar, a bottom banner ad and an interstitial ad. onCreate wires the
 * back button, creates and loads the banner, then creates the interstitial without requesting it.
 * A tap on the background layout requests the interstitial, and its listener shows it as a popup
 * once it is received. When either ad reports no fill while the device is online, its listener
 * retries: the banner is torn down and rebuilt, and the interstitial is reloaded.
 */
package com.lanlevio.sports;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import utility.NetworkService;

public class AD_Activity extends ZMBase_Activity{
	BannerView bannerAd;
	InterstitialAD iad;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_layout);
		
		final RelativeLayout titlebar_Layout=(RelativeLayout)findViewById(R.id.ad_titlebar);
		TextView title_tw=(TextView)titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("饮水思源");
		
		ButtonListener theButtonListener = new ButtonListener ();
		Button back_btn=(Button)titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		Button right_btn=(Button)titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		
		loadBannerAd();
		// Must run before any tap on the background layout, because the click handler dereferences
		// iad.
		preLoadInterstitialAd();
		
		RelativeLayout adbg_layout=(RelativeLayout)findViewById(R.id.adbg_layout);
		adbg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	iad.loadAD();
            }
		});
	}
	
	private void loadBannerAd() {
        // Null means no banner exists yet or onNoAD discarded the previous one; either way a fresh
        // view is built and attached at the bottom of adbg_layout, otherwise the existing view
        // just reloads.
        if (bannerAd == null) {
            // 实例化广告条
            bannerAd = new BannerView(this, ADSize.BANNER,"YOUR_AD_APP_ID","YOUR_BANNER_POS_ID");
            bannerAd.setRefresh(30);
            bannerAd.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(int arg0) {
                	Log.i("bannerAd", "onNoAD，code : " + arg0);
                	Boolean isConnected=new NetworkService().isConnectedToInternet(AD_Activity.this);
                    if(isConnected){
	                    RelativeLayout adbg_layout=(RelativeLayout)findViewById(R.id.adbg_layout);
	                    // Online failures detach and destroy the banner and null the field, so the
	                    // recursive loadBannerAd call builds a new view; offline failures leave
	                    // the banner in place.
	                    adbg_layout.removeView(bannerAd);
	                    bannerAd.destroy();
	                    bannerAd = null;
	                    loadBannerAd();
                    }
                }

                @Override
                public void onADReceiv() {
                }
            });
            // 广告条显示在底部
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            RelativeLayout adbg_layout=(RelativeLayout)findViewById(R.id.adbg_layout);
            adbg_layout.addView(bannerAd,rllp);
        }
        /* 发起广告请求，收到广告数据后会展示出来 */
		bannerAd.loadAD();
    }
	
	private void preLoadInterstitialAd(){
		iad = new InterstitialAD(this, "YOUR_AD_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
        iad.setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(int arg0) {
				Log.i("iad", "onNoAD，code : " + arg0);
				Boolean isConnected=new NetworkService().isConnectedToInternet(AD_Activity.this);
                 if(isConnected){
                	 iad.loadAD();
                 }
			}
			@Override
			public void onADReceive() {
				// Shown as soon as it arrives, so each background tap that succeeds pops the ad
				// up.
				iad.showAsPopupWindow();
			}
        });
	}
	
	@Override
	protected void onDestroy() {
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		super.onDestroy();
	}
	
	class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {

			final Button btn=(Button) v;
	      	// back_btn is the only view given this listener, so other ids fall through with no
	      	// effect.
	      	switch(btn.getId()){
	      	   case R.id.back_btn:{
	      		 AD_Activity.this.finish();
		  		break;
	      	}
	      	
	      }
		}
	}
	

	
}
