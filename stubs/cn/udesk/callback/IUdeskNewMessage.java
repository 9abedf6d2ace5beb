// Stand-in for the Udesk customer-service SDK's new-message callback (not served by any registry
// here).
package cn.udesk.callback;

import cn.udesk.model.MsgNotice;

public interface IUdeskNewMessage {
    void onNewMessage(MsgNotice msgNotice);
}
