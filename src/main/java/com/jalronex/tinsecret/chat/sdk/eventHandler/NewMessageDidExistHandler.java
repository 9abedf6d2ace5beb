package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;

import org.json.JSONObject;

/**
 * The server holds messages the client has not seen: asks the main socket for the ones after the
 * highest sync key stored for the chats outside lesson rooms.
 */
public class NewMessageDidExistHandler extends AbstractEventHandler {

    private static final String TAG = "NewMessageDidExistHandler";

    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {
            if (!AppStatusManager.userLogin || AppStatusManager.userId == null
                    || StringUtil.isBlank(AppStatusManager.userName)) {
                throw new Exception();
            }
            long maxSyncKey = Message.where(" chatType<>? ", String.valueOf(ChatType.LESSON.getType()))
                    .max(Message.class, "syncKey1", long.class);
            SocketClientManager.getInstance().syncMsg(AppStatusManager.userId, maxSyncKey);
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }
}
