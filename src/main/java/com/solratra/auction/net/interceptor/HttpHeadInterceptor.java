/*
 * OkHttp interceptor that rebuilds each outgoing request with fixed agent and version headers
 * added, then passes that copy down the chain, so every call made through the client carries both
 * headers.
 */
package com.solratra.auction.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHeadInterceptor implements Interceptor{
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest=chain.request();
        Request request=originalRequest.newBuilder()
                .addHeader("agent","ANDROID")
                .addHeader("version","1")
                .build();
        return chain.proceed(request);
    }
}
