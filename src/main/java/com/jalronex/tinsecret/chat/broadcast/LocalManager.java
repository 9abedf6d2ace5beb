/*
 * Eagerly created singleton that holds one LocalBroadcastManager. The localBroadcastManager field
 * stays null until initBroadcastManage is called with a Context, so that call must come before any
 * use of the field.
 */
package com.jalronex.tinsecret.chat.broadcast;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

public class LocalManager {
    private static final LocalManager ourInstance = new LocalManager();
    public LocalBroadcastManager localBroadcastManager;

    public static LocalManager getInstance() {
        return ourInstance;
    }

    private LocalManager() {
    }

    public void initBroadcastManage(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
