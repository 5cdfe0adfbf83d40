/*
 * Builds the main screen from three bottom tabs. Each tab's click calls selectTab with its own
 * index. selectTab creates a tab's fragment the first time that tab is chosen; after that it only
 * hides the previous fragment and shows the chosen one, so a hidden fragment keeps its state.
 * Activity results go to the share SDK first. Results and permission replies that super has not
 * already routed to a fragment are then passed to every fragment made so far.
 */
package com.lanlevio.sports;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.sports.circle.Publishs_Fragment;
import com.lanlevio.sports.more.More_Fragment;
import com.lanlevio.sports.sport.Sports_Fragment;
import com.umeng.socialize.UMShareAPI;

/**
 * The main screen: 运动, 运动圈 and 更多 in a bottom bar; each fragment is made once and shown or hidden.
 */
public class Tab_Activity extends ZMBase_Activity {
	/**
	 * Indexed like tabs: 0 is sport, 1 is circle, 2 is more. An entry stays null until its tab is
	 * first selected.
	 */
	private final Fragment[] fragments = new Fragment[3];
	private TextView[] tabs;
	/**
	 * -1 means no tab is shown yet, so the first selectTab has nothing to hide.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);

		tabs = new TextView[]{(TextView) findViewById(R.id.tab_sport_tv), (TextView) findViewById(R.id.tab_circle_tv),
				(TextView) findViewById(R.id.tab_more_tv)};
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so each anonymous listener keeps its own index.
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
		selectTab(0);
	}

	private void selectTab(int index) {
		// Reselecting the shown tab returns early, so no transaction hides and shows the same
		// fragment.
		if (index == current)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0)
			transaction.hide(fragments[current]);
		if (fragments[index] == null) {
			// The index picks the class: 0 gives Sports_Fragment, 1 gives Publishs_Fragment, and
			// any other value gives More_Fragment.
			fragments[index] = index == 0 ? new Sports_Fragment() : index == 1 ? new Publishs_Fragment() : new More_Fragment();
			transaction.add(R.id.tab_content, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		// Only the chosen tab is marked selected; index 1, for example, leaves tabs 0 and 2
		// unselected.
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setSelected(i == index);
		current = index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// Requests made from a fragment come back to it through super; those started from the
		// activity itself (such as 20 from the circle's rows) are handed to the fragments here.
		if ((requestCode & 0xffff0000) == 0)
			for (Fragment fragment : fragments)
				if (fragment != null)
					fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Uses the same mask as for results. A code with any upper 16 bits set was issued through
		// a fragment and super delivers it, so only plain codes are passed on here.
		if ((requestCode & 0xffff0000) == 0)
			for (Fragment fragment : fragments)
				if (fragment != null)
					fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
