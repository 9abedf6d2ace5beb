/*
 * Handles the app going to the background. It clears the active flag in AppStatusManager, then
 * asks the shared SocketClientManager to disconnect, and it ignores its parameter.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;

import org.json.JSONObject;

/**
 * App进入后台时，处理的事件
 **/
public class AppDidEnterBackgroundHandler extends AbstractEventHandler {

    @Override
    public void handleEvent(JSONObject jsonParam) {
        AppStatusManager.setAppActive(false);

        SocketClientManager.getInstance().disconnect();

    }
}
