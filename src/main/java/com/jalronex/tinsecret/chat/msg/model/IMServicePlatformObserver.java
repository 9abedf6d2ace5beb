package com.jalronex.tinsecret.chat.msg.model;

import java.util.Observer;

/**
 * 客服平台观察者设计模式之观察者
 */
public interface IMServicePlatformObserver<T> extends Observer {

}
