/*
 * Holds the result of a publish request; getAllMessage returns whichever text field the server
 * filled.
 */
package com.telrilor.library.commons.bean.community;

import android.text.TextUtils;

public class PublishNewsResponse {

    public boolean result;// ": true,//处理结果true 成功 false 失败

    public int flag;
    public String message;
    public String code;
    public String msg;


    @Override
    public String toString() {
        return "DataBean{" +
                "status=" + code +
                ", msg='" + msg + '\'' +
                ", flag=" + flag +
                ", result=" + result +
                '}';
    }

    /**
     * Prefers message, falls back to msg, and returns an empty string rather than null; for
     * example, an empty message with msg "ok" gives "ok".
     */
    public String getAllMessage() {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return "";

    }
}
