/*
 * Plays one video whose url, title and description the caller puts in static fields before launch,
 * and can show a banner ad below it. onCreate attaches the media controller and sizes the video
 * area to a 720:405 ratio once layout gives it a width. It then starts playback and fills in the
 * description. A scale-change callback switches the video area between full-screen and that cached
 * height. A banner loads when the "displatAD" preference is true, and failed loads are retried
 * after a delay within a fixed budget.
 */
package com.lanlevio.sports.sport;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import org.json.JSONObject;

public class Player_Activity extends ZMBase_Activity {
    /**
     * These static fields are read once in onCreate, so they must be set before the activity
     * starts.
     */
    public static String videoUrl;
    public static String description;
    public static String title;
    /**
     * Height set by setVideoAreaSize, and restored on leaving full screen.
     */
    private int cachedHeight;
    UniversalVideoView mVideoView;
    UniversalMediaController mMediaController;
    View mVideoLayout;
    
    /**
     * Banner load budget. Each failure subtracts one and retries only while the count stays above
     * zero. Starting at 5, failures one to four retry, and the fifth stops, so there are at most
     * five attempts.
     */
    private int adFailedNum =5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_layout);

        mVideoLayout = findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        mMediaController.setTitle(title);
        mVideoView.setMediaController(mMediaController);
        // Sizing is posted, because the layout width is not known until the view has been laid
        // out.
        setVideoAreaSize();
        mVideoView.setVideoPath(videoUrl);
        mVideoView.requestFocus();
        mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                // Full screen makes the area fill its parent; returning uses cachedHeight so the
                // ratio is kept.
                if (isFullscreen) {
                    ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mVideoLayout.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = cachedHeight;
                    mVideoLayout.setLayoutParams(layoutParams);
                }
            }
            @Override
            public void onPause(MediaPlayer mediaPlayer) { // 视频暂停
            }
            @Override
            public void onStart(MediaPlayer mediaPlayer) { // 视频开始播放或恢复播放
            }
            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) { // 视频开始缓冲
            }
            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {  // 视频缓冲结束
            }
        });
        // Playback starts as soon as the path is set, without waiting for any user action.
        mVideoView.start();

        TextView description_tv = (TextView) findViewById(R.id.description_tv);
        description_tv.setText(description);

        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // When the key is missing, the default true applies, so ads show.
        boolean displatAD = preferences.getBoolean("displatAD", true);
        if (displatAD) {    //显示广告
            loadBannerAd();
        }
    }

    private void setVideoAreaSize() {
        // The runnable runs after layout, once getWidth gives the real width. For example, a width
        // of 1080 gives 1080 * 405 / 720 = 607.5, which the int cast truncates to 607.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                float currentWide = 720;
                float currentHigh = 405;
                cachedHeight = (int) (width * currentHigh / currentWide);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
            }
        });
    }

    private void loadBannerAd() {
        // A new banner view is created on every attempt, including each retry.
        final AdView bannerAd = new AdView(this, "YOUR_BANNER_AD_PLACE_ID");
        bannerAd.setListener(new AdViewListener() {
            public void onAdSwitch() {

            }

            public void onAdShow(JSONObject info) {

            }

            public void onAdReady(AdView adView) {

            }

            public void onAdFailed(String reason) {
                Log.e("bannerAd", "onAdFailed, info: " + reason);
                adFailedNum--;
                if (adFailedNum>0) {
                    ((LinearLayout) findViewById(R.id.player_bg)).removeView(bannerAd);
                    // The retry runs after 2000 ms and calls loadBannerAd again, which builds and
                    // adds a fresh AdView.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadBannerAd();
                        }
                    }, 2000);
                }
            }

            public void onAdClick(JSONObject info) {

            }

            public void onAdClose(JSONObject arg0) {

            }
        });

        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout player_bg = (LinearLayout)findViewById(R.id.player_bg);
        // The banner is added at the end of player_bg, full width, with its own height.
        player_bg.addView(bannerAd, bannerParams);
    }

    class ButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            Button btn = (Button)v;
            switch(btn.getId()) {
                case R.id.back_btn:
                    Player_Activity.this.finish();
                    break;
            }
        }
    }
}
