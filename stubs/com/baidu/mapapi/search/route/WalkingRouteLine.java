// Stand-in for the Baidu map search SDK (not the real library): a walking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

/** A straight line from start to end, timed at 5 km/h. */
public class WalkingRouteLine extends RouteLine {

    WalkingRouteLine(LatLng start, LatLng end) {
        super(start, end, 5);
    }
}
