// Stand-in for Tencent GDT's ADSize: the banner size.
package com.qq.e.ads.banner;

public enum ADSize {
    /** The standard banner, 50dp tall across the width. */
    BANNER
}
