/*
 * Asks the lesson socket client to resync messages, starting from the highest sync key stored
 * locally for the lesson room. After checking login state it takes the maximum syncKey1 over
 * Message rows whose sessionServerId is the configured lesson room id and whose chat type is
 * lesson, and passes it with the user id to syncMsg; any failure is logged.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.client.lesson.LessonSocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;

import org.json.JSONObject;

public class LessonNewMessageDidExistHandler extends AbstractEventHandler {

    private static final String TAG = "LessonNewMessageDidExistHandler";


    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {
            if (!AppStatusManager.userLogin || AppStatusManager.userId == null
                    || StringUtil.isBlank(AppStatusManager.userName)) {
                throw new Exception();
            }

            // Both query arguments are given as strings to fill the two placeholders in the where
            // clause.
            long maxSyncKey = Message.where(" sessionServerId=? and chatType=? ", AppStatusManager.CHAT_LESSON_SERVER_ROOMID, String.valueOf(ChatType.LESSON.getType())).max(Message.class, "syncKey1", long.class);
            if (AppStatusManager.userLogin && AppStatusManager.userId != null) {
                LessonSocketClientManager.getInstance().syncMsg(AppStatusManager.userId, maxSyncKey);
            }
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }
}
