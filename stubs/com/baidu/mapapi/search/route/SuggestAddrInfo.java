// Stand-in for the Baidu map search SDK (not the real library): address suggestions (never made here).
package com.baidu.mapapi.search.route;

public class SuggestAddrInfo {

    private SuggestAddrInfo() {
    }
}
