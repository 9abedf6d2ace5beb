package com.telrilor.library.event;

/**
 * H5 通过 postMessage 传给原生的一条消息，以及原生回调 H5 时使用的消息
 * function: 方法名; params: 参数（多为 json 字符串）; callback: 回调的 js 方法名;
 * shareSelectItem: 分享渠道选择后回调的 js 方法名; msgTag: 消息所属 WebView 的标记
 */
public class JsEventMessage {

    public String function;

    public String params;

    public String callback;

    public String shareSelectItem;

    public int msgTag;

    public JsEventMessage() {
    }

    @Override
    public String toString() {
        return "JsEventMessage{" +
                "function='" + function + '\'' +
                ", params='" + params + '\'' +
                ", callback='" + callback + '\'' +
                ", shareSelectItem='" + shareSelectItem + '\'' +
                ", msgTag=" + msgTag +
                '}';
    }
}
