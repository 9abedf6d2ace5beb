/*
 * Implements ShareCallBack with empty bodies for both methods, so a subclass can override only the
 * one it needs.
 */
package com.telrilor.library.commons.service.impl;

import com.telrilor.library.commons.service.ShareSdkService;

public class ShareCallBackImpl implements ShareSdkService.ShareCallBack{
    @Override
    public void shareResult(String platform, boolean isSuccess, String msg) {

    }

    @Override
    public void selectItem(String platform) {

    }
}
