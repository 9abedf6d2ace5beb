/*
 * Serializable article or link entry for a list adapter; getItemType always returns 0, so every
 * HotBean uses one layout.
 */
package com.telrilor.library.commons.discovery.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class HotBean implements Serializable, MultiItemEntity {
    public int id;
    public String title;
    public String linkUrl;
    public long createTime;
    public int status;
    public String titleUrl;
    public String author;
    public String summary;
    public int companyId;
    public int subjectId;
    public String description;

    @Override
    public int getItemType() {
        return 0;
    }

}
