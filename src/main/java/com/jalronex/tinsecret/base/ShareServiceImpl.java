package com.jalronex.tinsecret.base;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalronex.tinsecret.application.MainApplication;
import com.telrilor.library.commons.bean.share.ShareBean;
import com.telrilor.library.commons.service.ShareService;
import com.telrilor.library.commons.service.ShareSdkService;
import com.telrilor.library.utils.GsonUtils;

/**
 * The library's share service: shares the page's link to a WeChat chat through WxShareUtils and
 * tells the caller whether it was handed to WeChat.
 */
@Route(path = "/share/ShareServiceImpl")
public class ShareServiceImpl implements ShareService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void showShare(Activity context, ShareBean shareBean, ShareSdkService.ShareCallBack callBack) {
        if (!SystemUtils.isAppInstalled(context, WxShareUtils.PACKAGE_WECHAT)) {
            callBack.shareResult(ShareSdkService.Tag_WeChat, false, "您还没有安装微信");
            return;
        }
        MainApplication.WECHATTYPE = "shareWebpage";
        WxShareUtils.shareLink("wechat", shareBean.getShareLinkUrl(), shareBean.getTitleText(),
                shareBean.getContentText(), shareBean.getSharePicUrl());
        // WeChat's own answer is shown by WXEntryActivity.
        callBack.shareResult(ShareSdkService.Tag_WeChat, true, "");
    }

    /** The pages hand their share fields as one JSON object. */
    @Override
    public void showShare(Activity context, String title, ShareSdkService.ShareCallBack callBack) {
        showShare(context, GsonUtils.fromJson(title, ShareBean.class), callBack);
    }
}
