/*
 * A callback contract for an observed network request, covering start, errors, each
 * BaseResponse-typed result and completion.
 */
package com.telrilor.library.net.rx;

import com.telrilor.library.commons.bean.base.BaseResponse;

public interface ObservableListener<T extends BaseResponse> {
    /**
     * 网络请求开始
     *
     * @param message
     */
    public void onNetStart(String message);

    /**
     * 网络请求出错
     */
    public void onNetError(NetWorkCodeException.ResponseThrowable e);

    /**
     * Receives each response of type T.
     */
    public void onNext(T t);

    public void onComplete();
}
