/*
 * Serializes and parses JSON with the Gson from OpenV2RetrofitManager.buildGson, so these
 * conversions follow the same rules as the network layer.
 */
package com.telrilor.library.utils;

import com.google.gson.Gson;
import com.telrilor.library.net.OpenV2RetrofitManager;

import java.lang.reflect.Type;

/**
 * Gson 转换工具，与网络层共用一个 Gson（数值字段为空时按 0 解析）
 */
public class GsonUtils {

    private GsonUtils() {
    }

    /**
     * Every conversion in this class gets its Gson through this getter.
     */
    public static Gson getGson() {
        return OpenV2RetrofitManager.buildGson();
    }

    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return getGson().fromJson(json, type);
    }
}
