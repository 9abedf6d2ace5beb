/*
 * Declares a routed provider contract for navigation tab data. It keeps the selected tab index and
 * the normal and selected tab text colors. It downloads and returns the community title ad list
 * and the tab list, downloads tab content, and clears stored data and the image memory or disk
 * cache.
 */
package com.telrilor.library.commons.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.commons.bean.homepager.Ad;
import com.telrilor.library.commons.bean.lib.TabBean;

import java.util.ArrayList;

/**
 * 描述:下载数据
 */
public interface NavigatorNetIconService extends IProvider {

    /**
     * Reports either that every download succeeded or an error message.
     */
    public interface CheckDownloadCallBack {
        void allDownloadSuccess();

        void error(String error);

    }

    //获取下载当前下标
    int getSelectPosition();

    //选择当前下标
    void selectPosition(int currentPosition);

    //保存导航栏图标字体颜色
    void saveTextNormalColor(int textNormalColor,int textSelectColor);

    //获取导航栏图标字体颜色
    int[] getTextSelectColor();

    void downloadCommunityTitleList();

    //获取下载广告信息
    ArrayList<Ad> getCommunityTitleList();

    /**
     * This overload takes a flag for forcing a request; the overload below takes no argument.
     */
    ArrayList<TabBean> getTabData(boolean isForceRequest);

    ArrayList<TabBean> getTabData();

    void download(ArrayList<TabBean> tabs);

    boolean removeData();

    void clearImageMemoryCache(Context context);

    void clearImageDiskCache(final Context context);
}
