/*
 * Fetches one batch of up to 200 image records from a remote image search endpoint and shows them
 * in a two-column staggered grid through GoddessAdapter. onCreate builds the title bar, the grid
 * and an empty shared array, then, only when a network connection is found, shows a progress view
 * and calls getItems. OkHttp delivers the callbacks off the main thread, so both paths post to the
 * UI thread. There the progress view is dismissed and either an error toast is shown or the array
 * is refilled and the adapter notified.
 */
package com.lanlevio.sports.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import utility.NetworkService;

import widget.ProgressView;
import widget.ZMToast;

public class Goddess_Activity extends ZMBase_Activity {
    /**
     * Same instance passed to the adapter; it must be changed in place, not reassigned, for the
     * grid to see new data.
     */
    private JSONArray dataArray;

    private RecyclerView recyclerView;
    private GoddessAdapter adapter;
    /**
     * Created only when a connection is found, which is also the only path that calls getItems, so
     * the callbacks use it without a null check.
     */
    private ProgressView pv;

    /**
     * Sent as the pn query parameter; starts at 0 for the first request.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goddess_layout);

        RelativeLayout titlebar_Layout = (RelativeLayout) this.findViewById(R.id.titlebar);
        TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
        title_tw.setText("美女鉴赏");

        ButtonListener theButtonListener = new ButtonListener();
        Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);
        Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        dataArray = new JSONArray();
        adapter = new GoddessAdapter(this, dataArray);
        recyclerView.setAdapter(adapter);

        Boolean isConnected = new NetworkService().isConnectedToInternet(this);

        // Without a connection nothing is requested and the grid stays empty, with no toast shown.
        if (isConnected) {
            pv = new ProgressView(this, false);
            pv.show();
            getItems();
        }
    }

    private void getItems() {
        String url = "http://image.baidu.com/wisebrowse/data?tag1=美女&tag2=全部&pn=" + index + "&rn=200";
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the request asynchronously; its callbacks arrive on an OkHttp worker
        // thread, not the main thread.
        Call call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("getItems", "onError: " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pv.isShowing) {
                            pv.dismiss();
                        }
                        ZMToast.info(Goddess_Activity.this, "网络不给力哦");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body in one go; result is final so the UI-thread
                // runnable can capture it.
                final String result = response.body().string();
                // An error status (such as a server's error page) or an empty body is taken as a
                // failure.
                if (!response.isSuccessful() || result.isEmpty()) {
                    // Calls onFailure directly so error statuses get the same dismiss-and-toast
                    // handling as network errors.
                    onFailure(call, new IOException("request failed: " + response.code()));
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pv.isShowing) {
                            pv.dismiss();
                        }

                        // A non-zero errno shows the server's reason text; otherwise the imgs
                        // array replaces the current contents rather than being appended to them.
                        JSONObject jsonObject = JSON.parseObject(result, JSONObject.class);
                        int errCode = jsonObject.getIntValue("errno");
                        if (0 != errCode) {
                            String errormsg = jsonObject.getString("reason");
                            ZMToast.info(Goddess_Activity.this, errormsg);
                        } else {
                            JSONArray records = jsonObject.getJSONArray("imgs");
                            dataArray.clear();
                            for (int i = 0; i < records.size(); i++) {
                                JSONObject object = records.getJSONObject(i);
                                // Records whose title contains a fixed phrase are left out of the
                                // grid.
                                if(!object.getString("title").contains("短发日本美少女喜屋武")){
                                    dataArray.add(object);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // index advances after every response, including a non-zero errno, but not
                        // after a network failure, an error status or an empty body.
                        index++;
                    }
                });
            }
        });
    }

    @SuppressLint("InflateParams")
    class ButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            Button btn = (Button) v;
            switch (btn.getId()) {
                case R.id.back_btn:
                    Goddess_Activity.this.finish();
                    break;
            }
        }
    }
}
