// Stand-in for the xinlan image editor's BaseActivity: a plain Activity with its loading-dialog helper.
package com.xinlan.imageedit.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class BaseActivity extends Activity {

    /** A spinning progress dialog showing title; canCancel says whether back/outside taps close it. Not yet shown. */
    @SuppressWarnings("deprecation")
    public static Dialog getLoadingDialog(Context context, String title, boolean canCancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(title);
        dialog.setIndeterminate(true);
        dialog.setCancelable(canCancel);
        dialog.setCanceledOnTouchOutside(canCancel);
        return dialog;
    }
}
