// Stand-in for the Baidu map SDK (not the real library): a change to a map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target; // null: keep
    private final float zoom; // NaN: keep
    private final LatLngBounds bounds; // null: none to fit

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The status after this change, on a map view of the given size in pixels. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            double north = bounds.northeast.latitude;
            double south = bounds.southwest.latitude;
            double east = bounds.northeast.longitude;
            double west = bounds.southwest.longitude;
            newTarget = new LatLng((north + south) / 2, (east + west) / 2);
            double spanX = (east - west) * Projection.pixelsPerDegree(0);
            double spanY = (north - south) * Projection.pixelsPerDegree(0);
            double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                    spanY > 0 ? height / spanY : Double.MAX_VALUE);
            if (scale != Double.MAX_VALUE) {
                newZoom = (float) (Math.log(scale * 0.9) / Math.log(2)); // a little margin
            }
        }
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        return new MapStatus(newTarget, newZoom);
    }
}
