/*
 * Marker observer for nickname display updates; it adds nothing beyond Observer.update.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.util.Observer;

public interface IMShowNickNameObserver<T> extends Observer {

}
