/*
 * Shared observable for changes in a message's send status. notifyDataChange sets the changed
 * flag, without which notifyObservers would skip observers, then hands each registered observer
 * the IMessage.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import com.jalronex.tinsecret.chat.sdk.msg.IMessage;

import java.util.Observable;

/**
 * 发送消息状态更改通知
 */

public class IMMsgStatusObservable extends Observable {

    private static IMMsgStatusObservable instance;

    public static IMMsgStatusObservable getInstance() {
        if (instance == null) {
            instance = new IMMsgStatusObservable();
        }
        return instance;
    }

    public void notifyDataChange(IMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
