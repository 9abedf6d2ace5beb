package com.jalronex.tinsecret.chat.sdk.utils;

/**
 * String checks for values read from server JSON, where a JSON null arrives as the text "null".
 */
public class StrUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, "" and "null".
     */
    public static boolean isNull(String str) {
        return isEmpty(str) || "null".equals(str);
    }

    public static boolean isTrimEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null becomes "".
     */
    public static String init(String str) {
        return str == null ? "" : str;
    }

    /**
     * Cuts a display name to at most max characters, ending it with "..." when cut.
     */
    public static String shortName(String str, int max) {
        if (str == null) {
            return "";
        }
        if (str.length() <= max) {
            return str;
        }
        return str.substring(0, max) + "...";
    }
}
