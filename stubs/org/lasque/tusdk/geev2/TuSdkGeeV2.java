// Stand-in for TuSdk's TuSdkGeeV2: builds the multiple-image edit component.
package org.lasque.tusdk.geev2;

import android.app.Activity;

import org.lasque.tusdk.geev2.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;

import java.util.List;

public class TuSdkGeeV2 {

    private TuSdkGeeV2() {
    }

    /** An edit component for the images; it does its work when shown (showComponent). */
    public static TuEditMultipleComponent editMultipleCommponentWithDraftImageList(
            List<TuDraftImageWrap> images, Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuEditMultipleComponent(activity, images, delegate);
    }
}
