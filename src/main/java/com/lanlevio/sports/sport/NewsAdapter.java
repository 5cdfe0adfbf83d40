package com.lanlevio.sports.sport;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lanlevio.sports.R;

/**
 * Rows of the news list over the caller's own JSONArray of news API items: the picture
 * ("thumbnail_pic_s"), the title ("title"), and the source with the date ("author_name", "date").
 */
public class NewsAdapter extends ArrayAdapter<Object> {

	public NewsAdapter(Activity activity, JSONArray dataArray) {
		super(activity, R.layout.news_list_item, dataArray);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_list_item, parent, false);
		JSONObject object = (JSONObject) getItem(position);
		Glide.with(getContext()).load(object.getString("thumbnail_pic_s"))
				.into((ImageView) convertView.findViewById(R.id.pic_imgv));
		((TextView) convertView.findViewById(R.id.title_tv)).setText(object.getString("title"));
		((TextView) convertView.findViewById(R.id.from_tv)).setText(object.getString("author_name") + "  " + object.getString("date"));
		return convertView;
	}
}
