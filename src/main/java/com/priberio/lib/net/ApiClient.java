package com.priberio.lib.net;

import com.priberio.lib.net.client.HttpClientFactory;
import com.priberio.lib.net.api.ApiService;
import com.priberio.lib.net.api.converter.JsonConverterFactory;
import com.priberio.lib.net.config.BaseUrlProvider;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Description: api网络访问客户端封装
 */
public class ApiClient {
    private Retrofit retrofit;

    /**
     * Retrofit is built once for the first base URL; a call with another base URL gets a copy
     * that shares the HTTP client and converters.
     */
    private Retrofit getRetrofit(String baseUrl) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(HttpClientFactory.create())
                    .addConverterFactory(JsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        } else if (!retrofit.baseUrl().toString().equals(baseUrl)) {
            return retrofit.newBuilder().baseUrl(baseUrl).build();
        }
        return retrofit;
    }

    /**
     * 创建Api接口
     *
     * @return ApiService
     */
    public ApiService createService() {
        // create returns a new service proxy on every call, while the HTTP client and converters
        // stay shared.
        return getRetrofit(BaseUrlProvider.getBaseUrl()).create(ApiService.class);
    }

    /**
     * 创建Api接口
     *
     * @param baseUrl 指定请求地址
     * @return ApiService
     */
    public ApiService createService(String baseUrl) {
        return getRetrofit(baseUrl).create(ApiService.class);
    }
}
