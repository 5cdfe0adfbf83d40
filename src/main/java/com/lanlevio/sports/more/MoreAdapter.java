package com.lanlevio.sports.more;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.sports.R;

import java.util.List;
import java.util.Map;

/**
 * Title/detail rows ("title" on the left, "detail" on the right) over the caller's own list.
 */
public class MoreAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<Map<String, String>> mapList;

    public MoreAdapter(Activity activity, List<Map<String, String>> mapList) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.more_list_item, parent, false);
        Map<String, String> map = mapList.get(position);
        ((TextView) convertView.findViewById(R.id.title_tv)).setText(map.get("title"));
        ((TextView) convertView.findViewById(R.id.detail_tv)).setText(map.get("detail"));
        return convertView;
    }
}
