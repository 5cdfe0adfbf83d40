/*
 * Shows a list of tip titles fetched from the backend "Tips" class and opens a detail screen for
 * the tapped tip. onCreate sets up the title bar and binds an adapter to mapList. Only when the
 * device is online does it run a background query, newest first, whose callback refills mapList in
 * place and notifies the adapter. A tap passes the chosen tip's object id through a static field
 * of TipsDetail_Activity, so that field is set before the detail activity is started.
 */
package com.lanlevio.sports.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.NetworkService;

import widget.ProgressView;
import widget.ZMToast;

public class Tips_Activity extends ZMBase_Activity {

    /**
     * The adapter is built over the same list object that the query callback clears and refills.
     * The list must therefore be changed in place; assigning a new list would leave the adapter
     * showing the old one.
     */
    private TipsAdapter adapter = null;
    /**
     * Each entry holds two keys, "object_id" and "title", one entry per fetched tip, in query
     * order.
     */
    private List<Map<String, Object>> mapList;
    /**
     * Only created in the connected branch, so it stays null when the device is offline.
     */
    private ProgressView pv;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_layout);

        RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.tipslist_titlebar);
        TextView title_tw = (TextView)titlebar_Layout.findViewById(R.id.title_tw);
        title_tw.setText("运动小贴士");
        ButtonListener theButtonListener = new ButtonListener();
        Button back_btn = (Button)titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);
        Button right_btn = (Button)titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setVisibility(View.GONE);

        ListView tipslist_lv = (ListView) findViewById(R.id.tipslist_lv);
        mapList = new ArrayList<Map<String, Object>>();
        adapter = new TipsAdapter(Tips_Activity.this, mapList);
        tipslist_lv.setAdapter(adapter);

        tipslist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mapList directly because the adapter is backed by that same
                // list.
                Map<String, Object> map = mapList.get(position);
                if (map != null) {
                    String object_id = (String) map.get("object_id");
                    // The detail screen reads the id from this static field, not from the intent,
                    // so the field is assigned before startActivity.
                    TipsDetail_Activity.object_id = object_id;
                    Intent aIntent = new Intent(Tips_Activity.this, TipsDetail_Activity.class);
                    startActivity(aIntent);
                }
            }
        });

        // When offline, no query is made, so the list stays empty and no message is shown.
        Boolean isConnected = new NetworkService().isConnectedToInternet(this);
        if (isConnected) {
            pv = new ProgressView(this, false);
            pv.show();
            AVQuery<AVObject> query = new AVQuery<>("Tips");
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<AVObject>() {
                public void done(List<AVObject> avObjects, AVException e) {
                    // pv is non-null here because this callback is only registered inside the
                    // connected branch.
                    if (pv.isShowing) {
                        pv.dismiss();
                    }
                    if (e == null) {
                        // Clearing first makes a repeated callback replace the entries instead of
                        // duplicating them.
                        mapList.clear();
                        for (int i = 0; i < avObjects.size(); i++) {
                            AVObject aTips = avObjects.get(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("object_id", aTips.getObjectId());
                            map.put("title", aTips.getString("title"));
                            mapList.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a query error the list keeps whatever it held before.
                        ZMToast.info(Tips_Activity.this, "网络不给力哦");
                    }
                }
            });
        }
    }

    class ButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            Button btn = (Button)v;
            switch(btn.getId()) {
                case R.id.back_btn:
                    Tips_Activity.this.finish();
                    break;
            }
        }
    }
}
