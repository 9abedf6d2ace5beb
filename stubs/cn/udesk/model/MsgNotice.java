// Stand-in for the Udesk customer-service SDK's new-message notice (not served by any registry
// here): what the SDK hands to the listener set with UdeskSDKManager.setNewMessage().
package cn.udesk.model;

public class MsgNotice {
    private final String msgId;
    private final String msgType;
    private final String content;

    public MsgNotice(String msgId, String msgType, String content) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.content = content;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }
}
