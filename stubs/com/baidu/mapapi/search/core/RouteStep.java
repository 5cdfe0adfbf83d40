// Stand-in for the Baidu map search SDK (not the real library): one leg of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {

    private final List<LatLng> wayPoints;

    RouteStep(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
    }

    /** The points the leg's line passes through, in order. */
    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
