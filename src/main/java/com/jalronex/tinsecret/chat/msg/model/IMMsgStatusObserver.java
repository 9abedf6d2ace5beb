package com.jalronex.tinsecret.chat.msg.model;

import java.util.Observer;

/**
 * 消息发送结果状态观察者设计模式之观察者
 */
public interface IMMsgStatusObserver<T> extends Observer {

}
