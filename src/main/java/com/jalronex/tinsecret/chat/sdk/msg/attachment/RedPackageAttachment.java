/*
 * Carries a red packet message body: a message text plus the packet's id and type strings, written
 * to and read from JSON under the key constants. Unlike the notices, it has no "type" field and
 * implements MsgAttachment directly.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import android.util.Log;

import org.json.JSONObject;

public class RedPackageAttachment implements MsgAttachment {

    public static final String BRIBERYID = "bribery_id";
    public static final String BRIBERYTYPE = "bribery_type";

    public static final String MSG = "msg";
    private static final String TAG = "RedPackageAttachment";
    private String msg;
    private String bribery_id;
    private String bribery_type;

    public RedPackageAttachment() {

    }

    public RedPackageAttachment(String msg, String id, String type) {
        this.msg = msg;
        this.bribery_id = id;
        this.bribery_type = type;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject leaves out a key put with null, so a null id is missing from
            // the output, and parseJson then throws on that missing key.
            json.put("msg", msg);
            json.put(BRIBERYID, bribery_id);
            json.put(BRIBERYTYPE, bribery_type);
        } catch (Exception e) {
            Log.e(TAG, "toJson: ", e);
        }
        return json.toString();
    }


    public static RedPackageAttachment parseJson(String data) {
        RedPackageAttachment notice = new RedPackageAttachment();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // msg may be absent and defaults to "", but bribery_id and bribery_type are required.
            // A missing bribery_id throws, and the catch returns the object with msg set and both
            // other fields null.
            notice.setMsg(jsonObject.has("msg") ? jsonObject.getString("msg") : "");
            notice.setBribery_id(jsonObject.getString(BRIBERYID));
            notice.setBribery_type(jsonObject.getString(BRIBERYTYPE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBribery_id() {
        return bribery_id;
    }

    public void setBribery_id(String bribery_id) {
        this.bribery_id = bribery_id;
    }

    public String getBribery_type() {
        return bribery_type;
    }

    public void setBribery_type(String bribery_type) {
        this.bribery_type = bribery_type;
    }
}
