// Draws a driving route on a BaiduMap: its line and its start and end markers.
package baidumaputil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends RouteOverlay<DrivingRouteLine> {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xCC3F7BE0);
    }
}
