/*
 * Callback base class whose methods all do nothing by default, so subclasses override only what
 * they need. ResponseSubscriber delivers results to onNext and ResultSubscriber delivers them to
 * onSuccess.
 */
package com.priberio.lib.net.callback;

import io.reactivex.disposables.Disposable;

/**
 * Description: 网络请求回调，按需覆写
 */
public abstract class ResponseCallback {

    public void onSubscribe(Disposable d) {
    }

    /**
     * 收到返回（ResponseSubscriber）
     */
    public void onNext(String result) {
    }

    /**
     * 收到返回（ResultSubscriber）
     */
    public void onSuccess(String result) {
    }

    public void onError(Throwable e) {
    }
}
