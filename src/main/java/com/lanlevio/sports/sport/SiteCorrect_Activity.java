/*
 * Lets the user send a correction for one venue. The caller sets the static site_id and site_name
 * before starting this screen. onCreate attaches one shared listener to the title-bar back button
 * and to the submit button. A submit whose title and content are both non-empty saves a
 * "SiteCorrect" object in the background, carrying the venue id, the venue name and the two texts.
 * On success both fields are cleared; on failure the error is logged and a toast is shown.
 */
package com.lanlevio.sports.sport;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import widget.ZMToast;

public class SiteCorrect_Activity extends ZMBase_Activity {
	/**
	 * These static fields are the hand-off from the calling screen and keep whatever was last
	 * written, so if no caller sets site_id the saved record carries 0.
	 */
	public static int site_id = 0;			//场馆对象的ID
	public static String site_name;
	private EditText title_et, content_et;

	// ------------------- 定义和各种监听器 -------------------
	@SuppressLint("InflateParams")
	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The cast holds because both views registered with this listener in onCreate are
			// Buttons.
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.back_btn:
				SiteCorrect_Activity.this.finish();
				break;
			case R.id.submit_btn:
				// Only length is checked, so a title of spaces passes; break leaves the switch
				// without sending anything.
				if (title_et.getText().length() <= 0) {
					ZMToast.info(SiteCorrect_Activity.this, "请输入标题");
					break;
				}
				if (content_et.getText().length() <= 0) {
					ZMToast.info(SiteCorrect_Activity.this, "请输入详细内容");
					break;
				}
				AVObject aSiteCorrect = new AVObject("SiteCorrect");
				aSiteCorrect.put("site_id", site_id);
				aSiteCorrect.put("site_name", site_name);
				aSiteCorrect.put("title", title_et.getText().toString());
				aSiteCorrect.put("content", content_et.getText().toString());
				// The fields are cleared only after a successful save, so a failed submission
				// keeps the user's text for another try.
				aSiteCorrect.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException e) {
						if (e != null) {
							Log.i("aSiteCorrect", "error : " + e.toString());
							ZMToast.info(SiteCorrect_Activity.this, "网络不给力哦");
						} else {
							title_et.setText("");
							content_et.setText("");
							ZMToast.ok(SiteCorrect_Activity.this, "谢谢参与，奖励一朵小红花");
						}
					}
				});
				break;
			}
		}

	}

	// ------------------- Activity的生命周期的主方法 -------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitecorrect_layout);
		RelativeLayout titlebar_Layout = (RelativeLayout) this
				.findViewById(R.id.sitecorrect_titlebar);
		TextView titleTextView = (TextView) titlebar_Layout
				.findViewById(R.id.title_tw);
		titleTextView.setText("信息纠错");
		
		// 设置titleBar中的按钮的监听器
		ButtonListener theButtonListener = new ButtonListener();
		Button leftButton = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		leftButton.setOnClickListener(theButtonListener);
		Button rightButton = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		// This screen has no title-bar action, so the right button is hidden.
		rightButton.setVisibility(View.GONE);
		title_et = (EditText) this.findViewById(R.id.title_et);
		content_et = (EditText) this.findViewById(R.id.content_et);
		Button submitButton = (Button) this.findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(theButtonListener);
	}
	
}
