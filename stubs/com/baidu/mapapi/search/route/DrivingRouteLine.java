// Stand-in for the Baidu map search SDK (not the real library): a driving route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

/** A straight line from start to end, timed at 40 km/h. */
public class DrivingRouteLine extends RouteLine {

    DrivingRouteLine(LatLng start, LatLng end) {
        super(start, end, 40);
    }
}
