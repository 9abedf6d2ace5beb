/*
 * Serializable holder for one banner slide: its image, link target and title.
 */
package com.telrilor.library.view.slidepager;

import java.io.Serializable;

/**
 * 轮播图中的一张图片与跳转链接
 */
public class BannerBean implements Serializable {
    public String image;
    public String linkUrl;
    public String title;
}
