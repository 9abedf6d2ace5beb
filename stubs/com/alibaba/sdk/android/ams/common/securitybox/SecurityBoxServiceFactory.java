// Stand-in for the Alibaba Cloud push SDK's securitybox factory (not served by any registry here).
// The push receiver hands it the application context when a push arrives (init).
package com.alibaba.sdk.android.ams.common.securitybox;

import android.content.Context;

public class SecurityBoxServiceFactory {
    private static Context appContext;
    private static SecurityBoxService service;

    public static synchronized void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            service = null;
        }
    }

    public static synchronized SecurityBoxService getSecurityBoxService() {
        if (service == null) {
            service = new SecurityBoxService(appContext);
        }
        return service;
    }
}
