/*
 * Runs a plank hold timer. The control button starts a count from zero or stops it. While
 * isHolding is true, the runnable reposts itself on the main-thread handler every second, adds 1
 * to holdTimerCount and redraws the time through TimeService. Stopping clears the flag and removes
 * the pending post, and onDestroy does both as well, so no tick updates the screen after it is
 * gone.
 */
package com.lanlevio.sports.sport;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import utility.TimeService;

/**
 * The plank screen: a hold timer. 开始 starts it from zero, 结束 stops it, and the time held stays
 * shown until the next start.
 */
public class Plank_Activity extends ZMBase_Activity {

	boolean isHolding = false; // 是否计时中
	long holdTimerCount = 0; // 支撑时长(s)

	private TextView time_tv; // 支撑时长 文本
	private Button control_btn; // 开始/结束 button

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plank_layout);
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.plank_titlebar);
		TextView title_tv = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tv.setText("平板支撑");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);

		time_tv = (TextView) findViewById(R.id.time_tv);
		// Shows zero before the first start.
		time_tv.setText(new TimeService().durationFromTimeinterval(holdTimerCount));
		control_btn = (Button) findViewById(R.id.control_btn);
		control_btn.setOnClickListener(theButtonListener);
	}

	// 主线程Handler，用于计时
	Handler handler = new Handler();

	// 每秒更新一次支撑时长
	Runnable runnable = new Runnable() {
		public void run() {
			// The flag check ends the loop even if a tick was already queued when the timer
			// stopped.
			if (isHolding) {
				holdTimerCount++;
				time_tv.setText(new TimeService().durationFromTimeinterval(holdTimerCount));
				// Each tick posts the next one, so after three ticks holdTimerCount reads 3.
				handler.postDelayed(this, 1000); // 设置延迟时间，此处是1秒
			}
		}
	};

	@Override
	protected void onDestroy() {
		isHolding = false;
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			Button btn = (Button) v;
			switch (btn.getId()) {
				case R.id.back_btn:
					Plank_Activity.this.finish();
					break;
				case R.id.control_btn:
					if (!isHolding) { // 开始支撑
						isHolding = true;
						// Reset on every start, so a new hold never adds to the previous one.
						holdTimerCount = 0;
						time_tv.setText(new TimeService().durationFromTimeinterval(holdTimerCount));
						control_btn.setText("结束");
						// The first tick comes one second after the press, so the display reaches
						// 1 only after a full second.
						handler.postDelayed(runnable, 1000); // 开始计时
					} else { // 结束支撑
						isHolding = false;
						handler.removeCallbacks(runnable);
						control_btn.setText("开始");
					}
					break;
			}
		}
	}
}
