/*
 * Retrofit declarations for multipart POSTs to a URL given on each call.
 */
package com.solratra.auction.net.api;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Multipart uploads: file parts first, then the plain parts.
 */
public interface UploadFile {

    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @Part MultipartBody.Part file, @Part MultipartBody.Part param);

    /**
     * Same request, with any number of parts in each list.
     */
    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @Part List<MultipartBody.Part> files,
                              @Part List<MultipartBody.Part> params);
}
