package com.lanlevio.sports.sport;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * A BaseAdapter over the caller's own list of rows, so notifyDataSetChanged shows what the caller
 * put in it; subclasses bind a row in getView.
 */
abstract class MapRowsAdapter extends BaseAdapter {
	protected final LayoutInflater mInflater;
	protected final List<Map<String, Object>> mapList;

	MapRowsAdapter(Activity activity, List<Map<String, Object>> mapList) {
		this.mInflater = LayoutInflater.from(activity);
		this.mapList = mapList;
	}

	@Override
	public int getCount() {
		return mapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
