// Draws a planned route on a BaiduMap: its line in the mode's colour and its start and end markers.
package baidumaputil;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay<T extends RouteLine> extends OverlayManager {

    private final int color;
    private T route;

    RouteOverlay(BaiduMap baiduMap, int color) {
        super(baiduMap);
        this.color = color;
    }

    public void setData(T route) {
        this.route = route;
    }

    /** The route's line, with a marker at its start and one at its end. */
    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (route == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (RouteStep step : route.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        if (points.size() >= 2) {
            options.add(new PolylineOptions().width(10).color(color).points(points));
        }
        // A small blank icon: the overlays don't depend on the app's images.
        BitmapDescriptor icon = BitmapDescriptorFactory
                .fromBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        options.add(new MarkerOptions().position(route.getStarting().getLocation()).icon(icon));
        options.add(new MarkerOptions().position(route.getTerminal().getLocation()).icon(icon));
        return options;
    }

    /** Takes the click when the marker is one of this route's. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return mOverlayList.contains(marker);
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return mOverlayList.contains(polyline);
    }
}
