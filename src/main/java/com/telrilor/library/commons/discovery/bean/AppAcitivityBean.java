/*
 * Holds one page of HotBean entries, the paging counters and a refresh time in milliseconds;
 * unlike the other beans it is not Serializable.
 */
package com.telrilor.library.commons.discovery.bean;

import java.util.List;

public class AppAcitivityBean {

    public int currPage;
    public int pageSize;
    public int totalPage;
    public int totalCount;
    public List<HotBean> list;
    public long refreshMillis;
}
