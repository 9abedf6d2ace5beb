package com.jalronex.tinsecret.chat.sdk.observable;

import java.util.Observer;

/**
 * Observer of RedPacketPackedObservable; updates carry the opened packet's IMessage.
 */
public interface RedPacketPackedObserver<T> extends Observer {

}
