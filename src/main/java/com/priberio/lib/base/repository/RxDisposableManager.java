/*
 * Collects Rx subscriptions in one CompositeDisposable created on the first add, so clear can
 * cancel them all at once.
 */
package com.priberio.lib.base.repository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Description:表示Rx管理
 */
public class RxDisposableManager {

    private CompositeDisposable compositeDisposable;

    /**
     * 添加订阅
     *
     * @param disposable
     */
    public void add(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * 清除订阅
     */
    public void clear() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            // clear disposes the current subscriptions but keeps the container usable, so later
            // adds still work.
            compositeDisposable.clear();
        }
    }
}
