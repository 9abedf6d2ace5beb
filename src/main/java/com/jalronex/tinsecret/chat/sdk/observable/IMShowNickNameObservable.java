/*
 * Shared observable, created on first getInstance call, for the show-nickname setting.
 * notifyDataChange sets the changed flag before notifyObservers, which skips observers otherwise,
 * then passes the boolean.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.util.Observable;

/**
 * 显示昵称状态变更通知
 */

public class IMShowNickNameObservable extends Observable {

    private static IMShowNickNameObservable instance;

    public static IMShowNickNameObservable getInstance() {
        if (instance == null) {
            instance = new IMShowNickNameObservable();
        }
        return instance;
    }

    public void notifyDataChange(boolean isShow) {
        setChanged();
        notifyObservers(isShow);
    }
}
