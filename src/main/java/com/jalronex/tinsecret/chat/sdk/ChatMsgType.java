/*
 * Maps the integer mType of a message to a fixed constant and to a short Chinese label for
 * previews; getMsgTypeName returns a generic label for any value it does not list.
 */
package com.jalronex.tinsecret.chat.sdk;

/**
 * Message kinds by "mType" and the label shown for them in a session's last-message preview.
 */
public class ChatMsgType {

    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int AUDIO = 3;
    public static final int VIDEO = 4;
    public static final int NOTICE = 5;
    public static final int FILE = 6;
    public static final int DANMAKU = 7;
    public static final int STICKER = 8;
    public static final int RED_PACKET = 9;

    public static String getMsgTypeName(int mType) {
        switch (mType) {
            case TEXT:
                return "文本";
            case IMAGE:
                return "图片";
            case AUDIO:
                return "语音";
            case VIDEO:
                return "视频";
            case NOTICE:
                return "通知";
            case FILE:
                return "文件";
            case DANMAKU:
                return "弹幕";
            case STICKER:
                return "表情";
            case RED_PACKET:
                return "红包";
            // Any unlisted type, such as 0 or 10, gets the generic message label instead of an
            // error.
            default:
                return "消息";
        }
    }
}
