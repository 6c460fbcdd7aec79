package com.velvonex.malmanac.util;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Posts forms with one shared OkHttpClient. The callback runs on OkHttp's threads.
 */
public class OkhttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static void sendPostUrl(String url, FormBody.Builder builder, Callback callback) {
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
