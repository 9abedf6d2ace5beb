/*
 * Shared observable, created on first use, for the unread message count. notifyDataChange sets the
 * changed flag before notifyObservers, which skips observers otherwise, then passes the count as
 * an Integer.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.util.Observable;

/**
 * 未读消息数变更通知
 */

public class IMUnreadCountObservable extends Observable {

    private static IMUnreadCountObservable instance;

    public static IMUnreadCountObservable getInstance() {
        if (instance == null) {
            instance = new IMUnreadCountObservable();
        }
        return instance;
    }

    public void notifyDataChange(int unReadCount) {
        setChanged();
        notifyObservers(unReadCount);
    }
}
