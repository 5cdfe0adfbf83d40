/*
 * Binds video entries to list rows. Each entry is a map holding a cover URL, a title and a
 * description. The cover is loaded asynchronously by Glide into the row's ImageView, while both
 * texts are set directly.
 */
package com.lanlevio.sports.sport;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlevio.sports.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the video list: the cover ("cover", a URL), the title ("title") and the description
 * ("description"), over the caller's own list.
 */
public class VideoAdapter extends ArrayAdapter<Map<String, Object>> {

	public VideoAdapter(Activity activity, List<Map<String, Object>> mapList) {
		// ArrayAdapter keeps the given list itself, so getItem reads the caller's list, and later
		// changes to it show after notifyDataSetChanged.
		super(activity, R.layout.video_list_item, mapList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.video_list_item, parent, false);
		Map<String, Object> map = getItem(position);
		// Glide binds the load to the target view, so a reused row that gets a new cover replaces
		// the earlier pending load for that view.
		Glide.with(getContext()).load((String) map.get("cover"))
				.into((ImageView) convertView.findViewById(R.id.cover_imgv));
		((TextView) convertView.findViewById(R.id.title_tv)).setText((String) map.get("title"));
		((TextView) convertView.findViewById(R.id.description_tv)).setText((String) map.get("description"));
		return convertView;
	}
}
