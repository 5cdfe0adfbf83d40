/*
 * Shows the guidance screen: a title bar whose back button finishes the activity, and one line
 * naming the route the navigation engine launched. The names of the launched nodes are read from
 * the BaiduNaviManager singleton and joined with arrows in list order.
 */
package com.lanlevio.sports.sport;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.util.List;

/**
 * The guidance screen opened by SiteMap_Activity's onJumpToNavigator: it shows the route the
 * navigation engine launched, start first. Back (button or key) finishes it.
 */
public class SiteNavigator_Activity extends ZMBase_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitenavigator_layout);

		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.sitenavigator_titlebar);
		TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("导航");
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);

		StringBuilder route = new StringBuilder();
		// Read once at creation; nothing here updates the text afterwards.
		List<BNRoutePlanNode> nodes = BaiduNaviManager.getInstance().getLaunchedNodes();
		// Arrows go only between names: nodes A, B and C give "A → B → C", one node gives just its
		// name, and an empty list gives empty text.
		for (int i = 0; i < nodes.size(); i++) {
			if (i > 0)
				route.append(" → ");
			route.append(nodes.get(i).getName());
		}
		TextView route_tw = (TextView) findViewById(R.id.route_tw);
		route_tw.setText(route.toString());
	}
}
