/*
 * Event payload for a web view: flag holds one of the REFRESH_* codes 1000 to 1003, with callback
 * and value as string data.
 */
package com.telrilor.library.event;

/**
 * webview刷新H5event
 */

public class WebViewEvent {

    //事件类型，取值见下方 REFRESH_* 常量
    public int flag;

    //目前通知H5的类型
    public String callback;

    //H5传递给本地的参数
    public String value;

    //刷新H5页面
    public static final int REFRESH_H5 = 1000;
    //UT打点消息
    public static final int REFRESH_UT = 1001;

    public static final int REFRESH_shareInfo=1002;

    public static final int REFRESH_SendPost = 1003;
}
