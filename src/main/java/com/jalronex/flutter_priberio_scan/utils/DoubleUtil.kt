/*
 * Debounces clicks with one shared timestamp. Calls at t, t+500 and t+900 ms return false, true
 * and false, because rejected calls keep the old timestamp.
 */
package com.jalronex.flutter_priberio_scan.utils

object DoubleUtil {

    private const val TIME = 800 // 设置防抖间隔

    private var lastClickTime = 0L

    fun isFastDoubleClick(): Boolean {
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - lastClickTime < TIME.toLong()) {
            return true
        }
        lastClickTime = currentClickTime
        return false
    }

}
