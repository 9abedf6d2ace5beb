/*
 * Turns urls and parameters into OkHttp Requests for GET, form POST, JSON POST, form PUT and
 * multipart file POST. GET puts the caller's params in the query string. The body-based builders
 * put them in the body and leave only the public params in the query. Public params come from
 * StoreHelper prefs. Each one is added only when the query does not already carry that name, so a
 * caller's own value wins.
 */
package com.jalronex.tinsecret.okhttp.request;

import android.content.Context;
import android.text.TextUtils;

import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.StoreHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the app's requests. Every builder except createGetRequestUnPublicParams adds the public
 * params (the signed-in session and the device) to the query string, read from the prefs of the
 * given Context, or of the app when the Context is null.
 */
public class CommonRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    /**
     * The prefs come from the given Context first, then StoreHelper.getInstance(), then
     * MainApplication.application. When none of these is available the result is null, and every
     * public value becomes "".
     */
    private static StoreHelper store(Context context) {
        if (context != null) {
            return new StoreHelper(context);
        }
        if (StoreHelper.getInstance() != null) {
            return StoreHelper.getInstance();
        }
        if (MainApplication.application != null) {
            return new StoreHelper(MainApplication.application);
        }
        return null;
    }

    /**
     * A null store or a missing key gives "", so each public param is still sent, just with an
     * empty value.
     */
    private static String value(StoreHelper storeHelper, String key) {
        String value = storeHelper == null ? null : storeHelper.getString(key);
        return value == null ? "" : value;
    }

    /**
     * The url with the given params and, when publicParams, the session and device params.
     */
    private static HttpUrl buildUrl(String url, RequestParams params, Context context, boolean publicParams) {
        // HttpUrl.parse returns null for malformed or non-http(s) urls, so these fail here with
        // IllegalArgumentException instead of when the request is sent.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // The caller's params go in first so that setIfAbsent can see them. For example, params
        // with uid=7 keep 7 rather than the stored uid.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        if (publicParams) {
            addPublicParams(builder, context);
        }
        return builder.build();
    }

    /**
     * Some query names differ from their pref keys: appVersion comes from versionCode,
     * versionString from versionName, and language from languageType.
     */
    private static void addPublicParams(HttpUrl.Builder builder, Context context) {
        StoreHelper storeHelper = store(context);
        setIfAbsent(builder, "uid", value(storeHelper, "uid"));
        setIfAbsent(builder, "userKey", value(storeHelper, "userKey"));
        setIfAbsent(builder, "accountToken", value(storeHelper, "accountToken"));
        setIfAbsent(builder, "accessJwt", value(storeHelper, "accessJwt"));
        setIfAbsent(builder, "deviceId", value(storeHelper, "deviceId"));
        setIfAbsent(builder, "appVersion", value(storeHelper, "versionCode"));
        setIfAbsent(builder, "versionString", value(storeHelper, "versionName"));
        setIfAbsent(builder, "isabroad", value(storeHelper, "isabroad"));
        setIfAbsent(builder, "language", value(storeHelper, "languageType"));
        setIfAbsent(builder, "platform", "Android");
    }

    /**
     * The check builds the url so far and asks for the name. queryParameter returns null only when
     * the name is absent, so a caller's empty value still counts as present.
     */
    private static void setIfAbsent(HttpUrl.Builder builder, String key, String value) {
        if (builder.build().queryParameter(key) == null) {
            builder.addQueryParameter(key, value);
        }
    }

    public static Request createGetRequest(String url, RequestParams params, Context context) {
        return new Request.Builder().url(buildUrl(url, params, context, true)).get().build();
    }

    public static Request createGetRequest(String url, RequestParams params) {
        return createGetRequest(url, params, null);
    }

    /**
     * A GET with only the given params (no session or device params).
     */
    public static Request createGetRequestUnPublicParams(String url, RequestParams params) {
        // Passing null and false means the prefs are never read, and the url carries only the
        // given params.
        return new Request.Builder().url(buildUrl(url, params, null, false)).get().build();
    }

    /**
     * A form POST of the params.
     */
    public static Request createPostRequest(String url, RequestParams params, Context context) {
        // The params go into the form body. Because null is passed to buildUrl, the query holds
        // only the public params. For example, a=1 ends up in the body, and uid and the other
        // public params end up in the url.
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(buildUrl(url, null, context, true)).post(body.build()).build();
    }

    /**
     * A POST of the map as one JSON object.
     */
    public static Request createPostRequestJson(String url, Map<String, ?> params, Context context) {
        // JSONObject.put rejects some values, such as a NaN Double. Such an entry is logged and
        // skipped, and the remaining entries are still sent.
        JSONObject jsonObject = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new Request.Builder().url(buildUrl(url, null, context, true))
                .post(RequestBody.create(JSON, jsonObject.toString())).build();
    }

    /**
     * A form PUT of the params.
     */
    public static Request createPutRequest(String url, RequestParams params, Context context) {
        // This builds the form the same way as createPostRequest, but sends it with PUT.
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(buildUrl(url, null, context, true)).put(body.build()).build();
    }

    /**
     * A multipart POST of the extra params and one file (part name "file").
     */
    public static Request createPostFileRequest(String url, Map<String, Object> extraParams, String filePath, Context context) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (extraParams != null) {
            // Each value is converted with String.valueOf, so a null value is sent as the text
            // "null".
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A null or empty path sends no file part. The file is read only when the body is written,
        // so a missing file fails at send time, not here.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            body.addFormDataPart("file", file.getName(), RequestBody.create(FILE_TYPE, file));
        }
        return new Request.Builder().url(buildUrl(url, null, context, true)).post(body.build()).build();
    }
}
