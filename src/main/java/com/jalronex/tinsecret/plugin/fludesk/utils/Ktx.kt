package com.jalronex.tinsecret.plugin.fludesk.utils

import android.os.Handler
import android.os.Looper

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * 在主线程执行 block: at once when already on the main thread, otherwise posted to the main
 * looper. Method channels are called from the main thread only.
 */
fun ktxRunOnUi(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        mainHandler.post(block)
    }
}
