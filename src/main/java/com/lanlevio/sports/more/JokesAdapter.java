package com.lanlevio.sports.more;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanlevio.sports.R;

/**
 * Rows of the jokes list over the caller's own array of qiushibaike items: each shows its text
 * ("content").
 */
class JokesAdapter extends ArrayAdapter<Object> {

    JokesAdapter(Activity activity, JSONArray array) {
        super(activity, R.layout.jokes_list_item, R.id.content_tv, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.content_tv)).setText(((JSONObject) getItem(position)).getString("content"));
        return view;
    }
}
