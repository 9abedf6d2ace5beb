/*
 * Declares a routed provider contract for a customer service session. It opens a session for a
 * server id and an int page type and reports connection status or start through a callback. It
 * also reads the last message time and content, and logs out.
 */
package com.telrilor.library.commons.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 七鱼的接口
 */
public interface QiyuPolicyService extends IProvider {
    int DETAIL = 0;
    int MY = 1;
    int IM = 2;
    int ORDER = 3;
    int TAKEOUT = 4;


    public interface ServiceCallBack {
        void connectStatus(boolean isConnect, String err);
        void start();
    }

    void doServicePolicy(String serverId, int pageType, ServiceCallBack serviceCallBack, Context context);

    String getLastMessageTime();

    String getLastMessageContent();


    void loginout();


}
