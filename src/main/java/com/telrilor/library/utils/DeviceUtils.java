/*
 * Reads device identifiers: the wlan0 hardware address as colon-separated hex, and ANDROID_ID,
 * replaced by a random UUID from StringUtils when it is unavailable.
 */
package com.telrilor.library.utils;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息：MAC 地址与设备 id
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * wlan0 的 MAC 地址，取不到返回 "02:00:00:00:00:00"
     */
    public static String getMACAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is considered; every other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    // An interface without a readable hardware address ends the search and yields
                    // the fixed fallback string.
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two lower-case hex digits plus a colon, so six bytes build
                    // "aa:bb:cc:dd:ee:ff:" before the trailing colon is cut.
                    builder.append(String.format("%02x:", b));
                }
                return builder.substring(0, builder.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 设备 id（ANDROID_ID），取不到时生成一个 UUID（RunningEnv 会把结果保存下来）
     */
    public static String getDeviceId() {
        Context context = Utils.getApp();
        String deviceId = null;
        if (context != null) {
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // In this case each call produces a different id, so a caller that needs a stable value
        // must store the result.
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = StringUtils.gainUUID();
        }
        return deviceId;
    }
}
