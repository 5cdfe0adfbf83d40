// Stand-in for the Baidu map SDK (not the real library): where the map looks and how close.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {

        private LatLng target; // null: keep the map's
        private float zoom = Float.NaN; // NaN: keep the map's

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** A target or zoom left unset keeps the map's own when the status is applied. */
        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
