/*
 * Collects free-text feedback and uploads it to the AVOS cloud as a Feedback object. The back and
 * submit buttons share one ButtonListener: back finishes the activity, while submit checks the
 * text box, builds the object with the content and the imei stored in the user_info preferences,
 * and saves it in the background. The save callback reports the outcome with a toast and clears
 * the box on success.
 */
package com.lanlevio.sports;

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

import widget.ZMToast;

public class Feedback_Activity extends ZMBase_Activity {
	private EditText content_et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		
		final RelativeLayout titlebar_Layout=(RelativeLayout)findViewById(R.id.feedback_titlebar);
		TextView title_tw=(TextView)titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("我要吐槽");
		
		ButtonListener theButtonListener = new ButtonListener ();
		Button back_btn=(Button)titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		Button right_btn=(Button)titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		
		content_et=(EditText)findViewById(R.id.content_et);
		Button submit_btn=(Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(theButtonListener);

	}
	
	
	@SuppressLint("InflateParams") 
	class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {

			final Button btn=(Button) v;
	      	switch(btn.getId()){
	      	   case R.id.back_btn:{
	      		 Feedback_Activity.this.finish();
		  		break;
	      	}
	      	case R.id.submit_btn:{
	      		// Empty input gets a prompt instead of a request; whitespace-only text still
	      		// counts as content and is sent.
	      		if(content_et.getText().length()>0){
	      		// A missing "imei" entry is sent as an empty string.
	      		SharedPreferences userinfoSP=getSharedPreferences("user_info",MODE_PRIVATE);
	      		String dimei=userinfoSP.getString("imei", "");
		      		AVObject aFeedback = new AVObject("Feedback");
		      		aFeedback.put("content", content_et.getText().toString());
		      		aFeedback.put("imei", dimei);
		      		// Each tap with text creates and saves a new object; the box is cleared only
		      		// after the server confirms the save.
		      		aFeedback.saveInBackground(new SaveCallback() {
		      			   @Override
		      			   public void done(AVException e) {
		      			        if (e != null) {
		      			        	Log.i("Feedback","aFeedback "+" 上传失败,info : "+e.toString());
		      			        	ZMToast.info(Feedback_Activity.this, "哇噢，网络有点不给力");
		      			        } else {
		      			        	// After a failed save the text stays in the box, so the user
		      			        	// can retry without retyping.
		      			        	content_et.setText("");
		      			        	ZMToast.ok(Feedback_Activity.this, "谢谢亲，奖励一朵小红花");
		      			        }
		      			   }
		      	   });
	      		}else {
	      			ZMToast.info(Feedback_Activity.this, "请输入您的宝贵意见");
				}
	      		break;
	      	}
	      	
	      }
		}
	}
}
