/*
 * Lazily builds one shared Retrofit instance and hands out API service proxies from it. The first
 * getApiService call builds an OkHttp client from the builder given to setOkhttpClientBuilder, or
 * from a fresh one, and adds interceptors, timeouts and a disk cache. It then wires that client
 * with a Gson converter and an RxJava2 call adapter against HttpConfig.OpenApi. The Retrofit and
 * Gson instances live in static fields and are reused by every later call.
 */
package com.telrilor.library.net;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telrilor.library.config.HttpConfig;
import com.telrilor.library.net.Interceptor.CommonRequestInterceptor;
import com.telrilor.library.net.Interceptor.HttpLoggingInterceptor;
import com.telrilor.library.net.Interceptor.SignRequestInterceptor;

import com.telrilor.library.net.rx.adapter.DoubleDefault0Adapter;
import com.telrilor.library.net.rx.adapter.IntegerDefault0Adapter;
import com.telrilor.library.net.rx.adapter.LongDefault0Adapter;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OpenV2RetrofitManager {
    private static Retrofit mRetrofit;
    /**
     * Must be set before the first getApiService call to take effect; null means a new default
     * builder is used.
     */
    private static OkHttpClient.Builder okhttpClientBuilder;
    private static Gson gson;

    private static Retrofit getRetrofit() {
        if (mRetrofit == null) {
            // Runs only while no instance exists, so the client and its interceptors are
            // configured once.
            mRetrofit = buildRetrofit(buildOkHttpClient(okhttpClientBuilder));
        }
        return mRetrofit;
    }

    private static Retrofit buildRetrofit(OkHttpClient okHttpClient) {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(HttpConfig.OpenApi)
                .addConverterFactory(GsonConverterFactory.create(buildGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        return mRetrofit;
    }

    /**
     * Stores the builder by reference; buildOkHttpClient later adds interceptors and settings to
     * this same object.
     */
    public static void setOkhttpClientBuilder(OkHttpClient.Builder okhttpClientBuilder) {
        OpenV2RetrofitManager.okhttpClientBuilder = okhttpClientBuilder;
    }

    private static OkHttpClient buildOkHttpClient(OkHttpClient.Builder okhttpClientBuilderBuilder) {
        OkHttpClient okHttpClient = null;
        try {
            //设置请求参数拦截器
            if (null == okhttpClientBuilderBuilder) {
                okhttpClientBuilderBuilder = new OkHttpClient.Builder();
            }
            // Application interceptors run in the order added, so the common interceptor sees the
            // request before the signing one.
            okhttpClientBuilderBuilder.addInterceptor(new CommonRequestInterceptor());
            //设置签名请求拦截器
            okhttpClientBuilderBuilder.addInterceptor(new SignRequestInterceptor());
            //添加网络请求的日志拦截器
            if (HttpConfig.isDebug) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(HttpConfig.HttpLogTAG);
                loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
                loggingInterceptor.setColorLevel(Level.INFO);
                // Added as a network interceptor, so it logs the request as sent on the wire,
                // after the application interceptors above have run.
                okhttpClientBuilderBuilder.addNetworkInterceptor(loggingInterceptor);
            }
            //连接设置超时时长
            okhttpClientBuilderBuilder.connectTimeout(300L, TimeUnit.SECONDS);
            okhttpClientBuilderBuilder.readTimeout(300L, TimeUnit.SECONDS);
            okhttpClientBuilderBuilder.writeTimeout(300L, TimeUnit.SECONDS);

            //设置缓存
            File cacheFile = new File(HttpConfig.URL_CACHE, "lyfcache");
            if (!cacheFile.exists()) {
                // Creates any missing parent directories as well.
                cacheFile.mkdirs();
            }
            Cache cache = new Cache(cacheFile, HttpConfig.MAX_MEMORY_SIZE);
            okhttpClientBuilderBuilder.cache(cache);

        } catch (Exception e) {
            // A setup exception is only printed; the finally block still builds a client with
            // whatever settings were applied before it.
            e.printStackTrace();
        } finally {
            okHttpClient = okhttpClientBuilderBuilder.build();
        }
        return okHttpClient;
    }


    public static <T> T getApiService(Class<T> apiServiceClass) {
        // Builds or reuses the shared instance; each call creates a new proxy for the given
        // interface.
        mRetrofit = getRetrofit();
        return mRetrofit.create(apiServiceClass);
    }

    private void cache() {
        File sdcache = new File(Environment.getDataDirectory().toString(), "cache");
        int cacheSize = 10 * 1024 * 1024;
        Cache cache = new Cache(sdcache, cacheSize);
    }

    /**
     * 数据返回null 时 gson 解析错误
     */
    public static Gson buildGson() {
        // Built once and shared with the Retrofit converter; each adapter is registered for both
        // the boxed and primitive type so fields of either kind use it.
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                    .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                    .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                    .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                    .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                    .registerTypeAdapter(long.class, new LongDefault0Adapter())
                    .create();
        }
        return gson;
    }
}
