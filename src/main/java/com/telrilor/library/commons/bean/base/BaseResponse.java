/*
 * Deserialized server reply carrying a code, a payload of type T and three alternative message
 * fields. getAllMessage picks which message to show.
 */
package com.telrilor.library.commons.bean.base;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 服务端返回的通用结构，code 为 "0" 表示成功
 */
public class BaseResponse<T> implements Serializable {

    public String code;

    public T data;

    public String message;

    public String msg;

    public String errMsg;

    public T getData() {
        return data;
    }

    /**
     * 取第一个非空的提示信息：message、msg、errMsg，都为空时返回 ""
     */
    public String getAllMessage() {
        // TextUtils.isEmpty treats null and "" the same. With message "" and msg "fail", the
        // result is "fail".
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        if (!TextUtils.isEmpty(errMsg)) {
            return errMsg;
        }
        return "";
    }
}
