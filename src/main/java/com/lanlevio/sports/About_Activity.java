/*
 * Shows a static about page: onCreate fills the shared title bar with its heading, hides the
 * right-hand button and hands the back button to ButtonListener, which finishes the activity.
 */
package com.lanlevio.sports;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class About_Activity extends ZMBase_Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		
		final RelativeLayout titlebar_Layout=(RelativeLayout)findViewById(R.id.about_titlebar);
		TextView title_tw=(TextView)titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("关于");
		
		ButtonListener theButtonListener = new ButtonListener ();
		Button back_btn=(Button)titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		Button right_btn=(Button)titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);

	}
	
	
	class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {

			// The cast assumes only Buttons register this listener, which holds here because
			// back_btn is its only user.
			final Button btn=(Button) v;
	      	switch(btn.getId()){
	      	   case R.id.back_btn:{
	      		 About_Activity.this.finish();
		  		break;
	      	}
	      	
	      }
		}
	}
}
