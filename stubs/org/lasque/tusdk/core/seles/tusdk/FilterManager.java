// Stand-in for TuSdk's FilterManager: holds no filters; only its ready callback is used.
package org.lasque.tusdk.core.seles.tusdk;

public class FilterManager {

    /** Told when the filter manager is ready (see TuSdk.checkFilterManager). */
    public interface FilterManagerDelegate {
        void onFilterManagerInited(FilterManager manager);
    }
}
