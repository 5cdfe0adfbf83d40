/*
 * Keeps the application context in a static field and answers device questions from it: an
 * identifier and the screen size in pixels. init must run before any getter, or the field is null
 * and the getters throw.
 */
package utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

//应用信息，context 由 Application 设置
public class AppInfo {
    private static Context context;

    public static void init(Context appContext) {
        // Storing the application context rather than the passed one keeps no activity alive
        // through this static field.
        context = appContext.getApplicationContext();
    }

    /**
     * The phone's IMEI where the system gives it, else the device's ANDROID_ID; needs READ_PHONE_STATE.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone permission this throws SecurityException, caught below so the
            // ANDROID_ID fallback takes over.
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            id = null;
        }
        if (id == null || id.length() == 0)
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id;
    }

    public static int getScreenWidth() {
        // Read from the current resources, so the width and height swap when the orientation
        // changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
