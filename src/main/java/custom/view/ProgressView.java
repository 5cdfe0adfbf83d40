/*
 * Shows a modal progress dialog. show() builds an AlertDialog, swaps its content for an inflated
 * layout holding a title and a ProgressWheel, and blocks cancel by outside touch. The wheel either
 * spins without end or, in percentage mode, is driven by setProgress; dismiss() closes the dialog,
 * and show() must come first because only it sets the dialog and wheel fields.
 */
package custom.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.todddavies.components.progressbar.ProgressWheel;
import com.lanlevio.sports.R;

@SuppressLint("InflateParams")
public class ProgressView extends View{

    private AlertDialog dialog;
    private String title = "";
    private Context theContext;
    private TextView title_tv;
    private ProgressWheel progress_pw;
    private boolean showProgress;
    /**
     * Set true by show() and false by dismiss().
     */
    public boolean isShowing;

    public ProgressView(Context context, String titleString, boolean willShowProgress) {
        super(context);
        theContext = context;
        title = titleString;
        showProgress = willShowProgress;
    }

    public ProgressView(Context context, boolean willShowProgress) {
        super(context);
        theContext = context;
        showProgress = willShowProgress;
    }

    public void show() {

        dialog = new AlertDialog.Builder(theContext).show();
        isShowing = true;

        LayoutInflater mInflater = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View progress_view = mInflater.inflate(R.layout.progress_view, null);
        dialog.getWindow().setContentView(progress_view);
        dialog.setCanceledOnTouchOutside(false);

        title_tv = (TextView) progress_view.findViewById(R.id.title_tv);
        // An empty title, as the two-argument constructor leaves it, falls back to the PW_title
        // string resource.
        if (title.length() > 0) {
            title_tv.setText(title);
        } else {
            title_tv.setText(R.string.PW_title);
        }

        progress_pw = (ProgressWheel) progress_view.findViewById(R.id.progress_pw);
        progress_pw.setSpinSpeed(8);
        // Percentage mode starts the wheel text at 0%; any other mode spins without a value.
        if (showProgress) {
            progress_pw.setText("0%");
        } else {
            progress_pw.spin();
        }

    }

    public void dismiss() {
        dialog.dismiss();
        isShowing = false;
    }

    /**
     * The float cast keeps percent / 100 from truncating to zero, so 50 gives 0.5 * 360 = 180.
     */
    public void setProgress(int percent) {
        // the wheel takes its progress in degrees (0-360)
        progress_pw.setProgress((int) ((float) percent / 100 * 360));
        progress_pw.setText(percent+"%");
    }

}
