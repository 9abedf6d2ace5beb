package com.priberio.lib;

/**
 * Description: 库的常量
 */
public class LibConstants {

    /**
     * 崩溃日志目录（应用私有目录下的子目录）
     */
    public static String CRASH_LOG_DIR = "crash";
}
