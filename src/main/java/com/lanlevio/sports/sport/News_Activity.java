/*
 * Shows a news feed fetched over HTTP one category at a time, with pull-to-refresh and load-more.
 * getLatestNews requests the category at types[index] and returns to the UI thread to update the
 * list. A refresh resets index to 0 and replaces dataArray. A load-more sets isLoadingMore, so the
 * next category's records are appended instead. Tapping an item hands its "url" to
 * Webview_Activity through a static field before that activity starts.
 */
package com.lanlevio.sports.sport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class News_Activity extends ZMBase_Activity {
    /**
     * Backing array of the adapter; it is cleared and appended in place so the adapter keeps
     * seeing the same object.
     */
    private JSONArray dataArray;
    private NewsAdapter adapter;
    private ListView listView;
    private ProgressView pv;
    private PtrFrameLayout ptr_frame;
    private LoadMoreListViewContainer load_more_container;
    /**
     * Chooses append over replace in the response handler; it is reset to false after every
     * response and every failure.
     */
    private boolean isLoadingMore = false;

    /**
     * Index of the next category to fetch. It advances after every response that brings the
     * category's news. For example, the first load uses "tiyu" (0), and the first load-more uses
     * "guonei" (1).
     */
    private int index = 0;
    /**
     * Six categories, so index runs from 0 to 5 while requests are made.
     */
    private String[] types = {"tiyu", "guonei", "shehui", "top", "guoji", "yule"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_layout);

        RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.titlebar);
        TextView title_tw = (TextView)titlebar_Layout.findViewById(R.id.title_tw);
        title_tw.setText("新闻资讯");
        ButtonListener theButtonListener = new ButtonListener();
        Button back_btn = (Button)titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);
        Button right_btn = (Button)titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listView);
        dataArray = new JSONArray();
        adapter = new NewsAdapter(this, dataArray);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into dataArray, since the adapter is built over it.
                JSONObject object = dataArray.getJSONObject(position);
                if (object != null) {
                    // The web view screen reads the link from this static field, so it is set
                    // before the intent is sent.
                    Webview_Activity.urlStr = object.getString("url");
                    Intent aIntent = new Intent(News_Activity.this, Webview_Activity.class);
                    startActivity(aIntent);
                }
            }
        });

        //下拉刷新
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
                // Starting again from the first category; isLoadingMore is normally false here, so
                // the response clears the list before adding.
                index = 0;
                getLatestNews();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is only allowed once the list is scrolled to its top, so a
                // downward swipe mid-list scrolls the list instead.
                return Utilities.isListViewReachTopEdge(listView);
            }
        });

        //上拉加载更多
        load_more_container = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
        load_more_container.useDefaultHeader();
        load_more_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Set before the request so that the UI-thread handler appends the new category
                // rather than replacing the list.
                isLoadingMore = true;
                getLatestNews();
            }
        });
        // Hidden until the first successful response makes it visible.
        load_more_container.setVisibility(View.GONE);

        Boolean isConnected = new NetworkService().isConnectedToInternet(this);
        // Offline, nothing is requested and pv stays null, which is why the callbacks check pv for
        // null.
        if (isConnected) {
            pv = new ProgressView(News_Activity.this, false);
            pv.show();
            getLatestNews();
        }
    }

    private void getLatestNews() {
        // index must be between 0 and 5 here; it only advances after a successful response.
        String type = types[index];
        String url = "http://v.juhe.cn/toutiao/index?type=" + type +"&key=YOUR_JUHE_API_KEY";

        Request request = new Request.Builder().url(url).build();
        // OkHttp runs both callbacks on a worker thread, so every view change below is wrapped in
        // runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("getLatestNews", "onError: " + e.getMessage());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pv != null && pv.isShowing) {
                            pv.dismiss();
                        }
                        ptr_frame.refreshComplete();

                        // Reports more is available without advancing index, so the footer can
                        // retry the same category.
                        load_more_container.loadMoreFinish(false, true);
                        isLoadingMore = false;
                        ZMToast.info(News_Activity.this, "网络不给力哦");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full on the worker thread, before switching to the UI
                // thread.
                final String result = response.body().string();
                // An error status (such as a server's error page) or an empty body is taken as a
                // failure.
                if (!response.isSuccessful() || result.isEmpty()) {
                    // Sends the error through the same onFailure path, so the progress view,
                    // refresh header and footer are reset the same way.
                    onFailure(call, new IOException("request failed: " + response.code()));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pv != null && pv.isShowing) {
                            pv.dismiss();
                        }
                        ptr_frame.refreshComplete();

                        JSONObject jsonObject = JSON.parseObject(result, JSONObject.class);
                        int errCode = jsonObject.getIntValue("error_code");
                        // On a non-zero error_code, the "reason" text is shown and the list is
                        // left unchanged; the footer may ask for the same category again.
                        if (errCode != 0) {
                            String errormsg = jsonObject.getString("reason");
                            ZMToast.info(News_Activity.this, errormsg);
                            load_more_container.loadMoreFinish(false, true);
                        } else {
                            JSONArray records = jsonObject.getJSONObject("result").getJSONArray("data");
                            // A first load or refresh replaces the list, and a load-more appends.
                            // For example, the first load puts "tiyu" alone in the list; a later
                            // load-more adds "guonei" after it.
                            if (!isLoadingMore) {
                                dataArray.clear();
                            }
                            dataArray.addAll(records);
                            adapter.notifyDataSetChanged();

                            // The refresh frame is hidden when the list holds no records at all.
                            if (dataArray.size() > 0) {
                                ptr_frame.setVisibility(View.VISIBLE);
                            }else {
                                ptr_frame.setVisibility(View.GONE);
                            }

                            load_more_container.setVisibility(View.VISIBLE);
                            // For example, after loading "yule" at index 5, 5 >= 5 holds, so the
                            // footer reports that nothing more is available. Indexes 0 to 4 report
                            // that more is available.
                            if (index >= types.length - 1) {
                                load_more_container.loadMoreFinish(false, false);
                            } else {
                                load_more_container.loadMoreFinish(false, true);
                            }
                            // After this step index can reach 6; a refresh sets it back to 0.
                            index++;
                        }

                        // Cleared on both the success and the error_code branches so the next
                        // response is judged afresh.
                        isLoadingMore = false;
                    }
                });
            }
        });
    }

    @SuppressLint("InflateParams")
    class ButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            Button btn = (Button)v;
            switch(btn.getId()) {
                case R.id.back_btn:
                    News_Activity.this.finish();
                    break;
            }
        }
    }
}
