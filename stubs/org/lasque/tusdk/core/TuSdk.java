// Stand-in for TuSdk's TuSdk entry point: the filter manager it checks is ready at once.
package org.lasque.tusdk.core;

import org.lasque.tusdk.core.seles.tusdk.FilterManager;

public class TuSdk {

    private static final FilterManager FILTER_MANAGER = new FilterManager();

    private TuSdk() {
    }

    /** Reports the filter manager as ready to the delegate, at once, on the calling thread. */
    public static void checkFilterManager(FilterManager.FilterManagerDelegate delegate) {
        if (delegate != null) {
            delegate.onFilterManagerInited(FILTER_MANAGER);
        }
    }
}
