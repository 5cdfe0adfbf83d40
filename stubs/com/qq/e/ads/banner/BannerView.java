// Stand-in for Tencent GDT's BannerView: a banner whose every load brings a blank placeholder, reported as received.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * {@link #loadAD()} posts to the main thread: the view then shows a blank 50dp placeholder and
 * the listener's onADReceiv() is called. onNoAD is never called. Nothing is fetched or counted.
 */
public class BannerView extends FrameLayout {

    private static final int BANNER_HEIGHT_DP = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener listener;
    private View placeholder;
    private boolean destroyed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** The SDK reloads every so many seconds; the placeholder never changes, so this is not acted on. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (placeholder == null) {
                    placeholder = new View(getContext());
                    int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
                    addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                }
                if (listener != null) {
                    listener.onADReceiv();
                }
            }
        });
    }

    /** Drops pending loads and the placeholder; the view stays empty after this. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        placeholder = null;
    }
}
