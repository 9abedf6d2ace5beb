/*
 * Fallback for any notice whose type is missing, unreadable or unrecognised; its type is Unknown
 * and the content is ignored.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import com.jalronex.tinsecret.chat.NoticeType;

public class UnknownNotice extends NoticeAttachment {


    public static UnknownNotice parseJson(String content) {
        UnknownNotice unknownNotice= new UnknownNotice();
        try{
            unknownNotice.setType(NoticeType.Unknown);
        }catch(Exception e){
            e.printStackTrace();
        }
        return unknownNotice;
    }
}
