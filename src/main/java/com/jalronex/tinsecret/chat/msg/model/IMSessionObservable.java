package com.jalronex.tinsecret.chat.msg.model;

import java.util.List;
import java.util.Observable;

/**
 * 会话列表观察者设计模式之被观察者
 */
public class IMSessionObservable extends Observable {

    private static IMSessionObservable instance = null;

    public static IMSessionObservable getInstance() {
        if (null == instance) {
            instance = new IMSessionObservable();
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
