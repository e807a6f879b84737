package com.solratra.auction.net;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.solratra.auction.AuctionApp;
import com.solratra.auction.BuildConfig;
import com.solratra.auction.net.converter.FastJsonConverterFactory;
import com.solratra.auction.net.interceptor.HttpHeadInterceptor;
import com.solratra.auction.net.interceptor.HttpLoggingInterceptor;
import com.solratra.auction.net.interceptor.NoneInterceptor;
import com.solratra.auction.utils.SysConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 获取的实例
 */

public class RetrofitFactory {

    /**
     * Holder idiom: the JVM creates RETROFIT lazily and once, on the first getInstance() call,
     * without explicit locking.
     */
    private static class RetrofitHolder {
        private static final Retrofit RETROFIT = new Retrofit.Builder()
                .baseUrl(SysConstant.base_url)//请求的根目录
                .client(OkHttpClientHolder.CLIENT)
                // Callbacks on the main thread, as Retrofit does on a device, also where it can't tell it runs on Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Built identically to RetrofitHolder but a separate instance. Both share one OkHttpClient,
     * cache and cookie store.
     */
    private static class RetrofitHolder1 {
        private static final Retrofit RETROFIT = new Retrofit.Builder()
                .baseUrl(SysConstant.base_url)//请求的根目录
                .client(OkHttpClientHolder.CLIENT)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static class OkHttpClientHolder {
        /**
         * Building the client needs AuctionApp.getInstance() for the cache directory. Touching it
         * before the application instance exists would fail.
         */
        private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
                //设置连接超时
                .connectTimeout(30, TimeUnit.SECONDS)
                // 设置写超时
                .writeTimeout(30, TimeUnit.SECONDS)
                // 设置读超时
                .readTimeout(30, TimeUnit.SECONDS)
                //设置缓存
                .cache(new Cache(new File(AuctionApp.getInstance().getCacheDir(), "HttpResponseCache"), 50 * 1024 * 1024))
                //设置cooket
                .cookieJar(new CookieJar() {
                    // Kept in memory only, so cookies are lost when the process ends. ArrayMap is
                    // not synchronized and OkHttp may call these methods from several threads, so
                    // both methods are synchronized.
                    private final ArrayMap<String, List<Cookie>> cookieStore = new ArrayMap<>();

                    @Override
                    public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        // Keyed by host. A response replaces the list for its host, and the cookies
                        // go with every request to that host, whatever its path.
                        cookieStore.put(httpUrl.host(), list);
                    }

                    @Override
                    public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        List<Cookie> list = cookieStore.get(httpUrl.host());
                        return list == null ? new ArrayList<Cookie>() : list;
                    }
                })
                //添加头
                .addInterceptor(new HttpHeadInterceptor())
                //添加拦截器
                .addInterceptor(BuildConfig.DEBUG?new HttpLoggingInterceptor():new NoneInterceptor())
                .build();
    }

    private RetrofitFactory() {
    }

    public static Retrofit getInstance() {
        //单例的在写一遍
        return RetrofitHolder.RETROFIT;
    }


    public static Retrofit getInstance1() {
        //单例的在写一遍
        return RetrofitHolder1.RETROFIT;
    }


    public static OkHttpClient newHttpClient() {
        return OkHttpClientHolder.CLIENT;
    }
}
