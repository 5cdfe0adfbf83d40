/*
 * Static helpers with no shared state. They cover location and screen queries and unit
 * conversions, check whether a list is scrolled to its top, and size or empty folders recursively.
 * They also write bytes to a file and start an APK install through a FileProvider URI.
 */
package utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

//工具方法
public class Utilities {

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only tells whether the GPS provider is enabled in settings, not whether a position fix
        // is available.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Metres as display text in km with two decimals, as the running screen shows it: 1234 gives "1.23 km".
     */
    public static String distanceDouble2String(double distance) {
        return new DecimalFormat("0.00 km").format(distance / 1000);
    }

    public static DisplayMetrics getScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name, and returns 0 when the
        // platform defines none.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.75 gives
        // 17.5 + 0.5 = 18.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * True when the list shows its first row at its top edge, or has no rows.
     */
    public static boolean isListViewReachTopEdge(ListView listView) {
        if (listView.getChildCount() == 0)
            return true;
        // Once any row above the first has scrolled away, the list is not at its top.
        if (listView.getFirstVisiblePosition() != 0)
            return false;
        View firstChild = listView.getChildAt(0);
        // A list at rest places its first child at the top padding, not at 0, so the padding is
        // the edge compared against.
        return firstChild.getTop() >= listView.getPaddingTop();
    }

    public static long getFolderSize(String path) {
        return getFolderSize(new File(path));
    }

    private static long getFolderSize(File file) {
        if (!file.exists())
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable directory or an I/O error, so such a folder
        // adds 0.
        if (children != null)
            for (File child : children)
                size += getFolderSize(child);
        return size;
    }

    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are powers of 1024: 1023 gives "1023B" with no decimals, 1536 gives "1.50KB".
        if (size < 1024)
            return size + "B";
        else if (size < 1024 * 1024)
            return df.format((double) size / 1024) + "KB";
        else if (size < 1024 * 1024 * 1024)
            return df.format((double) size / (1024 * 1024)) + "MB";
        return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void deleteDiscCache(String path) {
        File[] children = new File(path).listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                deleteDiscCache(child.getAbsolutePath());
            // Failed deletes are ignored, so anything that cannot be removed stays.
            child.delete();
        }
    }

    public static void byte2File(byte[] data, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        // Replaces any existing file of that name, and try-with-resources closes the stream even
        // when the write fails, after which the error is only printed.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void installApk(Context context, String dirPath, String fileName) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(dirPath, fileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets it
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
