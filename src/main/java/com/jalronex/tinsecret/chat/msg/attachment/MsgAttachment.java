/*
 * Contract for attachments that turn themselves into a JSON string and are Serializable.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable{


    /**
     * 组装对象为json格式数据
     * @return
     */
    public String toJson();
}
