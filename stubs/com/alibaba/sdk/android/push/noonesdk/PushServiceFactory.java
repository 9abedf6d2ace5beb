// Stand-in for the Alibaba Cloud push SDK's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
// (not served by any registry here). The real push service registers the device with Alibaba's
// servers, which are not reached here: this one registers the device with the push id the
// securitybox keeps, keeps the device's account binding itself, and answers each request from
// them.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static final CloudPushService service = new LocalPushService();

    /** Hands the push service the application context. */
    public static void init(Context context) {
        SecurityBoxServiceFactory.init(context);
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    private static class LocalPushService implements CloudPushService {
        private String account;

        @Override
        public void register(Context context, CommonCallback callback) {
            SecurityBoxServiceFactory.init(context);
            String deviceId = SecurityBoxServiceFactory.getSecurityBoxService().getMpsDeviceId();
            if (callback != null) {
                callback.onSuccess(deviceId);
            }
        }

        @Override
        public synchronized void bindAccount(String account, CommonCallback callback) {
            this.account = account;
            if (callback != null) {
                callback.onSuccess(account);
            }
        }

        @Override
        public synchronized void unbindAccount(CommonCallback callback) {
            String unbound = account;
            account = null;
            if (callback != null) {
                callback.onSuccess(unbound);
            }
        }
    }
}
