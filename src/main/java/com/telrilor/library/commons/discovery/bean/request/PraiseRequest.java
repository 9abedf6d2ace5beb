/*
 * Holds the like or unlike request body: type, ut, platform id and company id, each copied
 * unchanged from the constructor into private fields.
 */
package com.telrilor.library.commons.discovery.bean.request;

/**
 * 点赞，取消点赞请求类
 */
public class PraiseRequest {
    private String type;
    private String ut;
    private String platformId;
    private String companyId;

    public PraiseRequest(String type, String ut, String platformId, String companyId) {
        this.type = type;
        this.ut = ut;
        this.platformId = platformId;
        this.companyId = companyId;
    }
}
