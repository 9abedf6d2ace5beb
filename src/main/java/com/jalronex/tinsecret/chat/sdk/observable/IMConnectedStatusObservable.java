/*
 * Process-wide observable for the connection state, created on the first getInstance call.
 * notifyDataChange sets the changed flag first, because notifyObservers skips observers otherwise,
 * then passes the boolean.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.util.Observable;

/**
 * 连接状态通知
 */

public class IMConnectedStatusObservable extends Observable {

    private static IMConnectedStatusObservable instance;

    public static IMConnectedStatusObservable getInstance() {
        if (instance == null) {
            instance = new IMConnectedStatusObservable();
        }
        return instance;
    }

    public void notifyDataChange(boolean isConnected) {
        setChanged();
        notifyObservers(isConnected);
    }
}
