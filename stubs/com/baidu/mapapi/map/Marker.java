// Stand-in for the Baidu map SDK (not the real library): a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stores a marker's settings; setPosition only records the point, as this stub draws nothing.
 */
public class Marker extends Overlay {

    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorX;
    private final float anchorY;
    private final boolean visible;
    private final int zIndex;

    Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY, boolean visible,
            int zIndex) {
        this.position = position;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.visible = visible;
        this.zIndex = zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public int getZIndex() {
        return zIndex;
    }
}
