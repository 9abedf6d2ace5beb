/*
 * Serializable bean whose public fields are set directly; it has no getters or setters.
 */
package com.telrilor.library.commons.bean.homepager;

import java.io.Serializable;

/**
 * 广告位中的一条广告：名称、图片与跳转链接（appUrl 优先于 linkUrl）
 */
public class Ad implements Serializable {
    public String id;
    public String name;
    public String imageUrl;
    public String linkUrl;
    public String appUrl;
    public int sort;
}
