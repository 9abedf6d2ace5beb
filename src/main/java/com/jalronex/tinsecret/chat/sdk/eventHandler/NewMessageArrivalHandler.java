package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message pushed by the server ("newMsg"). It has the fields of a synced message, so it is
 * stored, broadcast and shown the way MessageDidSync does for a batch of one; then the server's
 * ack is answered.
 */
public class NewMessageArrivalHandler extends AbstractEventHandler {

    private static final String TAG = "NewMessageArrivalHandler";

    /** Ack value: the message was taken. */
    public static final int RESULT_OK = 1;
    /** Ack value: the message could not be handled. */
    public static final int RESULT_FAIL = 0;

    @Override
    public void handleEvent(JSONObject msgBody) {
        handleEvent(msgBody, null);
    }

    @Override
    public void handleEvent(JSONObject msgBody, EventProcessor.ResultHandler resultHandler) {
        int result = RESULT_FAIL;
        try {
            JSONArray msgs = new JSONArray();
            msgs.put(msgBody);
            JSONObject batch = new JSONObject();
            batch.put("msgs", msgs);
            EventProcessor.getInstance().handleEvent(EventProcessor.MessageDidSync, batch);
            EventProcessor.getInstance().handleEvent(EventProcessor.UnReadCount, new JSONObject());
            result = RESULT_OK;
        } catch (Exception e) {
            Log.e(TAG, "handleEvent: ", e);
        }
        if (resultHandler != null) {
            resultHandler.handler(result);
        }
    }
}
