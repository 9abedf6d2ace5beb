/*
 * Turns Retrofit request bodies into JSON text with fastjson, and hands responses back as the raw
 * body string. A request converter is returned for every parameter type, so any @Body object is
 * serialized. A response converter is returned only when the declared result type is String.
 * Returning null for other types lets Retrofit try the next registered factory.
 */
package com.priberio.lib.net.api.converter;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Description: 请求体用 fastjson 转为 JSON，返回体按字符串原样交出
 */
public class JsonConverterFactory extends Converter.Factory {

    /**
     * Every request body gets this content type, so the JSON text is sent with a UTF-8 charset.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    private JsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // The body is read in full and then closed in finally, so the connection is
                    // released even if reading throws.
                    try {
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // The whole value is serialized at once; the body carries no shape other than what
                // toJSONString produces for the object.
                return RequestBody.create(MEDIA_TYPE, JSON.toJSONString(value));
            }
        };
    }
}
