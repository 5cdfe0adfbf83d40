package com.lanlevio.sports;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens; each draws its own title bar.
 */
public class ZMBase_Activity extends FragmentActivity {
}
