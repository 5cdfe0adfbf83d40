// Stand-in for TuSdk's TuDraftImageWrap: one image handed to an edit component.
package org.lasque.tusdk.modules.components.edit;

import android.graphics.Bitmap;

public class TuDraftImageWrap {

    private Bitmap image;

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /** Read by the edit component. */
    public Bitmap getImage() {
        return image;
    }
}
