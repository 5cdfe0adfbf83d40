// Stand-in for the Umeng share SDK (not the real library): no platform returns results here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Nothing waits for an activity result, so this does nothing. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
