/*
 * Shows a modal progress dialog whose content is an inflated layout with a title label and a
 * progress wheel. show() creates the dialog and looks up both views, so it must run before
 * dismiss() or setProgress(), which use them. When built with willShowProgress true, the wheel
 * starts at "0%" and setProgress() moves it; otherwise it just spins. isShowing is set by show()
 * and cleared by dismiss().
 */
package widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.todddavies.components.progressbar.ProgressWheel;
import com.lanlevio.sports.R;

@SuppressLint("InflateParams")
public class ProgressView extends View {
	private Context theContext;
	/**
	 * Starts empty so the constructor without a title falls back to the default label in show().
	 */
	private String title = "";
	
	private AlertDialog dialog;
	public boolean isShowing;
	private boolean showProgress;
	
	private TextView title_tv;
	private ProgressWheel progress_pw;
	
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
		
		LayoutInflater inflater = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View progress_view = inflater.inflate(R.layout.progress_view, null);
		dialog.getWindow().setContentView(progress_view);
		// A transparent background leaves only the inflated layout visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCanceledOnTouchOutside(false);
		
		title_tv = (TextView) progress_view.findViewById(R.id.title_tv);
		// An empty title selects the fixed default text.
		if (title.length() > 0)
			title_tv.setText(title);
		else
			title_tv.setText("努力加载中...");
		
		progress_pw = (ProgressWheel) progress_view.findViewById(R.id.progress_pw);
		progress_pw.setSpinSpeed(8);
		// Percentage mode shows text and waits for setProgress(); the other mode spins with no
		// value.
		if (showProgress)
			progress_pw.setText("0%");
		else
			progress_pw.startSpinning();
	}
	
	public void dismiss() {
		progress_pw.stopSpinning();
		dialog.dismiss();
		isShowing = false;
	}

	/**
	 * Dividing as a float keeps fractions, so 25 gives 0.25 * 360 = 90 degrees rather than the 0
	 * integer division would give.
	 */
	public void setProgress(int percent) {
		// the wheel takes its progress in degrees (0-360)
		progress_pw.setProgress((int)((float)percent/100*360));
		progress_pw.setText(percent+"%");
	}

}
