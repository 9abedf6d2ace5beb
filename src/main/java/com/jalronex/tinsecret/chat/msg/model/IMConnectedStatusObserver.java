package com.jalronex.tinsecret.chat.msg.model;

import java.util.Observer;

/**
 * IM连接状态观察者设计模式之观察者
 */
public interface IMConnectedStatusObserver<T> extends Observer {

}
