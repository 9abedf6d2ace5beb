// Stand-in for the Alibaba Cloud push SDK's com.alibaba.sdk.android.push.CloudPushService (not
// served by any registry here): the device's push service, which the app binds to its account.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /** Registers this device for pushes; the answer carries the device's push id. */
    void register(Context context, CommonCallback callback);

    /** Binds this device to the account, so pushes to the account reach it. */
    void bindAccount(String account, CommonCallback callback);

    /** Unbinds this device from its account. */
    void unbindAccount(CommonCallback callback);
}
