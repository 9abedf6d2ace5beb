/*
 * Builds a new OkHttpClient on every call, with connect, read and write timeouts each set to 30
 * seconds.
 */
package com.priberio.lib.net.client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Description: 创建网络请求用的 OkHttpClient
 */
public class HttpClientFactory {

    /**
     * One value feeds all three timeouts, so changing it changes each of them.
     */
    private static final long TIMEOUT_SECONDS = 30;

    public static OkHttpClient create() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }
}
