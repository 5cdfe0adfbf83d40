// Stand-in for TuSdk's BitmapHelper: decodes an ImageSqlInfo's file into a Bitmap.
package org.lasque.tusdk.core.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

public class BitmapHelper {

    private BitmapHelper() {
    }

    /** The image at info.path, or null when there is none or it can't be decoded. */
    public static Bitmap getBitmap(ImageSqlInfo info) {
        if (info == null || info.path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(info.path);
    }
}
