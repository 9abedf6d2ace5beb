/*
 * Builds an OkHttp request body with JSON media type in UTF-8 from an object serialized by
 * GsonUtils.
 */
package com.telrilor.library.utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 把对象转成 json 请求体
 */
public class JsonConvertor {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private JsonConvertor() {
    }

    public static RequestBody getRequestBody(Object object) {
        return RequestBody.create(JSON, GsonUtils.toJson(object));
    }
}
