package com.jalderia.tstmall.handlers

import android.content.Context
import com.jalderia.tstmall.utils.SystemUtil
import io.flutter.plugin.common.MethodChannel

object FlutstSystemHandler {

    /**
     * 获取APP通知开启状态
     * @param result Result for Flutter
     * @param context 上下文
     */
    fun notificationEnabled(result: MethodChannel.Result, context: Context?) {
        // Without a context the status is reported as false, so the call still gets an answer.
        result.success(if (context != null) SystemUtil.appSystemNoticeStatus(context) else false)
    }

    /**
     * 跳转APP系统通知设置页
     * @param context 上下文
     */
    fun notificationOpen(context: Context?) {
        context?.let { SystemUtil.openSystemNotification(it) }
    }

    /**
     * 跳转应用市场
     * @param context 上下文
     * @param apkName 下载包的名称
     */
    fun toAppmarket(context: Context?, apkName: String?) {
        context?.also {
            // A missing or blank apkName falls back to the overload that takes no package name.
            if (apkName != null && apkName.isNotBlank()) {
                SystemUtil.toAppmarketUpgrade(it, apkName)
            } else {
                SystemUtil.toAppmarketUpgrade(it)
            }
        }
    }

}
