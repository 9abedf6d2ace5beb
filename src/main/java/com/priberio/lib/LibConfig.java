/*
 * Global debug flag kept in a static field, false until setDebug(true) is called.
 */
package com.priberio.lib;

/**
 * Description: 库的配置
 */
public class LibConfig {

    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
