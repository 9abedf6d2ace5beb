/*
 * Runs on the UnReadCount event, which NewMessageArrivalHandler fires after each pushed message,
 * and pushes a single total to IMUnreadCountObservable.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.observable.IMUnreadCountObservable;

import org.json.JSONObject;

/**
 * Counts the unread messages of the private, group and service chats and tells the observers
 * (the home screen's badge).
 */
public class UnReadCountHandler extends AbstractEventHandler {

    private static final String TAG = "UnReadCountHandler";

    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {
            // A logged-out state still notifies, with 0, so the badge is cleared instead of
            // keeping the last user's count.
            if (!AppStatusManager.userLogin || AppStatusManager.userId == null) {
                IMUnreadCountObservable.getInstance().notifyDataChange(0);
                return;
            }
            // Lesson rooms are left out of the sum.
            int count = Message.countUnRead(ChatType.P2P.getType())
                    + Message.countUnRead(ChatType.GROUP.getType())
                    + Message.countUnRead(ChatType.SERVICE_PLATFORM.getType());
            IMUnreadCountObservable.getInstance().notifyDataChange(count);
        } catch (Exception e) {
            // On failure nothing is sent, so observers keep the previous total.
            Log.e(TAG, "handleEvent: ", e);
        }
    }
}
