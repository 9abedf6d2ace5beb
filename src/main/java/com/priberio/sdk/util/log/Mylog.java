/*
 * Static logging methods e, w and d take a tag and a message; their bodies are empty.
 */
package com.priberio.sdk.util.log;

/**
 * 自定义操作Log类
 */
public class Mylog {

    public static boolean debugEnable = true;

    public static void e(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }
}
