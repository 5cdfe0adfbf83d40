// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

import android.content.Context;

/** Entry point: initialize (re)starts the local server with the seed data in avoscloud_data.json. */
public class AVOSCloud {
    public static void initialize(Context context, String applicationId, String clientKey) {
        LocalServer.start(context);
    }
}
