/*
 * A holder-idiom singleton whose instance is built when StringUtilsHolder first loads.
 */
package com.priberio.sdk.util;

public class StringUtils {

    private static class StringUtilsHolder {
        public static StringUtils instance = new StringUtils();
    }

    private StringUtils() {
    }
}
