/*
 * Binds each map in the list to a row showing an icon resource and a name, using the inflater and
 * list held by the superclass and reusing a recycled row when one is offered.
 */
package com.lanlevio.sports.sport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.sports.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the 运动 tab: an icon ("icon", a resource id) and a name ("name").
 */
public class SportsAdapter extends MapRowsAdapter {

	public SportsAdapter(Activity activity, List<Map<String, Object>> mapList) {
		super(activity, mapList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.sports_list_item, parent, false);
		// The map must hold an Integer under "icon", because unboxing a missing value inside
		// setImageResource throws.
		Map<String, Object> map = mapList.get(position);
		((ImageView) convertView.findViewById(R.id.icon_imgv)).setImageResource((Integer) map.get("icon"));
		((TextView) convertView.findViewById(R.id.name_tv)).setText((String) map.get("name"));
		return convertView;
	}
}
