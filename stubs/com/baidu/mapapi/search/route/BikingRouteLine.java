// Stand-in for the Baidu map search SDK (not the real library): a biking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

/** A straight line from start to end, timed at 15 km/h. */
public class BikingRouteLine extends RouteLine {

    BikingRouteLine(LatLng start, LatLng end) {
        super(start, end, 15);
    }
}
