/*
 * Adapts an RxJava Observer of String to a ResponseCallback. Subscription and errors are
 * forwarded, and each value goes to onSuccess instead of onNext. Completion is dropped.
 */
package com.priberio.lib.net.subscriber;

import com.priberio.lib.net.callback.ResponseCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Description: 把返回交给 ResponseCallback.onSuccess
 */
public class ResultSubscriber implements Observer<String> {

    /**
     * Must not be null, because every Observer method calls it without a check.
     */
    private ResponseCallback callback;

    public ResultSubscriber(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        callback.onSubscribe(d);
    }

    @Override
    public void onNext(String s) {
        callback.onSuccess(s);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    /**
     * Completion is not forwarded to the callback.
     */
    @Override
    public void onComplete() {
    }
}
