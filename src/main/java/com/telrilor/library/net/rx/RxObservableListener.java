/*
 * Abstract request callback that forwards start, error and finish to an optional BaseView and
 * shows a toast with the server's message when the response code is not "0". Subclasses override
 * onNext to handle data; they keep the toast by calling super, or override showServerError to turn
 * it off.
 */
package com.telrilor.library.net.rx;

import android.text.TextUtils;

import com.telrilor.library.commons.bean.base.BaseResponse;
import com.telrilor.library.commons.mvp.BaseView;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.utils.ToastLibUtils;

/**
 * 请求回调的默认实现：把开始、结束、出错转给 BaseView（可为 null），
 * 服务端返回失败（code 不为 "0"）时提示其信息，showServerError 返回 false 时不提示
 */
public abstract class RxObservableListener<T extends BaseResponse> implements ObservableListener<T> {

    protected BaseView mView;

    public RxObservableListener(BaseView view) {
        this.mView = view;
    }

    @Override
    public void onNetStart(String message) {
        if (mView != null) {
            mView.onNetStart("", message);
        }
    }

    @Override
    public void onNext(T t) {
        // A null response or code "0" shows nothing, and so does an empty combined message, such
        // as code "1" with no message text. A null code counts as a failure.
        if (t != null && !"0".equals(t.code) && showServerError()) {
            String message = t.getAllMessage();
            if (!TextUtils.isEmpty(message)) {
                ToastLibUtils.show(message);
            }
        }
    }

    @Override
    public void onNetError(NetWorkCodeException.ResponseThrowable e) {
        // The error is always logged with its code, even when no view is attached.
        LogUtilsLib.e("RxObservableListener", e.code + " " + e.message);
        if (mView != null) {
            mView.onNetError("", e.message);
        }
    }

    @Override
    public void onComplete() {
        if (mView != null) {
            mView.onNetFinish("", "");
        }
    }

    /**
     * 是否提示服务端返回的错误信息
     */
    public boolean showServerError() {
        return true;
    }
}
