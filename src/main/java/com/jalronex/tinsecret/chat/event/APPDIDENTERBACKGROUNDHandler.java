/*
 * Marks the app inactive in AppStatusManager when it goes to the background; the event data is
 * ignored.
 */
package com.jalronex.tinsecret.chat.event;

import com.facebook.react.bridge.ReadableMap;
import com.jalronex.tinsecret.chat.common.AppStatusManager;

public class APPDIDENTERBACKGROUNDHandler extends AbstractEventHandler {
    @Override
    public void handleEvent(ReadableMap data) {
        AppStatusManager.setAppActive(false);
    }
}
