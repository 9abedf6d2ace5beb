/*
 * Process-wide logging flag kept in a static field, off until setLogEnabled(true) is called.
 */
package com.priberio.decode.log;

/**
 * SDK 日志开关
 */
public class LogSwitch {

    private static boolean logEnabled = false;

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
