package com.solratra.auction.net.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Raw requests to a path relative to SysConstant.base_url; the answer is read by the caller.
 * Values are sent as their toString(). Retrofit refuses wildcard parameter types, hence Object.
 */
public interface Api {

    @GET
    Call<ResponseBody> getRawData(@Url String url, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postRawData(@Url String url, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @PUT
    Call<ResponseBody> putRawData(@Url String url, @FieldMap Map<String, Object> params);
}
