// Stand-in for the Alibaba Cloud push SDK's com.alibaba.sdk.android.ams.common.util.StringUtil (not
// served by any registry here): string checks.
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
