/*
 * Stand-in for okhttputils' com.zhy.http.okhttp.callback.StringCallback (the library is not
 * served). It keeps only what the old NewsList_Activity overrides: the text of a successful
 * response, or the failure, each with the request id. utility.NetworkService.executeRequest
 * delivers one of them, on the UI thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** The request failed: no response, or an unsuccessful one. */
    public abstract void onError(Call call, Exception e, int id);

    /** The body of a successful response, as text. */
    public abstract void onResponse(String response, int id);
}
