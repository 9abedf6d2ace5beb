/*
 * Handles Wi-Fi state and connectivity broadcasts. Wi-Fi state changes are only logged. On a
 * connectivity change it reads the NetworkInfo extra and, when a Wi-Fi or mobile network is
 * connected and available, refreshes the home activity, reloads configuration if the stored
 * confSuc flag is "0", and fires the AppDidBecomeActive event while in the foreground. Any other
 * state logs a disconnect and shows a network error toast.
 */
package com.jalronex.tinsecret.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;

import org.json.JSONObject;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing EXTRA_WIFI_STATE is logged as 0.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
            LogUtils.e("netWork=", "wifiState:" + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0));

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            // A missing NetworkInfo extra makes the whole connectivity broadcast a no-op.
            if (info != null) {
                LogUtils.i("netWork=", "info:" + info.getState().toString() + "  isAvailable: " + info.isAvailable());
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    // A connected network of any other type, such as Ethernet, triggers nothing,
                    // neither refresh nor toast.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        LogUtils.i("netWork=", getConnectionType(info.getType()) + "连上");
                        // The home refresh calls run only while the home activity instance exists.
                        if (MainActivity.homeInstance != null) {
                            MainActivity.homeInstance.appUpdateOrMaintaining();
                            MainActivity.homeInstance.getHomeSetData();
                        }

                        // Each follow-up step has its own try block, so a failure in the config
                        // reload still lets the AppDidBecomeActive event run.
                        try {
                            if (null != MainApplication.storeHelper && TextUtils.equals(MainApplication.storeHelper.getString("confSuc"), "0") && null != MainApplication.application) {
                                MainApplication.application.getIsabroadNewAndConfig();
                            }
                        } catch (Exception e) {
                            LogUtils.i("netWork=", "获取配置信息异常" + e.getMessage());
                        }

                        try {
                            if (!UrlUtils.INBACKSTAGE) {
                                EventProcessor.getInstance().handleEvent("AppDidBecomeActive", new JSONObject());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.i("netWork=", "AppDidBecomeActive异常" + e.getMessage());
                        }
                    }
                } else {
                    // Reached for any state other than connected, or connected but unavailable;
                    // the type label is empty for types other than Wi-Fi and mobile.
                    LogUtils.i("netWork=", getConnectionType(info.getType()) + "断开");
                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    /**
     * Returns a Chinese label for mobile or Wi-Fi and an empty string for every other type.
     */
    private String getConnectionType(int type) {
        String connType = "";

        if (type == ConnectivityManager.TYPE_MOBILE)
            connType = "3G网络数据";
        else if (type == ConnectivityManager.TYPE_WIFI)
            connType = "WIFI网络";

        return connType;
    }
}
