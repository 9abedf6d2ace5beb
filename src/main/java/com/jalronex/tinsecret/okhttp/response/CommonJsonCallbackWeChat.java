package com.jalronex.tinsecret.okhttp.response;

import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;

import org.json.JSONObject;

/**
 * For the WeChat answers (access token, user info): they carry no status; a failed one carries
 * "errcode".
 */
public class CommonJsonCallbackWeChat extends CommonJsonCallback {

    public CommonJsonCallbackWeChat(DisposeDataHandle handle) {
        super(handle);
    }

    @Override
    protected boolean isSuccess(JSONObject jsonObject) {
        return !jsonObject.has("errcode") || jsonObject.optInt("errcode", 0) == 0;
    }
}
