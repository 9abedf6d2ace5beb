/*
 * Small string helpers: an empty check, a 32-character random UUID, and host extraction from a
 * URL.
 */
package com.telrilor.library.utils;

import android.net.Uri;

import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 生成不带 "-" 的 UUID
     */
    public static String gainUUID() {
        // A random UUID string is 36 characters with four hyphens, so the result is 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 取 url 的主机名，如 "https://a.app.qq.com/o/simple.jsp" 得到 "a.app.qq.com"；无法解析时返回 ""
     */
    public static String getHost(String url) {
        if (isEmpty(url)) {
            return "";
        }
        try {
            // Trims before parsing; a URL with no host, such as a relative path, yields an empty
            // string.
            String host = Uri.parse(url.trim()).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
