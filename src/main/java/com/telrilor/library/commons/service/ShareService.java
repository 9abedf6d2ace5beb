/*
 * Declares a routed provider contract that shows sharing on an Activity, from either a full
 * ShareBean or only a title, and reports through ShareSdkService.ShareCallBack.
 */
package com.telrilor.library.commons.service;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.commons.bean.share.ShareBean;

public interface ShareService extends IProvider {

    void showShare(final Activity context, final ShareBean shareBean, final ShareSdkService.ShareCallBack callBack);
    void showShare(final Activity context, final String title, final ShareSdkService.ShareCallBack callBack);
}
