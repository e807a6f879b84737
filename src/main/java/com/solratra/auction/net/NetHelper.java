/*
 * Builds Retrofit calls for the app's HTTP requests: plain GET, POST and PUT with a map of
 * parameters, DELETE through DeleteCall, and multipart file uploads. Each method only creates the
 * call, and the caller must still execute or enqueue it. The shared api field and the upload
 * services both come from the one Retrofit instance returned by RetrofitFactory.getInstance().
 */
package com.solratra.auction.net;

import com.solratra.auction.net.api.Api;
import com.solratra.auction.net.api.DeleteCall;
import com.solratra.auction.net.api.UploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 网络请求处理方法
 */

public class NetHelper {
    /**
     * Created once when the class is first loaded. It therefore shares that instance's base URL,
     * OkHttp client, converters and main-thread callbacks.
     */
    public static Api api = RetrofitFactory.getInstance().create(Api.class);

    public static Call<ResponseBody> rawGet(String url, Map<String, ?> params) {
        // The cast to Map<String, Object> is unchecked. It only relabels the map and does not copy
        // it, so changes made to params before the call runs are still seen.
        return api.getRawData(url,(Map<String, Object>) params);
    }

    public static Call<ResponseBody> rawPost(String url, Map<String, ?> params) {
        return api.postRawData(url,(Map<String, Object>) params);
    }

    public static Call<ResponseBody> rawPut(String url, Map<String, ?> params) {
        return api.putRawData(url,(Map<String, Object>) params);
    }

    /**
     * Unlike the three methods above, this takes the parameters before the URL and goes to
     * DeleteCall rather than the api interface.
     */
    public static DeleteCall rawDelete(String url, Map<String,String> params) {
        return new DeleteCall(params,url);
    }

    /**
     * 单个文件的上传
     * @param url
     * @param paramKey
     * @param paramValue
     * @param fileKey
     * @param filePath
     * @return
     */
    public static Call<ResponseBody> uploadFile(String url, String paramKey, String paramValue,
                                                String fileKey, String filePath){
        File file = new File(filePath);
        // The file is read only when the request body is written, so a missing or unreadable path
        // shows up as a failure of the call, not here.
        RequestBody requestFile =    RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // MultipartBody.Part  和后端约定好Key，这里的partName是用file
        MultipartBody.Part filePart =
                MultipartBody.Part.createFormData(fileKey, file.getName(), requestFile);
        //另一个参数
        MultipartBody.Part paramPart =
                MultipartBody.Part.createFormData(paramKey, paramValue);
        // Sends exactly two parts: the file under fileKey, with its last path segment as the file
        // name, and one text field.
        return RetrofitFactory.getInstance().create(
                UploadFile.class).upload(url,filePart,paramPart);
    }

    /**
     * 带参数文件的上传
     * @param url
     * @param fileMap
     * @param paramMap
     * @return
     */
    public static Call<ResponseBody> uploadFile(String url,Map<String,String> fileMap, Map<String,String> paramMap){
        // fileMap maps each part name to a local file path. Every file is sent as image/png
        // whatever its real type.
        List<MultipartBody.Part> files = new ArrayList<>(fileMap.size());
        // Each map entry becomes one part. For example, fileMap {"avatar" to "/a/b.png"} plus
        // paramMap {"id" to "7"} gives one file part named avatar, with file name b.png, and one
        // text part id=7.
        List<MultipartBody.Part> params = new ArrayList<>(paramMap.size());
        // Parts are added in the map's keySet order, so their order in the request depends on the
        // map type the caller passes.
        for (String key:fileMap.keySet()){
            String value = fileMap.get(key);
            File file = new File(value);
            RequestBody requestFile =    RequestBody.create(MediaType.parse("image/png"), file);
            // MultipartBody.Part  和后端约定好Key，这里的partName是用file
            MultipartBody.Part filePart =
                    MultipartBody.Part.createFormData(key, file.getName(), requestFile);
            files.add(filePart);
        }

        for (String key:paramMap.keySet()){
            String value = paramMap.get(key);
            MultipartBody.Part paramPart =
                    MultipartBody.Part.createFormData(key, value);
            params.add(paramPart);
        }
        return RetrofitFactory.getInstance().create(
                UploadFile.class).upload(url,files,params);
    }



}
