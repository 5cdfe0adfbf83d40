/*
 * Shows pages of text jokes from a remote endpoint in a list with pull-to-refresh and load-more.
 * onCreate sets up the title bar, the list and its adapter over a shared JSON array, a refresh
 * header, and a load-more container that stays hidden until data arrives, then loads the first
 * page if connected. Refresh and load-more both call getData; the shared page counter picks the
 * page and the isLoadingMore flag decides whether the response replaces or extends the list. Each
 * callback posts to the UI thread, where it ends the refresh, reports load-more state and clears
 * isLoadingMore.
 */
package com.lanlevio.sports.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import utility.NetworkService;
import utility.Utilities;

import widget.ProgressView;
import widget.ZMToast;

public class Jokes_Activity extends ZMBase_Activity {
    /**
     * Same instance the adapter reads; cleared on refresh and appended to on load-more, then
     * notifyDataSetChanged redraws the list.
     */
    private JSONArray dataArray;

    private ListView listView;
    private JokesAdapter adapter = null;
    private ProgressView pv;
    private PtrFrameLayout ptr_frame;
    private LoadMoreListViewContainer load_more_container;

    /**
     * Set only by the load-more handler and reset after every response, so a refresh, which leaves
     * it false, replaces the list while a load-more appends.
     */
    private boolean isLoadingMore = false;
    /**
     * One-based page number sent in the request; reset to 1 on refresh and incremented only after
     * a successful page.
     */
    private int page = 1;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jokes_layout);

        RelativeLayout titlebar_Layout = (RelativeLayout) this.findViewById(R.id.titlebar);
        TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
        title_tw.setText("段子精选");

        ButtonListener theButtonListener = new ButtonListener();
        Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);
        Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listView);
        dataArray = new JSONArray();
        adapter = new JokesAdapter(this, dataArray);
        listView.setAdapter(adapter);

        ptr_frame = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        StoreHouseHeader header = new StoreHouseHeader(getBaseContext());
        header.setPadding(0, LocalDisplay.dp2px(5), 0, LocalDisplay.dp2px(5));
        header.initWithString("i Love Sports");
        header.setTextColor(0x69ba05);
        ptr_frame.setHeaderView(header);
        ptr_frame.addPtrUIHandler(header);
        ptr_frame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarting at page 1 with isLoadingMore still false makes the response replace
                // the whole list.
                page = 1;
                getData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh only starts when the list is scrolled to its top.
                return Utilities.isListViewReachTopEdge(listView);
            }
        });

        load_more_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
        load_more_container.useDefaultHeader();
        load_more_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                isLoadingMore = true;
                getData();
            }
        });

        // Hidden until the first successful page, so no load-more footer shows on an empty or
        // failed start.
        load_more_container.setVisibility(View.GONE);

        Boolean isConnected = new NetworkService().isConnectedToInternet(this);

        if (isConnected) {
            // pv is only created here, yet getData can also run from a later refresh, which is why
            // the callbacks check pv for null.
            pv = new ProgressView(this, false);
            pv.show();
            getData();
        }
    }

    private void getData() {
        String url = "http://m2.qiushibaike.com/article/list/text?page=" + page + "&count=30";
        Request request = new Request.Builder().url(url).build();
        Call call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("getData", "onError: " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pv != null && pv.isShowing) {
                            pv.dismiss();
                        }
                        ptr_frame.refreshComplete();
                        // Passes hasMore as true so load-more stays available; since page was not
                        // advanced, a retry asks for the same page again.
                        load_more_container.loadMoreFinish(false, true);
                        isLoadingMore = false;
                        ZMToast.info(Jokes_Activity.this, "网络不给力哦");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                // An error status (such as a server's error page) or an empty body is taken as a
                // failure.
                if (!response.isSuccessful() || result.isEmpty()) {
                    // Routes error statuses and empty bodies through onFailure so they get the
                    // same cleanup as network errors.
                    onFailure(call, new IOException("request failed: " + response.code()));
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pv != null && pv.isShowing) {
                            pv.dismiss();
                        }

                        // Ends any refresh animation before parsing, whether or not this call came
                        // from a refresh.
                        ptr_frame.refreshComplete();

                        JSONObject jsonObject = JSON.parseObject(result, JSONObject.class);
                        int errCode = jsonObject.getIntValue("err");
                        if (0 != errCode) {
                            // 服务端可以确定的错误
                            String errormsg = jsonObject.getString("err_msg");
                            ZMToast.info(Jokes_Activity.this, errormsg);
                            // On a server error the list is left as it was and page is not
                            // advanced.
                            load_more_container.loadMoreFinish(false, true);
                        } else {
                            JSONArray records = jsonObject.getJSONArray("items");
                            if(!isLoadingMore){
                                dataArray.clear();
                            }
                            dataArray.addAll(records);
                            adapter.notifyDataSetChanged();

                            // The whole refreshable frame is hidden when the list ends up empty,
                            // such as when a refresh returns no items.
                            if(dataArray.size()>0){
                                ptr_frame.setVisibility(View.VISIBLE);
                            }else{
                                ptr_frame.setVisibility(View.GONE);
                            }

                            load_more_container.setVisibility(View.VISIBLE);

                            // A page shorter than the requested count of 30 is taken as the last
                            // one, so hasMore is false; a full page keeps load-more active. For
                            // example, 30 items keep it on, while 12 turn it off.
                            if (records.size() < 30) {
                                load_more_container.loadMoreFinish(false, false);
                            } else {
                                load_more_container.loadMoreFinish(false, true);
                            }
                            // page advances after every page received. After a refresh, page
                            // becomes 2, so the next load-more asks for page 2.
                            page++;
                        }
                        // Cleared on both the success and server-error paths so the next refresh
                        // is not mistaken for a load-more.
                        isLoadingMore = false;
                    }
                });
            }
        });
    }

    class ButtonListener implements View.OnClickListener {

        public void onClick(View v) {
            Button btn = (Button) v;
            switch (btn.getId()) {
                case R.id.back_btn:
                    Jokes_Activity.this.finish();
                    break;
            }
        }
    }
}
