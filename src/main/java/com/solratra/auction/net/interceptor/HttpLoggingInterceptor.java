package com.solratra.auction.net.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and URL with the response code, time and body (up to 1 MB), without
 * consuming the body.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final String TAG = "Http";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000;
        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " (" + ms + "ms) "
                + response.peekBody(1024 * 1024).string());
        return response;
    }
}
