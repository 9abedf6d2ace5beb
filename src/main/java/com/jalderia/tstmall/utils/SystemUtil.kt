package com.jalderia.tstmall.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationManagerCompat

object SystemUtil {

    private const val TAG = "SystemUtil"

    /**
     * 获取APP通知开启状态
     * @param context 上下文
     */
    fun appSystemNoticeStatus(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * 跳转APP系统通知设置页
     * @param context 上下文
     */
    fun openSystemNotification(context: Context) {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
        }
        // The plugins hold the application context, which needs a new task to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 跳转应用市场, 打开本APP的详情页
     * @param context 上下文
     */
    fun toAppmarketUpgrade(context: Context) {
        toAppmarketUpgrade(context, context.packageName)
    }

    /**
     * 跳转应用市场, 打开指定包名的详情页
     * @param context 上下文
     * @param apkName 下载包的名称
     */
    fun toAppmarketUpgrade(context: Context, apkName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$apkName"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "No app market to open $apkName", e)
        }
    }

}
