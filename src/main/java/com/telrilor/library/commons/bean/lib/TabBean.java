/*
 * Describes one home-page navigation tab: its label, icon sources and jump target, all
 * Serializable along with the nested LinkBean. getUrl works out the jump target once and caches it
 * in urltemp. It tries the LinkBean fields through getLinkUrl first and falls back to the private
 * url set by a constructor or setUrl. A value containing the custom scheme is cut to start at that
 * scheme. The cache is reused whenever it is non-empty, so later calls to setUrl or changes to
 * link do not change what getUrl returns.
 */
package com.telrilor.library.commons.bean.lib;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 主页的Tab导航
 *
 */
public class TabBean implements Serializable {

    public String text;
    public String srcUsed;
    public LinkBean link;
    private String url;

    /**
     * 本地图片
     */
    public String src;

    public String urltemp;//继续的跳转地址

    /**
     * Returns the first non-empty value of appUrl, appData, data, in that order. A null bean, or
     * all three empty, gives null. For example, an empty appUrl and an appData of "x" give "x"
     * even when data is set.
     */
    public static String getLinkUrl(LinkBean linkBean) {
        if (linkBean == null) {
            return null;
        } else {
            if (!TextUtils.isEmpty(linkBean.appUrl)) {
                return linkBean.appUrl;
            } else if (!TextUtils.isEmpty(linkBean.appData)) {
                return linkBean.appData;
            } else if (!TextUtils.isEmpty(linkBean.data)) {
                return linkBean.data;
            }
            return null;
        }
    }

    /**
     * 获取跳转地址
     */
    public String getUrl() {
        try {
            // Double-checked: the lock is TabBean.class, shared by all instances, and the inner
            // check skips work that another thread finished while this one waited.
            if (TextUtils.isEmpty(urltemp)) {
                synchronized (TabBean.class) {
                    if (TextUtils.isEmpty(urltemp)) {
                        String linkUrl = getLinkUrl(link);
                        if (TextUtils.isEmpty(linkUrl)) {
                            // The url from a constructor or setUrl is used only when link gives
                            // nothing.
                            linkUrl = url;
                        }
                        if (!TextUtils.isEmpty(linkUrl)) {
                            if (linkUrl.contains("tinsecretapp://")) {
                                return urltemp = linkUrl.substring(linkUrl.indexOf("tinsecretapp://"));
                            }
                        }
                        // Stores null when neither source had a value, so the next call resolves
                        // again.
                        urltemp = linkUrl;
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the stack trace is printed and whatever urltemp holds is returned.
            e.printStackTrace();
        }
        return urltemp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static class LinkBean implements Serializable {
        public boolean status;
        public String data;
        public String appData;
        public String appUrl;
        public String type;

        @Override
        public String toString() {
            return "LinkBean{" +
                    "status=" + status +
                    ", data='" + data + '\'' +
                    ", appData='" + appData + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    /**
     * 图片资源ID
     */
    public int[] resid;

    /**
     * 仅作记录
     */
    public int __position;
    public int __type;

    public TabBean(String text, String srcUsed, String src, String url) {
        this.text = text;
        this.srcUsed = srcUsed;
        this.src = src;
        this.url = url;
    }

    /**
     * resid[0] gets resucceid and resid[1] gets srcUsed. The String srcUsed and src fields stay
     * null in this form.
     */
    public TabBean(String text, int srcUsed, int resucceid, String url) {
        this.text = text;
        this.resid = new int[2];
        this.resid[0] = resucceid;
        this.resid[1] = srcUsed;
        this.url = url;
    }

    @Override
    public String toString() {
        return "TabBean{" +
                "text='" + text + '\'' +
                ", srcUsed='" + srcUsed + '\'' +
                ", link=" + link +
                ", src='" + src + '\'' +
                ", url='" + url + '\'' +
                ", resid=" + Arrays.toString(resid) +
                ", __position=" + __position +
                ", __type=" + __type +
                '}';
    }
}
