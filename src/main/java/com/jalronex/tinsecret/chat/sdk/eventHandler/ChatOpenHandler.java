/*
 * Stores the chatOpen flag from the event parameter. The raw string is saved under
 * ConfigHelper.chatOpen, and AppStatusManager's flag becomes true only for "1".
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;

import org.json.JSONObject;

/**
 * 聊天室是否开启
 **/
public class ChatOpenHandler extends AbstractEventHandler {

    private final static String TAG="ChatOpenHandler";
    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {

            // A missing or JSON-null chatOpen aborts through the catch, leaving both stored values
            // unchanged.
            if (jsonParam.isNull("chatOpen")){
                throw new Exception();
            }
            String chatOpenStr = jsonParam.getString("chatOpen");

            ConfigHelper.setConfig(ConfigHelper.chatOpen, chatOpenStr);

            AppStatusManager.setChatOpen(chatOpenStr.equals("1"));

        } catch (Exception e) {
            Log.e(TAG,"异常",e);
        }

    }
}
