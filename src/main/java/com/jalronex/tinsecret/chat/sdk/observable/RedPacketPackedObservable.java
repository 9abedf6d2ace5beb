/*
 * One shared Observable through which code announces an opened red packet, passing its IMessage to
 * every registered observer.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import com.jalronex.tinsecret.chat.sdk.msg.IMessage;

import java.util.Observable;

/**
 * A red packet was opened: the open screens mark its message.
 */
public class RedPacketPackedObservable extends Observable {

    private static RedPacketPackedObservable instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized RedPacketPackedObservable getInstance() {
        if (instance == null) {
            instance = new RedPacketPackedObservable();
        }
        return instance;
    }

    public void notifyDataChange(IMessage message) {
        // Needed because Observable.notifyObservers does nothing unless the changed flag is set;
        // it clears the flag again after notifying.
        setChanged();
        notifyObservers(message);
    }
}
