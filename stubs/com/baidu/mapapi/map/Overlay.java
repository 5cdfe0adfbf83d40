// Stand-in for the Baidu map SDK (not the real library): something drawn on a BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {

    /** The map this overlay is on; null once removed or cleared. */
    BaiduMap map;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
