/*
 * Holds one shared Observable for the online lesson session list, created on the first
 * getInstance() call, that hands each new List<IMSession> to registered observers.
 */
package com.jalronex.tinsecret.chat.msg.model;

import java.util.List;
import java.util.Observable;

/**
 * 线上课堂观察者设计模式之被观察者
 */
public class IMLessonObservable extends Observable {

    private static IMLessonObservable instance = null;

    public static IMLessonObservable getInstance() {
        if (null == instance) {
            instance = new IMLessonObservable();
        }
        return instance;
    }

    /**
     * 通知观察者更新数据
     */
    public void notifyDataChange(List<IMSession> sessionList) {
        // Without this flag notifyObservers returns without notifying anyone.
        setChanged();
        notifyObservers(sessionList);
    }

}
