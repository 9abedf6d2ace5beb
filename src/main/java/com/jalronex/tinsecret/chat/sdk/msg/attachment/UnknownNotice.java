/*
 * Stands in for notice types the client does not recognize. parseJson ignores the content and tags
 * the notice NoticeType.Unknown, and executeNotice changes nothing.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;

/**
 * 未知类型
 */
public class UnknownNotice extends NoticeAttachment {

    public UnknownNotice() {

    }

    public static UnknownNotice parseJson(String content) {
        UnknownNotice notice = new UnknownNotice();
        try {
            notice.setType(NoticeType.Unknown);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }

    @Override
    public void executeNotice(Message noticeMsg) {

    }
}
