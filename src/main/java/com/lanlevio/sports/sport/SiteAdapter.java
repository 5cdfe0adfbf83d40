/*
 * Binds the caller's venue maps to sites_list_item rows, reusing a recycled row view when one is
 * passed in. Cube's image loader fetches the logo and shows default_img while it loads. The name,
 * address and distance are plain text taken from the map.
 */
package com.lanlevio.sports.sport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.sports.R;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.util.List;
import java.util.Map;

/**
 * Venue rows over the caller's own list: the "logo" thumbnail URL, "name", "address" and
 * "distance" (text, "" when there is no fix).
 */
public class SiteAdapter extends MapRowsAdapter {
	private final ImageLoader imageLoader;

	public SiteAdapter(Activity activity, List<Map<String, Object>> mapList) {
		super(activity, mapList);
		// One loader per adapter, shared by all rows of the list.
		this.imageLoader = ImageLoaderFactory.create(activity);
		((DefaultImageLoadHandler) imageLoader.getImageLoadHandler()).setLoadingResources(R.drawable.default_img);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.sites_list_item, parent, false);
		// Each value is cast to String, so the caller must store logo, name, address and distance
		// as strings. Any other type would throw a ClassCastException here.
		Map<String, Object> map = mapList.get(position);
		((CubeImageView) convertView.findViewById(R.id.logo_iv)).loadImage(imageLoader, (String) map.get("logo"));
		((TextView) convertView.findViewById(R.id.name_tv)).setText((String) map.get("name"));
		((TextView) convertView.findViewById(R.id.address_tv)).setText((String) map.get("address"));
		((TextView) convertView.findViewById(R.id.distance_tv)).setText((String) map.get("distance"));
		return convertView;
	}
}
