/*
 * Submits a correction for one site: the title and content typed into two fields are saved as a
 * new SiteCorrect cloud object, together with the site's id and name. The site comes from the
 * static site_name and site_id fields, which are read at submit time, so they must be set before
 * submit is tapped. ButtonListener handles both the back button and submit.
 */
package com.lanlevio.sports;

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

import widget.ZMToast;

public class SiteCorrect_Activity extends ZMBase_Activity{

	private EditText title_et, content_et;
	public static String site_name;
	public static int site_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitecorrect_layout);

		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.sitecorrect_titlebar);
		TextView title_tw = (TextView) titlebar_Layout
				.findViewById(R.id.title_tw);
		title_tw.setText("信息纠错");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button) titlebar_Layout
				.findViewById(R.id.right_btn);
		// The right title-bar button is hidden because this screen has no second action.
		right_btn.setVisibility(View.GONE);

		title_et = (EditText) findViewById(R.id.title_et);
		content_et = (EditText) findViewById(R.id.content_et);

		Button submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(theButtonListener);
	}

	@SuppressLint("InflateParams")
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.submit_btn:
				// Only length is checked, so an empty field stops the submit with a prompt, while
				// whitespace-only text passes.
				if (title_et.getText().length() <= 0) {
					ZMToast.info(SiteCorrect_Activity.this, "请输入标题");
					return;
				}

				if (content_et.getText().length() <= 0) {
					ZMToast.info(SiteCorrect_Activity.this, "请输入详细内容");
					return;
				}

				final AVObject aSiteCorrect = new AVObject("SiteCorrect");
				aSiteCorrect.put("site_id", site_id);
				aSiteCorrect.put("site_name", site_name);
				aSiteCorrect.put("title", title_et.getText().toString());
				aSiteCorrect.put("content", content_et.getText().toString());

				// The save runs off the UI thread. On failure the typed text is kept so the user
				// can resubmit, and on success both fields are cleared. Each tap that passes
				// validation creates a new object.
				aSiteCorrect.saveInBackground(new SaveCallback() {

					@Override
					public void done(AVException arg0) {
						if (arg0 != null) {
							Log.i("aSiteCorrect", "aSiteCorrect  上传失败,info : "
									+ arg0.toString());
							ZMToast.info(SiteCorrect_Activity.this,
									"哇哦，网络有点不给力");
						} else {
							title_et.setText("");
							content_et.setText("");
							ZMToast.ok(SiteCorrect_Activity.this, "谢谢亲，奖励一朵小红花");
						}
					}
				});
				break;
			}
		}
	}
}
