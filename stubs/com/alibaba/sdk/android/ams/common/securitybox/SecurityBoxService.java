// Stand-in for the Alibaba Cloud push SDK's com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxService
// (not served by any registry here): the app key (the manifest's meta-data
// "com.alibaba.app.appkey") and this device's push id (made once, kept in the app's preferences).
package com.alibaba.sdk.android.ams.common.securitybox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class SecurityBoxService {
    private final Context context;

    SecurityBoxService(Context context) {
        this.context = context;
    }

    /** The app key from the manifest, or null when none is set (or no context is known yet). */
    public String getAppKey() {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object appKey = info.metaData == null ? null : info.metaData.get("com.alibaba.app.appkey");
            return appKey == null ? null : appKey.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getMpsDeviceId() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("ams_security_box", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("mps_device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("mps_device_id", deviceId).apply();
        }
        return deviceId;
    }
}
