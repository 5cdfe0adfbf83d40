// Stand-in for Tencent GDT's InterstitialAD: every load is reported as received; shown, it is a blank popup.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * {@link #loadAD()} posts onADReceive() to the main thread (onNoAD is never called);
 * {@link #showAsPopupWindow()} shows a blank 300x250dp dialog over the activity that a tap outside
 * or back closes (one at a time).
 */
public class InterstitialAD {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractInterstitialADListener listener;
    private Dialog popup;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !activity.isFinishing()) {
                    listener.onADReceive();
                }
            }
        });
    }

    public void showAsPopupWindow() {
        if (activity.isFinishing()) {
            return;
        }
        if (popup == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            View blank = new View(activity);
            blank.setBackgroundColor(Color.WHITE);
            popup = new Dialog(activity);
            popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popup.setContentView(blank, new ViewGroup.LayoutParams(
                    (int) (300 * density + 0.5f), (int) (250 * density + 0.5f)));
            popup.setCancelable(true);
            popup.setCanceledOnTouchOutside(true);
        }
        if (!popup.isShowing()) {
            popup.show();
        }
    }
}
