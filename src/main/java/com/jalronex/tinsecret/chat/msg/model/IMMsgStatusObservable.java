/*
 * Shares one Observable, created on first use, that forwards each Message passed to
 * notifyDataChange to all registered observers, marking itself changed first so the call is not
 * ignored.
 */
package com.jalronex.tinsecret.chat.msg.model;

import com.jalronex.tinsecret.chat.msg.Message;

import java.util.Observable;

/**
 * 消息发送结果状态观察者设计模式之被观察者
 */
public class IMMsgStatusObservable extends Observable {

    private static IMMsgStatusObservable instance = null;

    public static IMMsgStatusObservable getInstance() {
        if (null == instance) {
            instance = new IMMsgStatusObservable();
        }
        return instance;
    }

    /**
     * 通知观察者更新数据
     */
    public void notifyDataChange(Message message) {
        setChanged();
        notifyObservers(message);
    }

}
