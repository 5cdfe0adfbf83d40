// Draws a biking route on a BaiduMap: its line and its start and end markers.
package baidumaputil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

public class BikingRouteOverlay extends RouteOverlay<BikingRouteLine> {

    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xCC2BB24C);
    }
}
