/*
 * Signs every request that passes through this OkHttp interceptor with an HMAC-SHA1 signature
 * before handing it down the chain. intercept builds a newline-joined text from the HTTP method,
 * the URL path, the query parameters sorted by name, the client key and a millisecond timestamp.
 * When the body is JSON or untyped, it also appends an uppercase MD5 of the body. URLRequest, with
 * TruncateUrlPage, turns the query string into the map whose keys get sorted. The signature,
 * timestamp and client key are then sent as headers, and the timestamp must match the one in the
 * signed text.
 */
package com.telrilor.library.net.Interceptor;

import android.text.TextUtils;

import com.telrilor.library.config.EvnConstants;
import com.telrilor.library.config.HttpConfig;
import com.telrilor.library.utils.Base64Utils;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.utils.SHAMD5Utils;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SignRequestInterceptor implements Interceptor {
    private final static Charset UTF8 = StandardCharsets.UTF_8;
    /**
     * Joins the lines of the text to sign; the last line gets no trailing separator.
     */
    private final static String speater = "\n";

    @Override
    public Response intercept(Chain chain) throws IOException {
        String sign = null;
        // Read once so that the signed text and the X-Co-TimeStamp header carry the same value.
        long timestamp = System.currentTimeMillis();
        Request request = chain.request();
        String method = request.method();
        String url = request.url().toString();
        String CanonicalURI = new URL(url).getPath();
        StringBuilder params = new StringBuilder();
        try {
            // Values are taken as they appear in the URL string, still percent-encoded; if parsing
            // fails, params stays empty and signing goes on without it.
            Map<String, String> parmgrtmap = URLRequest(url);
            Iterator it1 = parmgrtmap.entrySet().iterator();
            List<String> keyList = new ArrayList<>();
            while (it1.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it1.next();
                String key = entry.getKey();
                keyList.add(key);
            }
            // Sorting the keys gives a fixed order whatever the HashMap iteration order is; the
            // example URL yields a=2&z=1.
            Collections.sort(keyList);
            for (int i = 0; i < keyList.size(); i++) {
                String key = keyList.get(i);
                params.append(key);
                params.append("=");
                params.append(parmgrtmap.get(key) == null ? "" : parmgrtmap.get(key));
                // Adds & only between pairs, so the query line has no trailing separator.
                if (keyList.size() - 1 != i) {
                    params.append("&");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder StringToSign = new StringBuilder();
        StringToSign.append(method + speater);
        // Empty path or query lines are left out entirely rather than written as blank lines, so a
        // request without parameters signs one line fewer.
        if (!TextUtils.isEmpty(CanonicalURI)) {
            StringToSign.append(CanonicalURI + speater);
        }
        if (!TextUtils.isEmpty(params.toString())) {
            StringToSign.append(params + speater);
        }
        StringToSign.append("x-co-client:" + EvnConstants.CurrentEvn.RedPacketKey + speater);
        // The timestamp is the last line unless a body hash follows.
        StringToSign.append("x-co-timestamp:" + timestamp);
        try {
            RequestBody requestBody = request.body();
            boolean hasRequestBody = requestBody != null;
            //只有JSON请求体（或未声明类型的请求体）参与签名
            if (hasRequestBody && isApplicationJson(requestBody.contentType())) {
                Request r = request.newBuilder().build();
                requestBody = r.body();
                Buffer buffer = new Buffer();
                // Writing the body into a buffer is how its text is obtained; an empty body adds
                // no hash line.
                requestBody.writeTo(buffer);
                String bodyString = buffer.readString(getCharset(requestBody.contentType()));
                if (!TextUtils.isEmpty(bodyString)) {
                    String bodyMd5 = SHAMD5Utils.md5Encode(bodyString).toUpperCase();
                    // For the example URL with a JSON body, the text becomes GET, /a/b, a=2&z=1,
                    // x-co-client:key, x-co-timestamp:ts and the MD5, joined by newlines.
                    StringToSign.append(speater + bodyMd5);
                    if (HttpConfig.isDebug) {
                        LogUtilsLib.d(HttpConfig.HttpLogTAG, url + "\n签名body内容:\n" + bodyString);
                        LogUtilsLib.d(HttpConfig.HttpLogTAG, url + "\n签名body内容md5:\n" + bodyMd5);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (HttpConfig.isDebug) {
            LogUtilsLib.d(HttpConfig.HttpLogTAG, url + "\n签名内容:\n" + StringToSign.toString());
        }
        try {
            // The secret and the text are converted to bytes with the platform default charset;
            // any failure here leaves sign null.
            SecretKeySpec secretKey = new SecretKeySpec(EvnConstants.CurrentEvn.RedPacketScret.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            sign = Base64Utils.encode(mac.doFinal(StringToSign.toString().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (HttpConfig.isDebug) {
            LogUtilsLib.d(HttpConfig.HttpLogTAG, url + "\n签名(Secret)：" + sign);
        }
        // addHeader appends rather than replaces, so a header of the same name that is already on
        // the request stays alongside the new one.
        Request newRequest = request.newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Co-TimeStamp", String.valueOf(timestamp))
                .addHeader("X-Co-Client", EvnConstants.CurrentEvn.RedPacketKey)
                .addHeader("X-Co-Sign", sign != null ? sign : "")
                .build();
        return chain.proceed(newRequest);

    }

    private static Charset getCharset(MediaType contentType) {
        // Uses the charset parameter of the content type, and falls back to UTF-8 when it has
        // none.
        Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
        if (charset == null) charset = UTF8;
        return charset;
    }
    private static boolean isApplicationJson(MediaType contentType) {
        // Untyped bodies are treated as JSON and so take part in the signature; the match is a
        // case-insensitive substring test.
        if (contentType == null) return true;
        if (contentType.toString().toLowerCase().contains("application/json"))
            return true;
        return false;
    }

    /**
     * 去掉url中的路径，留下请求参数部分
     *
     * @param strURL url地址
     * @return url请求参数部分
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit;
        // Returns the text between the first ? and any second ?, or null when no ? is followed by
        // text.
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * 解析出url中的请求参数
     *
     * @param URL url地址
     * @return 请求参数键值对
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<>();

        try {
            String strUrlParam = TruncateUrlPage(URL);
            if (strUrlParam == null) {
                return mapRequest;
            }
            //每个键值为一组
            String[] arrSplit = strUrlParam.split("[&]");
            for (String strSplit : arrSplit) {
                // A pair without = or with an empty value splits into fewer than two parts and is
                // dropped. For a=b=c only b is kept, and a repeated key keeps its last value.
                String[] arrSplitEqual = strSplit.split("[=]");

                //解析出键值
                if (arrSplitEqual.length > 1) {
                    String key = arrSplitEqual[0];
                    String value = arrSplitEqual[1];
                    if (!TextUtils.isEmpty(key)) {
                        //正确解析
                        mapRequest.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapRequest;
    }
}
