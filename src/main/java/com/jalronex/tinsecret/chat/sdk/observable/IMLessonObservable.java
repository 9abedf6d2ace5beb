/*
 * Lazily created single observable for lesson session refreshes. notifyDataChange sets the changed
 * flag first, because notifyObservers does nothing without it, then passes the session list.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.util.List;
import java.util.Observable;

/**
 * 课程会话数据刷新通知
 */

public class IMLessonObservable extends Observable {

    private static IMLessonObservable instance;

    public static IMLessonObservable getInstance() {
        if (instance == null) {
            instance = new IMLessonObservable();
        }
        return instance;
    }

    public void notifyDataChange(List<IMSession> imSessions) {
        setChanged();
        notifyObservers(imSessions);
    }
}
