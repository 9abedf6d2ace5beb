/*
 * Wraps Gson so callers can turn a JSON string into an instance of a given class.
 */
package com.jalronex.tinsecret.chat.utils;

import com.google.gson.Gson;

/**
 * Json工具类
 */

public class GsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz){
        //Gson对象
        Gson gson = new Gson();
        //将json字符串封装到clazz对象中
        return gson.fromJson(json, clazz);
    }

}
