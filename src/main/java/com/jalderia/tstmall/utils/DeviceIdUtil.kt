package com.jalderia.tstmall.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.util.UUID

object DeviceIdUtil {

    private const val PREFS_NAME = "tstmall_device"

    private const val KEY_DEVICE_ID = "deviceId"

    /**
     * 获取设备ID
     * The ANDROID_ID of this device; where the system has none, a random UUID made once and kept
     * in the app's preferences, so the same value is returned every time.
     * @param context 上下文
     */
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!TextUtils.isEmpty(androidId)) {
            return androidId
        }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var deviceId = prefs.getString(KEY_DEVICE_ID, null)
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()
        }
        return deviceId!!
    }

}
