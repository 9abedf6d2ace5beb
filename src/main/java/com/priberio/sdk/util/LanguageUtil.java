/*
 * Maps the default locale's string form to one of five language codes. getSystemLanguage returns
 * Locale.getDefault().toString(), and getLanguageMode tests that string in a fixed order.
 */
package com.priberio.sdk.util;

import android.content.Context;

import com.priberio.sdk.util.log.Mylog;

import java.util.Locale;

public class LanguageUtil {

    /**
     * 获取当前系统使用的语言
     */
    public static String getSystemLanguage(Context context) {
        if (null != context) {
            Locale locale = context.getResources().getConfiguration().locale;
            return Locale.getDefault().toString();
        } else {
            return Locale.getDefault().toString();
        }
    }

    /**
     * 判断并返回当前系统使用的语言模式
     */
    public static String getLanguageMode(Context context) {
        String mode = "en";
        String language = getSystemLanguage(context);
        Mylog.e("getLanguageMode", "language = " + language);
        // Traditional Chinese is tested before simplified: "zh_TW_#Hant" gives zh_TW and
        // "zh_CN_#Hans" gives zh_CN. A string matching none of the tests, such as "fr_FR", falls
        // back to en.
        if (language.contains("Hant") || language.contains("zh_TW") || language.contains("zh_HK")) {
            mode = "zh_TW";
        } else if (language.contains("Hans") || language.contains("zh_CN")) {
            mode = "zh_CN";
        } else if (language.contains("en")) {
            mode = "en";
        } else if (language.contains("ja")) {
            mode = "ja";
        } else if (language.contains("ko")) {
            mode = "ko";
        } else {
            mode = "en";
        }
        return mode;
    }

}
