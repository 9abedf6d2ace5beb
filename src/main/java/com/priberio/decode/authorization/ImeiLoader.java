/*
 * Fills Constants.PhoneInfo.imei from a preference cache while the stored timestamp is under one
 * day old, and otherwise from the telephony service, after which it writes both the value and the
 * time back to the cache. It does nothing when Constants.mContext is null.
 */
package com.priberio.decode.authorization;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.PreferenceUtil;

/**
 * 获取IMEI
 */
@Deprecated
public class ImeiLoader {

    private static final String TAG = "a";
    public static boolean loaded = false;

    public static void loadImei() {
        try {
            if (Constants.mContext != null) {
                long time = PreferenceUtil
                        .getLong(Constants.mContext, PreferenceUtil.timeKey);
                // 24 * 3600 * 1000 is 86,400,000 ms and still fits in an int. A timestamp stored
                // two hours ago gives a difference of 7,200,000, so the cached value is used.
                if (System.currentTimeMillis() - time < 24 * 3600 * 1000) {
                    // 存在
                    Constants.PhoneInfo.imei = PreferenceUtil.getString(
                            Constants.mContext, PreferenceUtil.imeiKey);
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) Constants.mContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    Constants.PhoneInfo.imei = telephonyManager.getDeviceId();
                    PreferenceUtil.putString(Constants.mContext,
                            PreferenceUtil.imeiKey, Constants.PhoneInfo.imei);
                    PreferenceUtil.putLong(Constants.mContext, PreferenceUtil.timeKey,
                            System.currentTimeMillis());
                }
            }
        } catch (SecurityException e) {
            // When the phone permission is missing, getDeviceId throws SecurityException. The
            // exception is only printed, so imei and the cache keep their previous values.
            e.printStackTrace();
        }
    }

}
