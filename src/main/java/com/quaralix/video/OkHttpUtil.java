/*
 * Sends GET requests through one shared OkHttpClient. get builds a request for the URL and
 * enqueues it, then returns at once; the response or failure reaches the callback later.
 */
package com.quaralix.video;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Asynchronous HTTP requests; the callback runs on OkHttp's own thread. */
public class OkHttpUtil {
    // Not final, so that tests can send the requests to a local server.
    static OkHttpClient client = new OkHttpClient();

    public static void get(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }
}
