package com.jalronex.tinsecret.chat.msg.model;

import java.util.Observer;

/**
 * 线上课堂观察者设计模式之观察者
 */
public interface IMLessonObserver<T> extends Observer {

}
