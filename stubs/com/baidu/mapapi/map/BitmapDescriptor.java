// Stand-in for the Baidu map SDK (not the real library): an icon image for markers and info windows.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Holds a bitmap, or the id of the drawable resource it was made from. */
public class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
