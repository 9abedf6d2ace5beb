/*
 * Eager singleton holding one LocalBroadcastManager, whose field stays null until
 * initBroadcastManage receives a context, so callers must initialize it before registering or
 * sending broadcasts.
 */
package com.jalronex.tinsecret.chat.sdk.broadcast;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

public class LocalManager {

    private static final LocalManager ourInstance = new LocalManager();
    public LocalBroadcastManager localBroadcastManager;

    public static synchronized LocalManager getInstance() {
        return ourInstance;
    }

    private LocalManager() {
    }

    public void initBroadcastManage(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
