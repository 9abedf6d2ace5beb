/*
 * Lazily created shared observable for session and post list refreshes. notifyDataChange sets the
 * changed flag first, since notifyObservers ignores observers without it, then passes the list.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.util.List;
import java.util.Observable;

/**
 * 会话/帖子列表数据刷新通知
 */

public class IMSessionObservable extends Observable {

    private static IMSessionObservable instance;

    public static IMSessionObservable getInstance() {
        if (instance == null) {
            instance = new IMSessionObservable();
        }
        return instance;
    }

    public void notifyDataChange(List<IMSession> imSessions) {
        setChanged();
        notifyObservers(imSessions);
    }
}
