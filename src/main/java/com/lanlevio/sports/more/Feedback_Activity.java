/*
 * Lets the user type feedback and upload it as a Feedback record through the AVOS cloud SDK.
 * onCreate sets up the title bar and registers one ButtonListener on both the back and submit
 * buttons. On submit the listener reads the stored imei from the user_info preferences and saves
 * it with the text in the background. The save callback clears the input and shows a thank-you
 * toast on success, or logs the error and shows a network toast on failure.
 */
package com.lanlevio.sports.more;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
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

// 反馈
public class Feedback_Activity extends ZMBase_Activity {

    /**
     * Read on submit and cleared only after a successful save, so text from a failed save stays in
     * place for another try.
     */
    private EditText content_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);

        RelativeLayout titlebar_Layout = (RelativeLayout) this.findViewById(R.id.feedback_titlebar);
        TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
        title_tw.setText("我要吐槽");

        ButtonListener theButtonListener = new ButtonListener();
        Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);
        Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setVisibility(View.GONE);

        content_et = (EditText) this.findViewById(R.id.content_et);
        Button submit_btn = (Button) this.findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(theButtonListener);
    }

    @SuppressLint("InflateParams")
    class ButtonListener implements View.OnClickListener {

        public void onClick(View v) {
            Button btn = (Button) v;

            switch (btn.getId()) {
                case R.id.submit_btn:
                    // Any non-empty text is sent, including text of only spaces; an empty field
                    // shows a prompt instead and nothing is saved.
                    if (content_et.getText().length() > 0) {
                        SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
                        // Falls back to an empty string when no imei has been stored, so the
                        // record is still saved.
                        String dimei = settings.getString("imei", "");

                        AVObject aFeedback = new AVObject("Feedback");

                        aFeedback.put("content", content_et.getText().toString());
                        aFeedback.put("imei", dimei);

                        aFeedback.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // A null exception means the save succeeded.
                                if (null == e) {
                                    content_et.setText("");
                                    ZMToast.ok(Feedback_Activity.this, "谢谢参与，奖励一朵小红花");
                                } else {
                                    Log.i("Feedback", "aFeedback  saveInBackground, error : " + e.toString());
                                    ZMToast.info(Feedback_Activity.this, "网络不给力哦");
                                }
                            }
                        });
                    } else {
                        ZMToast.info(Feedback_Activity.this, "请输入您的宝贵意见");
                    }
                    break;
                case R.id.back_btn:
                    Feedback_Activity.this.finish();
                    break;
            }
        }
    }
}
