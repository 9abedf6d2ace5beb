/*
 * Holds page-level settings for a CMS page, such as name, code, background color and share text,
 * inside a nested Serializable PageInfo.
 */
package com.telrilor.library.commons.bean.homepager;

import java.io.Serializable;

public class PageInfoBean implements Serializable {

    public PageInfo pageInfo;

    public static class PageInfo implements Serializable {
        public String id;
        public String name;
        /**
         * Boxed Long, so it can be null when absent.
         */
        public Long createTime; //": 1512460856000,
        public String pageCode;// ": "DEMO",
        public String previewUrl;// ": null,
        public String bgColor;// ": null,首页背景色
        public String shareTitle;// ": "赖赖 微信分享",
        public String shareDesc;// ": "赖赖 微信分享",
        public String shareImg;
    }
}
