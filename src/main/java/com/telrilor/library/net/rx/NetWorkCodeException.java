/*
 * Maps any throwable from a request to a ResponseThrowable with one of the numeric codes and a
 * user-facing message. The checks run in a fixed order: already converted, HTTP status error, JSON
 * parse error, connection failure, timeout, and finally unknown.
 */
package com.telrilor.library.net.rx;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把网络请求中的异常转换为带错误码和提示文字的 ResponseThrowable
 */
public class NetWorkCodeException {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int TIMEOUT_ERROR = 1004;

    public static ResponseThrowable getResponseThrowable(Throwable e) {
        ResponseThrowable ex;
        if (e instanceof ResponseThrowable) {
            // An already converted throwable is returned as is, so converting twice keeps its
            // first code and message.
            return (ResponseThrowable) e;
        } else if (e instanceof HttpException) {
            // HTTP errors put the status code in parentheses in the message; a 404 response, for
            // example, gives HTTP_ERROR with 404 in the text.
            ex = new ResponseThrowable(e, HTTP_ERROR);
            ex.message = "网络错误(" + ((HttpException) e).code() + ")";
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            ex = new ResponseThrowable(e, PARSE_ERROR);
            ex.message = "解析错误";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            ex = new ResponseThrowable(e, NETWORK_ERROR);
            ex.message = "连接失败";
        } else if (e instanceof SocketTimeoutException) {
            ex = new ResponseThrowable(e, TIMEOUT_ERROR);
            ex.message = "网络连接超时";
        } else {
            ex = new ResponseThrowable(e, UNKNOWN);
            ex.message = "未知错误";
        }
        return ex;
    }

    public static class ResponseThrowable extends Exception {
        /**
         * Callers read this message field, while getMessage returns the cause's toString as set by
         * Exception(Throwable).
         */
        public int code;
        public String message;

        public ResponseThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }
    }
}
