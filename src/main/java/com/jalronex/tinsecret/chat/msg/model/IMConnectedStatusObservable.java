/*
 * Broadcasts IM connection changes: one shared instance hands each true/false connection flag to
 * every registered java.util.Observer.
 */
package com.jalronex.tinsecret.chat.msg.model;

import java.util.Observable;

/**
 * IM连接状态观察者设计模式之被观察者
 */
public class IMConnectedStatusObservable extends Observable {

    private static IMConnectedStatusObservable instance = null;

    public static IMConnectedStatusObservable getInstance() {
        if (null == instance) {
            instance = new IMConnectedStatusObservable();
        }
        return instance;
    }

    /**
     * 通知观察者更新数据
     */
    public void notifyDataChange(boolean isConnected) {
        // Observable notifies only after setChanged(), and notifyObservers clears that flag again,
        // so each call must set it first.
        setChanged();
        notifyObservers(isConnected);
    }

}
