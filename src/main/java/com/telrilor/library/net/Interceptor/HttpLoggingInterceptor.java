/*
 * OkHttp interceptor that writes request and response lines, headers and text bodies to a
 * java.util.logging Logger at the configured level. printLevel is read on every call, so
 * setPrintLevel takes effect from the next request, and at NONE the request passes straight
 * through. When a response body is logged, it is read fully into memory and replaced with a copy
 * so the caller still gets a readable body.
 */
package com.telrilor.library.net.Interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * 网络请求日志：NONE 不打印，BASIC 打印请求行与响应码，HEADERS 加上请求头，BODY 再加上文本类请求体与响应体
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    /**
     * The field is volatile, so a level changed on one thread is seen by requests running on other
     * threads.
     */
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;
    private final Logger logger;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        // A null level maps to NONE, turning logging off instead of failing later.
        printLevel = level == null ? Level.NONE : level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logBody = printLevel == Level.BODY;
        // BODY implies HEADERS, and BASIC logs only the request and status lines.
        boolean logHeaders = logBody || printLevel == Level.HEADERS;

        log("--> " + request.method() + ' ' + request.url());
        if (logHeaders) {
            logHeaders(request.headers());
        }
        RequestBody requestBody = request.body();
        // Only text-like bodies are written into a buffer and logged; binary uploads are skipped.
        if (logBody && requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            log(buffer.readString(charset(requestBody.contentType())));
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        // The elapsed time covers the rest of the chain, so when this is added as a network
        // interceptor it measures the exchange with the server.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (logBody && responseBody != null && isText(responseBody.contentType())) {
            // bytes() consumes the one-shot body, which is why a new body built from the same
            // bytes replaces it in the returned response.
            byte[] bytes = responseBody.bytes();
            log(new String(bytes, charset(responseBody.contentType())));
            ResponseBody copy = ResponseBody.create(responseBody.contentType(), bytes);
            return response.newBuilder().body(copy).build();
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            log("\t" + headers.name(i) + ": " + headers.value(i));
        }
    }

    private static Charset charset(MediaType contentType) {
        // Falls back to UTF-8 when there is no content type or the type names no charset.
        Charset charset = contentType == null ? UTF8 : contentType.charset(UTF8);
        return charset == null ? UTF8 : charset;
    }

    private static boolean isText(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        if ("text".equals(mediaType.type())) {
            return true;
        }
        String subtype = mediaType.subtype().toLowerCase();
        return subtype.contains("x-www-form-urlencoded") || subtype.contains("json") || subtype.contains("xml") || subtype.contains("html");
    }
}
