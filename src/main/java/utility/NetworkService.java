/*
 * Wraps one OkHttpClient in a lazily created singleton that checks connectivity and sends GET
 * requests. executeRequest builds the URL with query parameters and enqueues the call on OkHttp's
 * background threads. It posts every outcome through a main-looper Handler, so the StringCallback
 * runs on the UI thread. Transport failures and non-2xx statuses both reach onError, and only 2xx
 * bodies reach onResponse.
 */
package utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//网络助手
public class NetworkService {
    /**
     * executeRequest never reads its method argument, so every request goes out as GET whatever
     * value is passed.
     */
    public enum HttpMethod {HttpGet}

    private static NetworkService instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads arriving at once still create only one instance.
     */
    public static synchronized NetworkService getInstance() {
        if (instance == null)
            instance = new NetworkService();
        return instance;
    }

    public boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sends a GET with the params in the query and answers on the UI thread.
     */
    public void executeRequest(String url, Map<String, String> params, HttpMethod method, final StringCallback callback) {
        // HttpUrl.parse returns null for a malformed or non-http URL, so such a url throws
        // NullPointerException here.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null)
            for (Map.Entry<String, String> entry : params.entrySet())
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read here on the background thread, because string() blocks and can
                // be consumed only once.
                final String body = response.body().string();
                final int code = response.code();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A 404, for example, reaches onError as an IOException with the message
                        // "request failed: 404".
                        if (code >= 200 && code < 300)
                            callback.onResponse(body, 0);
                        else
                            callback.onError(call, new IOException("request failed: " + code), 0);
                    }
                });
            }
        });
    }
}
