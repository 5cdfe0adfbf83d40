// Stand-in for the Baidu map search SDK (not the real library): plans routes without a server.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Each search answers the listener, posted to the main thread, with one straight route line from
 * the start node to the end node (no line, RESULT_NOT_FOUND, if a node has no location).
 */
public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        LatLng start = location(option.from);
        LatLng end = location(option.to);
        final DrivingRouteResult result = new DrivingRouteResult(
                start != null && end != null ? new DrivingRouteLine(start, end) : null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    public void bikingSearch(BikingRoutePlanOption option) {
        LatLng start = location(option.from);
        LatLng end = location(option.to);
        final BikingRouteResult result = new BikingRouteResult(
                start != null && end != null ? new BikingRouteLine(start, end) : null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetBikingRouteResult(result);
                }
            }
        });
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        LatLng start = location(option.from);
        LatLng end = location(option.to);
        final WalkingRouteResult result = new WalkingRouteResult(
                start != null && end != null ? new WalkingRouteLine(start, end) : null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
    }

    /** Drops the answers not yet delivered; none come after this. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static LatLng location(PlanNode node) {
        return node != null ? node.location : null;
    }
}
