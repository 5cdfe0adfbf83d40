// Stand-in for the Baidu map search SDK (not the real library): the answer to a walking route request.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** One route line, or none with error RESULT_NOT_FOUND. */
public class WalkingRouteResult extends SearchResult {

    private final List<WalkingRouteLine> routeLines = new ArrayList<WalkingRouteLine>();

    WalkingRouteResult(WalkingRouteLine line) {
        if (line != null) {
            routeLines.add(line);
        }
        error = line != null ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND;
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }

    /** There are never suggestions here. */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
