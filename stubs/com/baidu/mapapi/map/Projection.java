// Stand-in for the Baidu map SDK (not the real library): map points to screen pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * A linear mapping around the map status target, which sits at the centre of the map view; at zoom
 * z one degree is 256 * 2^z / 360 pixels both ways.
 */
public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    /** The pixel of the map view the point falls on (it may lie outside the view). */
    public Point toScreenLocation(LatLng point) {
        MapStatus status = map.getMapStatus();
        double scale = pixelsPerDegree(status.zoom);
        double x = map.width() / 2.0 + (point.longitude - status.target.longitude) * scale;
        double y = map.height() / 2.0 - (point.latitude - status.target.latitude) * scale;
        return new Point((int) Math.rint(x), (int) Math.rint(y));
    }
}
