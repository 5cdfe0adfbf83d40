// Stand-in for the Baidu map search SDK (not the real library): a planned route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A straight route: one step from the start to the end. Its distance is the great-circle distance
 * and its duration that distance at the given speed.
 */
public class RouteLine {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<RouteStep> steps = new ArrayList<RouteStep>();
    private final int distance;
    private final int duration;

    protected RouteLine(LatLng start, LatLng end, double speedKmh) {
        starting = new RouteNode(start);
        terminal = new RouteNode(end);
        steps.add(new RouteStep(new ArrayList<LatLng>(Arrays.asList(start, end))));
        double metres = DistanceUtil.getDistance(start, end);
        distance = (int) Math.round(metres);
        duration = (int) Math.round(metres / (speedKmh / 3.6));
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<RouteStep> getAllStep() {
        return steps;
    }

    /** Metres. */
    public int getDistance() {
        return distance;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }
}
