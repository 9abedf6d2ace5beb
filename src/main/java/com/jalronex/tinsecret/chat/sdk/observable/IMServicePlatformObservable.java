/*
 * Single shared observable for service account refreshes, created on first use. notifyDataChange
 * sets the changed flag before notifyObservers, which otherwise skips observers, then passes the
 * session list.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.util.List;
import java.util.Observable;

/**
 * 服务号帖子刷新通知
 */

public class IMServicePlatformObservable extends Observable {

    private static IMServicePlatformObservable instance;

    public static IMServicePlatformObservable getInstance() {
        if (instance == null) {
            instance = new IMServicePlatformObservable();
        }
        return instance;
    }

    public void notifyDataChange(List<IMSession> imSessions) {
        setChanged();
        notifyObservers(imSessions);
    }
}
