/*
 * Shows short custom toasts in an "ok" or "info" layout and keeps at most one of them from this
 * class on screen by cancelling the previous one first. All state is static and shared between
 * calls. setMsg() reads mView, so it must run after a layout has been inflated.
 */
package widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.sports.R;

@SuppressLint("InflateParams")
public class ZMToast {
	private static Toast mToast;
	private static LayoutInflater mInflater;
	private static View mView;
	
	public static void ok(Context context, String msg) {
		cancelCurrentToast();
		// Only the application context is stored, so the static fields keep no reference to the
		// caller's context.
		mInflater = LayoutInflater.from(context.getApplicationContext());
		mView = mInflater.inflate(R.layout.toast_ok, null);
		setMsg(msg);
		mToast = new Toast(context.getApplicationContext());
		mToast.setView(mView);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	public static void info(Context context, String msg) {
		cancelCurrentToast();
		mInflater = LayoutInflater.from(context.getApplicationContext());
		mView = mInflater.inflate(R.layout.toast_info, null);
		setMsg(msg);
		mToast = new Toast(context.getApplicationContext());
		mToast.setView(mView);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	/**
	 * Expects the inflated layout to contain a TextView with the id msg_tv.
	 */
	private static void setMsg(String msg) {
		TextView msg_tv = (TextView) mView.findViewById(R.id.msg_tv);
		msg_tv.setText(msg);
	}
	
	/**
	 * Does nothing before the first toast. mToast is not cleared after cancelling.
	 */
	public static void cancelCurrentToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
