/*
 * Declares a routed provider contract for shake detection that notifies a SharkCallBack. Per the
 * class comment, onStart and onPause are called from the Activity lifecycle.
 */
package com.telrilor.library.commons.service;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 调用需要activity的生命周期onstart方法中调用 +onpause
 */

public interface ShakeService extends IProvider {

    interface SharkCallBack {
        void shark();
    }


    void setSharkCallBack(SharkCallBack sharkCallBack);

    void onStart();

    void onPause();

    //广告页面关闭后是否再显示广告
    void isCloseADPage(boolean isnotShow);

    void checkShak();
}
