/*
 * Declares a routed provider contract for app updates. checkUpdateVersion takes a permission flag
 * and a request, and answers through UpdateCallback with version, force-update, message and
 * address values. addDownloadTask adds a download from a URL to a path with a title.
 */
package com.telrilor.library.commons.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.commons.bean.update.UpdateVersionRequest;

public interface UpdateVersionService extends IProvider {


    public interface UpdateCallback {
        /*@param isNewVsersion 如果是最新版本本地不显示小红点
         * @param isForceUpdate 强制更新，对应弹框数据取出来直接弹框
         * @param msg 需要弹出的对话框的数据
         * @param url 应用宝地址*/
        void newVersionCallBack(boolean isNewVsersion, String isForceUpdate, String msg, String url);
    }
    //peremiss为true 权限没问题
    void checkUpdateVersion(boolean peremiss,UpdateVersionRequest request,UpdateCallback updateCallback);

    /**
     * Takes a Context, a source URL, a target path and a title text.
     */
    void addDownloadTask(Context context, String url, String path, String titleText);
}
