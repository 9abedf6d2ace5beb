package com.jalronex.tinsecret.chat.msg.model;

import java.util.List;
import java.util.Observable;

/**
 * 客服平台观察者设计模式之被观察者
 */
public class IMServicePlatformObservable extends Observable {

    private static IMServicePlatformObservable instance = null;

    public static IMServicePlatformObservable getInstance() {
        if (null == instance) {
            instance = new IMServicePlatformObservable();
        }
        return instance;
    }

    /**
     * 通知观察者更新数据
     */
    public void notifyDataChange(List<IMSession> sessionList) {
        // setChanged must come first, because notifyObservers delivers nothing unless the changed
        // flag is set, and then clears it.
        setChanged();
        notifyObservers(sessionList);
    }

}
