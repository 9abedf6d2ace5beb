/*
 * Declares a routed provider contract for analytics tracking: common click events, page views by
 * page id with optional channel, index and page data, custom events, and crash text reports.
 */
package com.telrilor.library.commons.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.commons.dot.bean.UbtEvent;
import com.telrilor.library.commons.dot.bean.UbtPageData;

public interface DotService extends IProvider {
    /***
     * 公共埋点
     * @param ubtEvent
     * {elementId 点击元素的Id、绑定点击事件打点}
     * {params 对象json字符串  点击元素暴露关键的参数}
     * {refPageExtraData 页面埋点对象}
     */
    void commonDotEvent(UbtEvent ubtEvent);

    /**
     * Each addPv overload takes the page id plus zero to three more values: channel id, index id
     * and page data.
     */
    void addPv(String pageId);
    void addPv(String pageId, UbtPageData ubtPageData);

    void addPv(String channelId, String pageId, UbtPageData ubtPageData);

    void addPv(String channelId, String indexId, String pageId, UbtPageData pageParams);

    void addEvent(String channelId, String indexId, UbtPageData eventPrames);

    void addCrash(String string);
}
