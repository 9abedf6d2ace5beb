/*
 * Declares a routed provider contract for instant messaging. It starts the IM client, logs in and
 * out, and forwards text or video content. It opens single, system and team chats, collects user
 * information, and reads or writes notification, message content, audio-video and
 * friend-validation settings. Login, forwarding and user collection all report through the same
 * CallBackListener shape, as either success or a failure message.
 */
package com.telrilor.library.commons.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.commons.bean.community.CommunityUser;
import com.telrilor.library.commons.bean.user.UserBean;

import java.io.File;

public interface IMChatService extends IProvider {
    /**
     * Integer codes for text, image and video, exposed as constants of the contract.
     */
    int IM_TEXT = 100;
    int IM_IMAGE = 101;
    int IM_VIDEO = 102;

    /**
     * One listener shape serves imLogin, transmit, transmitVideo and both collectionForUser
     * variants, so a caller can reuse a single implementation.
     */
    public interface CallBackListener {
        void onLoginSuccess();

        void onLoginFail(String info);
    }

    //启动im
    void initIM(Context context);

    //im登录
    void imLogin(CallBackListener callBackListener);

    //im登出
    void imLogout();

    //转接
    void transmit(Context context, int transmitType, String content, CallBackListener callBackListener);

    /**
     * Takes a host image string and a File in place of the text content that transmit takes.
     */
    void transmitVideo(Context context, int transmitType, String hostImage, File file, CallBackListener callBackListener);

    /**
     * 打开单聊
     * @param teamType 是否为团队   (否：0 1：是|2：优势团队)
     */
    void startChat(Context context, String teamType);

    void startAdvance(Context context, String teamType);

    //打开系统消息
    void startSystemMsg(Context context);

    //打开群聊
    void startTeamMsg(Context context, String teamType);

    //采集用户信息
    void collectionForUser(Context context, int status, String payOrderNo, CommunityUser communityUser,
                           long exitTimestamp, String teamType, CallBackListener callBackListener);

    /**
     * Same parameters as collectionForUser, with an added platformCode string before the listener.
     */
    void collectionForUser2(Context context, int status, String payOrderNo, CommunityUser communityUser,
                            long exitTimestamp, String teamType, String platformCode, CallBackListener callBackListener);

    // 用户信息//////////////////////////////////////////////////////////////////////////////
    void updateUserInfo(UserBean userBean);

    //是否需要好友验证
    boolean getNeedFriendValidation();

    //是否显示新消息提示
    boolean getNotification();

    //是否显示通知消息
    boolean getMsgContent();

    //是否开启音视频
    boolean getAVNotification();

    //设置是否显示新消息
    void setNotification(boolean notification);

    //设置是否需要好友验证
    void setNeedFriendValidation(boolean needValidate);

    //是否开启音视频
    void setAVNotification(boolean isOpen);

    //是否显示通知消息
    void setMsgContent(boolean msgContent);

}
