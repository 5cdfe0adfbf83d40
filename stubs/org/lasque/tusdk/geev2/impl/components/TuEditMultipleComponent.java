// Stand-in for TuSdk's TuEditMultipleComponent: when shown it finishes at once, handing back the images unchanged.
package org.lasque.tusdk.geev2.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows no editor: {@link #showComponent()} writes each draft's bitmap, unchanged, to a JPEG file
 * in the app's pictures folder and calls the delegate at once, on the calling thread, with a
 * {@link TuSdkResult} whose images are those files (error null, fragment null). If a file can't
 * be written, the delegate gets the images written so far and an Error saying why.
 */
public class TuEditMultipleComponent extends TuSdkComponent {

    private final Activity activity;
    private final List<TuDraftImageWrap> drafts;
    private final TuSdkComponent.TuSdkComponentDelegate delegate;

    public TuEditMultipleComponent(Activity activity, List<TuDraftImageWrap> drafts,
                                   TuSdkComponent.TuSdkComponentDelegate delegate) {
        this.activity = activity;
        this.drafts = drafts == null ? new ArrayList<TuDraftImageWrap>() : drafts;
        this.delegate = delegate;
    }

    /** Nothing is shown, so there is nothing to dismiss; kept for the chained call. */
    public TuEditMultipleComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        return this;
    }

    public void showComponent() {
        TuSdkResult result = new TuSdkResult();
        Error error = null;
        try {
            File dir = outputDir();
            long stamp = System.currentTimeMillis();
            for (int i = 0; i < drafts.size(); i++) {
                Bitmap image = drafts.get(i) == null ? null : drafts.get(i).getImage();
                if (image == null) {
                    continue;
                }
                File file = new File(dir, "tusdk_" + stamp + "_" + i + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    if (!image.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        throw new IOException("could not encode image " + i);
                    }
                }
                ImageSqlInfo info = new ImageSqlInfo();
                info.path = file.getAbsolutePath();
                result.images.add(info);
            }
        } catch (IOException e) {
            error = new Error("TuEditMultipleComponent: " + e.getMessage(), e);
        }
        if (delegate != null) {
            delegate.onComponentFinished(result, error, null);
        }
    }

    private File outputDir() throws IOException {
        File base = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = activity.getFilesDir();
        }
        File dir = new File(base, "tusdk");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }
}
