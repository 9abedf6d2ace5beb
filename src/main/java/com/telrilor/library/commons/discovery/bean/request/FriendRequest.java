/*
 * Carries the page size and page number for a discovery-page request; feedId stays null unless a
 * caller assigns it.
 */
package com.telrilor.library.commons.discovery.bean.request;

/**
 * 发现页相关请求体
 */
public class FriendRequest {
    public int pageSize;
    public int pageNo;
    public String feedId;

    public FriendRequest(int pageSize, int pageNo) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
    }


}
