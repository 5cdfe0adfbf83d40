/*
 * Splash screen: records the app-open event with AVAnalytics, then after a 900 ms delay opens
 * Tab_Activity and finishes itself so Back does not return here.
 */
package com.lanlevio.sports;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.avos.avoscloud.AVAnalytics;

public class Launch_Activity extends ZMBase_Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.launch_layout);
    AVAnalytics.trackAppOpened(getIntent());
    
    new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
        	// Skips navigation if the user left the splash before the delay ended.
        	if (Launch_Activity.this.isFinishing())
        		return;
        	Intent aIntent=new Intent(Launch_Activity.this,Tab_Activity.class);
    		startActivity(aIntent);
    		Launch_Activity.this.finish();
        }
    }, 900);	
    
   }
}
