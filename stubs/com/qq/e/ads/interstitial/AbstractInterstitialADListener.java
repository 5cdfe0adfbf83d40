// Stand-in for Tencent GDT's AbstractInterstitialADListener: told whether an interstitial ad came.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

    /** No ad could be had; errorCode says why. The stand-in never calls it. */
    public abstract void onNoAD(int errorCode);

    /** An ad came; it can now be shown (InterstitialAD.showAsPopupWindow). */
    public abstract void onADReceive();
}
