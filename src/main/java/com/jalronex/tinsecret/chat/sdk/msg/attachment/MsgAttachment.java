package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import java.io.Serializable;

/**
 * 自定义消息附件属性
 */
public interface MsgAttachment extends Serializable {
	/**
	 * 转化为JSON串，供发送
	 * @return 消息附件JSON串
	 */
	String toJson();

}
