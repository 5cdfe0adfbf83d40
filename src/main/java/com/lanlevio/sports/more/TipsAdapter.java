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
 * Rows of the tips list over the caller's own list: each shows the tip's "title" ("object_id" is
 * read by the caller).
 */
public class TipsAdapter extends ArrayAdapter<Map<String, Object>> {

    public TipsAdapter(Activity activity, List<Map<String, Object>> mapList) {
        super(activity, R.layout.tips_list_item, R.id.title_tv, mapList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.title_tv)).setText((String) getItem(position).get("title"));
        return view;
    }
}
