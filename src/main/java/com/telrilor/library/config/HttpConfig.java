/*
 * Process-wide HTTP settings kept as static fields; the three timeouts are final constants, while
 * the URLs, debug flag, preference name and cache size are mutable statics that other code can
 * reassign.
 */
package com.telrilor.library.config;

public class HttpConfig {
    public static final int connectTimeout = 300;
    public static final int writeTimeout = 300;
    public static final int readTimeout = 300;
    public static String BASE_URL = "http://api.shop.example";
    public static String HttpLogTAG = "mall_http";
    public static boolean isDebug = true;
    public static String USER_CONFIG = "lyfmallpreference";
    /**
     * 10485760 bytes is 10 × 1024 × 1024, that is 10 MiB.
     */
    public static long MAX_MEMORY_SIZE = 10485760L;
    public static String URL_CACHE;
    public static String H5URL = "http://m.shop.example";
    public static String OpenApi = "https://openapi.shop.example";
}
