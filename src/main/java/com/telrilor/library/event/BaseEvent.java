package com.telrilor.library.event;

/**
 * EventBus 消息基类：type 区分消息种类，msg 为文字说明，data 为携带的数据
 */
public class BaseEvent<T> {

    public int type;

    public String msg;

    public T data;

    public BaseEvent() {
    }
}
