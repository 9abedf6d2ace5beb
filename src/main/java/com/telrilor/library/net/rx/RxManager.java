/*
 * Singleton that subscribes an observable on the io scheduler, delivers its results on the Android
 * main thread, and passes each Rx callback on to an RxObservableListener.
 */
package com.telrilor.library.net.rx;

import com.telrilor.library.commons.bean.base.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 在 io 线程发起请求，在主线程回调 RxObservableListener
 */
public class RxManager {

    private static volatile RxManager instance;

    private RxManager() {
    }

    public static RxManager getInstance() {
        if (instance == null) {
            synchronized (RxManager.class) {
                if (instance == null) {
                    instance = new RxManager();
                }
            }
        }
        return instance;
    }

    public <T extends BaseResponse> void addObserver(Observable<T> observable, final RxObservableListener<T> listener) {
        // A null observable or listener is ignored, and nothing is subscribed.
        if (observable == null || listener == null) {
            return;
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the thread that calls addObserver, not necessarily
                        // the main thread, before any result arrives, and it passes an empty
                        // message.
                        listener.onNetStart("");
                    }

                    @Override
                    public void onNext(T t) {
                        listener.onNext(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are converted to ResponseThrowable first, and onComplete is then
                        // called as well: Rx delivers either onError or onComplete but never both,
                        // and the listener needs a finish call after either outcome.
                        listener.onNetError(NetWorkCodeException.getResponseThrowable(e));
                        listener.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        listener.onComplete();
                    }
                });
    }
}
