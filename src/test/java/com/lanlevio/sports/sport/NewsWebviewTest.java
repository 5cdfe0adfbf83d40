/*
 * Checks the sports news screens against a LocalApiServer started before each test and stopped
 * after it, covering the first load, paging through categories, pull-to-refresh, opening an
 * article and failed requests. Answers come from worker threads, so waitUntil polls in real time
 * while running the paused main looper one task at a time and moving its clock in frame-sized
 * steps. Failure cases point the JVM HTTP proxy at a throwaway server made by answering.
 * dropSharedConnections evicts NetworkService's pooled connections so that the next request goes
 * through whichever proxy is now set. Row, footer and scroll helpers come from VideosPlankTest.
 */
package com.lanlevio.sports.sport;

import static com.lanlevio.sports.sport.VideosPlankTest.footerText;
import static com.lanlevio.sports.sport.VideosPlankTest.rows;
import static com.lanlevio.sports.sport.VideosPlankTest.scrollToBottom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mobads.AdView;
import com.lanlevio.sports.NewsList_Activity;
import com.lanlevio.sports.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import localapi.LocalApiServer;
import okhttp3.OkHttpClient;
import utility.NetworkService;

@RunWith(RobolectricTestRunner.class)
public class NewsWebviewTest {

    private LocalApiServer api;

    @Before
    public void startApi() {
        api = LocalApiServer.start();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Lets the worker thread answer and runs what it posts, a task at a time with the clock moving
     * on as frames do (the pull-to-refresh frame animates), until the list has that many rows.
     */
    private static void waitForRows(ListView list, int count) throws InterruptedException {
        // waitUntil itself never fails on timeout; this assert does, reporting the expected and
        // actual counts.
        waitUntil(() -> rows(list).getCount() == count);
        assertEquals(count, rows(list).getCount());
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000; // real time, as the worker thread answers in it
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Queued tasks run one by one. Only when none are left does the loop sleep 5 ms for
            // the worker threads and move the clock 16 ms, about one frame, so delayed posts such
            // as animation steps come due. It returns silently when the deadline passes.
            if (main.isIdle()) {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            } else {
                main.runOneTask();
            }
        }
    }

    /** Makes the HTTP proxy a server that gives every request this status and body; stop it after. */
    public static HttpServer answering(int status, String body) throws IOException {
        // The body is encoded once, and its byte length is sent as the content length.
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Port 0 picks a free port, which is then read back for http.proxyPort.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The JVM's default proxy selector reads these properties, so plain-http requests that use
        // it go to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** The old list's shared client keeps its connections open: drop them, so its next request asks the proxy now set. */
    private static void dropSharedConnections() throws Exception {
        // NetworkService keeps its OkHttpClient in a private field named client, which is read
        // here by reflection on the singleton.
        Field client = NetworkService.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(NetworkService.getInstance())).connectionPool().evictAll();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_tv)).getText().toString();
    }

    /** A finger drags the pull-to-refresh frame down from its top. */
    private static void pullDown(View frame) {
        // A drag from y=20 to y=320 in thirty 10-pixel moves, 20 ms apart, with the finger lifted
        // at t+700.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int i = 1; i <= 30; i++)
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 20 + i * 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 320, 0));
    }

    /** Taps the row and returns the article screen it starts. */
    private static WebView openArticle(Activity from, ListView list, int position, String url) {
        // The click sets the static Webview_Activity.urlStr, and the article screen, built from
        // the captured intent, must load that same URL.
        shadowOf(list).performItemClick(position);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(Webview_Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, Webview_Activity.urlStr);
        Webview_Activity article = Robolectric.buildActivity(Webview_Activity.class, started).setup().get();
        WebView web = article.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void newsListLoadsSportsNewsAndATapOpensTheArticleWithABanner() throws Exception {
        News_Activity news = Robolectric.buildActivity(News_Activity.class).setup().get();
        ListView list = news.findViewById(R.id.listView);
        // The first load shows the 3 items of the first category.
        waitForRows(list, 3);
        assertEquals("新闻资讯", ((TextView) news.findViewById(R.id.title_tw)).getText().toString());
        assertEquals("CBA常规赛：主队加时险胜，外援砍下38分", ((JSONObject) rows(list).getItem(0)).getString("title"));

        WebView web = openArticle(news, list, 1, "http://news.local/localtiyu02.html");
        // The ad container is a sibling of the WebView, found through its parent. By default it is
        // visible and holds an AdView.
        LinearLayout adView = ((View) web.getParent()).findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(adView.getChildAt(0) instanceof AdView);

        // Storing displatAD as false in user_info makes a newly built article screen hide the ad
        // container.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().putBoolean("displatAD", false).commit();
        Webview_Activity noAds = Robolectric.buildActivity(Webview_Activity.class).setup().get();
        assertEquals(View.GONE, noAds.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void loadMoreWalksTheCategoriesAndRefreshStartsAgain() throws Exception {
        News_Activity news = Robolectric.buildActivity(News_Activity.class).setup().get();
        ListView list = news.findViewById(R.id.listView);
        waitForRows(list, 3);
        // tiyu has 3 items; guonei, shehui, top, guoji and yule 2 each, appended in that order.
        String noMore = news.getString(in.srain.cube.R.string.cube_views_load_more_loaded_no_more);
        // Each load-more appends the next category's 2 items to tiyu's 3, giving 5, 7, 9, 11 and
        // then 13 after yule.
        int[] totals = {5, 7, 9, 11, 13};
        for (int total : totals) {
            // Before each scroll, the footer must not yet say that there is nothing more.
            assertNotEquals(noMore, footerText(news));
            scrollToBottom(list);
            waitForRows(list, total);
        }
        assertEquals("localguonei01", ((JSONObject) rows(list).getItem(3)).getString("uniquekey"));
        assertEquals("yule", ((JSONObject) rows(list).getItem(12)).getString("type"));
        assertEquals(noMore, footerText(news));

        // Pulling the list down from its top refreshes it from the first category.
        list.setSelection(0);
        // Scrolls back to the top and lets the list settle, so that the pull counts as starting at
        // the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pullDown(news.findViewById(R.id.ptr_frame));
        waitForRows(list, 3);
        // The refresh restarts at the first category, so only tiyu's 3 rows remain.
        assertEquals("tiyu", ((JSONObject) rows(list).getItem(2)).getString("type"));
    }

    @Test
    public void unreachableNewsServerToastsAndKeepsTheList() throws Exception {
        // The server is stopped but still set as the proxy, so every request to its port is
        // refused.
        api.stop();
        api.useAsProxy(); // requests still go to its port, where nothing answers now
        News_Activity news = Robolectric.buildActivity(News_Activity.class).setup().get();
        // Waits for up to 500 rounds of 20 ms, about 10 s of real time, for the failure toast.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("网络不给力哦", toastText());
        // On failure, the loading dialog is closed and the list stays empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows((ListView) news.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void oldNewsListLoadsThroughNetworkServiceAndOpensTheArticle() throws Exception {
        // NewsList_Activity loads the same feed through NetworkService and opens articles the same
        // way.
        NewsList_Activity news = Robolectric.buildActivity(NewsList_Activity.class).setup().get();
        ListView list = news.findViewById(R.id.listView);
        waitForRows(list, 3);
        openArticle(news, list, 0, "http://news.local/localtiyu01.html");
    }

    @Test
    public void newsServerErrorPageOrEmptyBodyToastsAsAFailure() throws Exception {
        for (String[] answer : new String[][] {{"502", "<html><body>502 Bad Gateway</body></html>"}, {"200", ""}}) {
            HttpServer down = answering(Integer.parseInt(answer[0]), answer[1]);
            // The finally block stops each throwaway server, even when an assertion fails.
            try {
                ShadowToast.reset();
                Robolectric.buildActivity(News_Activity.class).setup();
                waitUntil(() -> ShadowToast.getLatestToast() != null);
                assertEquals("网络不给力哦", toastText());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            } finally {
                down.stop(0);
            }
        }
    }

    @Test
    public void newsOpenedOfflineLoadsOnAPull() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        News_Activity news = Robolectric.buildActivity(News_Activity.class).setup().get();
        pullDown(news.findViewById(R.id.ptr_frame));
        waitForRows((ListView) news.findViewById(R.id.listView), 3);
    }

    @Test
    public void rejectedLoadMoreFreesTheFooterAndTheRetryAsksTheSameCategory() throws Exception {
        // Both screens must handle a rejected page in the same way.
        for (Class<? extends Activity> screen : Arrays.asList(News_Activity.class, NewsList_Activity.class)) {
            Activity news = Robolectric.buildActivity(screen).setup().get();
            ListView list = news.findViewById(R.id.listView);
            waitForRows(list, 3);
            ShadowToast.reset();
            // The API's quota answer has a null result, and its reason text is what the toast must
            // show.
            HttpServer quota = answering(200, "{\"reason\":\"超过每日可允许请求次数!\",\"result\":null,\"error_code\":10012}");
            // Without evicting the pooled connections, the load-more request could reuse a
            // connection to the LocalApiServer and bypass the quota proxy.
            dropSharedConnections();
            try {
                scrollToBottom(list);
                waitUntil(() -> ShadowToast.getLatestToast() != null);
                assertEquals("超过每日可允许请求次数!", toastText());
            } finally {
                quota.stop(0);
            }
            // The LocalApiServer becomes the proxy again, and the connections to the quota server
            // are dropped.
            api.useAsProxy();
            dropSharedConnections();
            scrollToBottom(list);
            waitForRows(list, 5);
            // The retry appends guonei at index 3, which shows that the rejected request did not
            // move on to the next category.
            assertEquals("localguonei01", ((JSONObject) rows(list).getItem(3)).getString("uniquekey"));
            dropSharedConnections(); // none left to this test's servers
        }
    }
}
