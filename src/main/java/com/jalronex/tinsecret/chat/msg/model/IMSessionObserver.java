package com.jalronex.tinsecret.chat.msg.model;

import java.util.Observer;

/**
 * 会话列表观察者设计模式之观察者
 */
public interface IMSessionObserver<T> extends Observer {

}
