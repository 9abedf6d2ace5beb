/*
 * Declares a routed provider contract for sharing a ShareBean to a target chosen by a tag string,
 * and for opening a mini program by application user name and page path. Results and item
 * selection come back through ShareCallBack.
 */
package com.telrilor.library.commons.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.commons.bean.share.ShareBean;

public interface ShareSdkService extends IProvider {

    /**
     * Candidate values for the tag parameter of mobShare, covering chat targets, poster creation
     * and saving, short message, IM and link copying.
     */
    String Tag_WeChat="Wechat";
    String Tag_WeChat_Friend="WechatMoments";
    String Tag_CreatePoster="Poster";//生成海报活动
    String Tag_SavePhoto="SavePoster";//保存海报
    String Tag_CreatePosterV2 = "PosterV2";// 生成海报--原生UI
    String Tag_QQ="QQ";
    String Tag_QQZone="QZone";
    String Tag_Message="ShortMessage";
    String Tag_IM="IM";
    String Tag_CopyLink="copylink";

    void mobShare(String tag, ShareBean shareBean, ShareCallBack callBack);

    /**
     * 打开小程序
     */
    void toWxMiniProgram(Context context,String applicationUsername,String pagePath);

    public interface ShareCallBack {
       void shareResult(String tag, boolean isSueccess, String msg);
       void selectItem(String platform);
    }

}
