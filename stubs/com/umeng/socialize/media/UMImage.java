// Stand-in for the Umeng share SDK (not the real library): an image to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** From a bitmap, a URL or a drawable resource id. */
public class UMImage {

    private final Bitmap bitmap;
    private final String url;
    private final int resourceId;

    public UMImage(Context context, Bitmap bitmap) {
        this(bitmap, null, 0);
    }

    public UMImage(Context context, String url) {
        this(null, url, 0);
    }

    public UMImage(Context context, int resourceId) {
        this(null, null, resourceId);
    }

    private UMImage(Bitmap bitmap, String url, int resourceId) {
        this.bitmap = bitmap;
        this.url = url;
        this.resourceId = resourceId;
    }

    /** The image's URL, or null when it was made from a bitmap or a resource. */
    public String toUrl() {
        return url;
    }
}
