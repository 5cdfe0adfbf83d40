// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

import android.content.Intent;

/** App-open tracking: the opens are counted here instead of being sent to a server. */
public class AVAnalytics {
    private static int appOpens;

    public static synchronized void trackAppOpened(Intent intent) {
        appOpens++;
    }
}
