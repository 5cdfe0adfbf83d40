// Stand-in for the Baidu map search SDK (not the real library): a indoor route answer (never made here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {

    private IndoorRouteResult() {
    }
}
