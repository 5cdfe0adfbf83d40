// Stand-in for UniversalVideoView's UniversalVideoView: a FrameLayout holding an android.widget.VideoView it hands on to.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The video plays in an android.widget.VideoView filling this view. The callback hears
 * onStart/onPause whenever the VideoView starts or pauses once the player is prepared (also from
 * the controller's buttons) and onBufferingStart/onBufferingEnd from the player's info events.
 * There is no fullscreen switch, so onScaleChange is never called.
 */
public class UniversalVideoView extends FrameLayout {

    /** Told about playback. */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private final VideoView videoView;
    private VideoViewCallback callback;
    private MediaPlayer player;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context) {
            @Override
            public void start() {
                super.start();
                if (callback != null && player != null) {
                    callback.onStart(player);
                }
            }

            @Override
            public void pause() {
                super.pause();
                if (callback != null && player != null) {
                    callback.onPause(player);
                }
            }
        };
        // VideoView calls this before it starts a prepared video it was asked to play.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        callback.onBufferingStart(mp);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        callback.onBufferingEnd(mp);
                    }
                }
                return false;
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Attaches the controller's MediaController to the VideoView (null detaches). */
    public void setMediaController(UniversalMediaController controller) {
        videoView.setMediaController(controller == null ? null : controller.mediaController());
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void start() {
        videoView.start();
    }
}
