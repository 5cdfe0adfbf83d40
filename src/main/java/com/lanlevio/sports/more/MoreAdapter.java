/*
 * Adapts the caller's list of maps to more_list_item rows, showing each map's title on the left
 * and its detail on the right. ArrayAdapter keeps the list it is given, so the caller's changes
 * appear after notifyDataSetChanged.
 */
package com.lanlevio.sports.more;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlevio.sports.R;

import java.util.List;
import java.util.Map;

/**
 * Title/detail rows ("title" on the left, "detail" on the right) over the caller's own list.
 */
public class MoreAdapter extends ArrayAdapter<Map<String, String>> {

    public MoreAdapter(Activity activity, List<Map<String, String>> mapList) {
        super(activity, R.layout.more_list_item, R.id.title_tv, mapList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates or reuses the row and writes the map's toString into title_tv; the next
        // lines overwrite that text with the title.
        View view = super.getView(position, convertView, parent);
        Map<String, String> map = getItem(position);
        ((TextView) view.findViewById(R.id.title_tv)).setText(map.get("title"));
        ((TextView) view.findViewById(R.id.detail_tv)).setText(map.get("detail"));
        return view;
    }
}
