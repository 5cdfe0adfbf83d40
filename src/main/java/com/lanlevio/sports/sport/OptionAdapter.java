package com.lanlevio.sports.sport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.sports.R;

import java.util.List;
import java.util.Map;

/**
 * One label ("content") a row for the filter pickers; "content_id" is read back by the caller.
 */
public class OptionAdapter extends MapRowsAdapter {

	public OptionAdapter(Activity activity, List<Map<String, Object>> mapList) {
		super(activity, mapList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.options_list_item, parent, false);
		((TextView) convertView.findViewById(R.id.content_tv)).setText((String) mapList.get(position).get("content"));
		return convertView;
	}
}
