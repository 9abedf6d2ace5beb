/*
 * Builds and caches one Retrofit for the business base URL and hands out API service proxies from
 * it. getRetrofit rebuilds both the Retrofit and its OkHttpClient whenever HttpConfig.BASE_URL
 * differs from the cached URL. An environment switch therefore takes effect on the next
 * getApiService call, while services created earlier keep the old address.
 */
package com.telrilor.library.net;

import com.telrilor.library.config.HttpConfig;
import com.telrilor.library.net.Interceptor.CommonRequestInterceptor;
import com.telrilor.library.net.Interceptor.HttpLoggingInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 业务接口（HttpConfig.BASE_URL）的 Retrofit，结构同 OpenV2RetrofitManager，不做签名
 */
public class RetrofitManager {
    private static Retrofit mRetrofit;
    private static String mBaseUrl;

    /**
     * BASE_URL 变化（切换环境）后重新创建
     */
    private static synchronized Retrofit getRetrofit() {
        // The method is synchronized, so concurrent callers after a URL change build only one new
        // instance.
        if (mRetrofit == null || !HttpConfig.BASE_URL.equals(mBaseUrl)) {
            mBaseUrl = HttpConfig.BASE_URL;
            // Retrofit rejects a base URL without a trailing slash, so one is appended; an address
            // ending in /api, for example, becomes /api/.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl.endsWith("/") ? mBaseUrl : mBaseUrl + "/")
                    .addConverterFactory(GsonConverterFactory.create(OpenV2RetrofitManager.buildGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(buildOkHttpClient())
                    .build();
        }
        return mRetrofit;
    }

    private static OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置请求参数拦截器
        builder.addInterceptor(new CommonRequestInterceptor());
        //添加网络请求的日志拦截器
        if (HttpConfig.isDebug) {
            // Logging is added only when isDebug is set, and as a network interceptor placed after
            // the header interceptor, so the logs show the headers actually sent.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(HttpConfig.HttpLogTAG);
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addNetworkInterceptor(loggingInterceptor);
        }
        builder.connectTimeout(HttpConfig.connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(HttpConfig.readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(HttpConfig.writeTimeout, TimeUnit.SECONDS);
        //设置缓存
        if (HttpConfig.URL_CACHE != null) {
            File cacheFile = new File(HttpConfig.URL_CACHE, "lyfcache");
            // The cache directory is created if it is missing, and MAX_MEMORY_SIZE becomes the
            // cache's on-disk size limit in bytes.
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            builder.cache(new Cache(cacheFile, HttpConfig.MAX_MEMORY_SIZE));
        }
        return builder.build();
    }

    public static <T> T getApiService(Class<T> apiServiceClass) {
        return getRetrofit().create(apiServiceClass);
    }
}
