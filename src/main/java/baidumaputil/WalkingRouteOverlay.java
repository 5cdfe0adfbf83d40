// Draws a walking route on a BaiduMap: its line and its start and end markers.
package baidumaputil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends RouteOverlay<WalkingRouteLine> {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xCC8C4FD9);
    }
}
