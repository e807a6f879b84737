package com.solratra.auction.net.api;

import com.solratra.auction.net.RetrofitFactory;
import com.solratra.auction.utils.SysConstant;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A DELETE request with form-encoded params, to a path relative to SysConstant.base_url, on the
 * shared OkHttp client.
 */
public class DeleteCall {

    private final Request request;

    public DeleteCall(Map<String, String> params, String url) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        request = new Request.Builder().url(SysConstant.base_url + url).delete(body.build()).build();
    }

    public void enqueue(Callback callback) {
        RetrofitFactory.newHttpClient().newCall(request).enqueue(callback);
    }
}
