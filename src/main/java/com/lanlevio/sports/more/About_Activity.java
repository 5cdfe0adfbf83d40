/*
 * Shows a fixed about screen built from about_layout: onCreate fills the shared title bar with the
 * screen title, hides the title bar's right button, and wires the back button to a listener that
 * finishes the activity.
 */
package com.lanlevio.sports.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

public class About_Activity extends ZMBase_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);

        RelativeLayout titlebar_Layout = (RelativeLayout) this.findViewById(R.id.about_titlebar);
        TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
        title_tw.setText("关于");

        ButtonListener theButtonListener = new ButtonListener();
        Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);
        Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setVisibility(View.GONE);
    }

    class ButtonListener implements View.OnClickListener {

        /**
         * Casts the clicked view to Button, so this listener must only be registered on Buttons;
         * any id other than back_btn is ignored.
         */
        public void onClick(View v) {
            Button btn = (Button) v;
            switch (btn.getId()) {
                case R.id.back_btn:
                    About_Activity.this.finish();
                    break;
            }
        }
    }
}
