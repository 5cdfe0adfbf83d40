// Stand-in for Tencent GDT's AbstractBannerADListener: told whether a banner ad came (the SDK spells it onADReceiv).
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    /** No ad could be had; errorCode says why. The stand-in never calls it. */
    public abstract void onNoAD(int errorCode);

    /** An ad came and is shown. */
    public abstract void onADReceiv();
}
