/*
 * Maps a reply whose data is a list of keyword entries, each with a single pKeywordTag string.
 */
package com.jalronex.tinsecret.gsonResponse;

import java.util.List;

/**
 * Hot search keywords.
 */
public class SearchKeyResponse {
    private boolean status;
    private String msg;
    /**
     * A list here, unlike the data object in the other replies. It is null when the key is
     * missing, so guard before iterating.
     */
    private List<DataBean> data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String pKeywordTag;

        public String getPKeywordTag() {
            return pKeywordTag;
        }

        public void setPKeywordTag(String pKeywordTag) {
            this.pKeywordTag = pKeywordTag;
        }
    }
}
