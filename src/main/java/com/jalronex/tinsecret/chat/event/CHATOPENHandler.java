/*
 * Saves a new chat-open setting to config and applies it to AppStatusManager.
 */
package com.jalronex.tinsecret.chat.event;

import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.ConfigHelper;

public class CHATOPENHandler extends AbstractEventHandler {

    @Override
    public void handleEvent(ReadableMap data) {
        try {
            // A null or missing chatOpen throws into the catch, so neither config nor status
            // changes; only exactly "1" opens chat.
            if (data.isNull("chatOpen")) {
                throw new Exception();
            }

            String chatOpen = data.getString("chatOpen");

            ConfigHelper.setConfig(ConfigHelper.chatOpen, chatOpen);

            AppStatusManager.setChatOpen(chatOpen.equals("1"));
        } catch (Exception e) {
            Log.e(AbstractEventHandler.TAG, "异常", e);
        }

    }
}
