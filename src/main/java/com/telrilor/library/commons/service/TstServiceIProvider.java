/*
 * Declares a routed provider contract of navigation and sharing helpers. It opens anchor
 * application, product detail and web pages, and gets and shares mini program codes. It shares
 * images by code or by Bitmap with a share type, collects watermark info through a
 * CallBackHandler, and jumps to login with a class.
 */
package com.telrilor.library.commons.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.net.CallBackHandler;

public interface TstServiceIProvider extends IProvider{
    void toAnchorApply(Context mContext);

    void toProductDetail(Context mContext, String productId, String wareHouseId, String recommendId);

    void toWebView(Context mContext,String url);

    void shareMinProgramCode( String code,String ddcId);

    void getMinProgramCode(String ddcId, Handler handler);

    /**
     * String constants named for the shareType parameter of shareImg(Bitmap, String).
     */
    String shareTypeWeChat = "wechat";
    String shareTypeTimeline = "timeline";

    void shareImg(String code,String qrCode);

    void shareImg(Bitmap bitmap, String shareType);

    /**
     * 采集水印信息
     */
    void acquireWater(final Context mContext, final CallBackHandler callBackHandler);

    void jumpToLogin(Class clz);

}
