/*
 * Holds the body for posting a comment or replying to one. The constructor copies each argument
 * into a private field, except that an empty or null target user id leaves toUserId unset.
 */
package com.telrilor.library.commons.discovery.bean.request;

import android.text.TextUtils;

/**
 * 评论/回复评论请求体
 */
public class CommentRequest {
    private String content;//内容
    private String ut;//用户标识
    private String replyId;//被回复id(回复动态时传0)
    private String toUserId;//回复人id(回复动态时不传)
    private String companyId;//   String	不必填	公司id
    private String platformId;//  String	不必填	平台id

    public CommentRequest(String content, String ut, String replyId, String toUserId,
                          String companyId, String platformId) {
        this.content = content;
        this.ut = ut;
        this.replyId = replyId;
        // TextUtils.isEmpty is true for both null and "", so in either case toUserId keeps its
        // default null.
        if (!TextUtils.isEmpty(toUserId)) {
            this.toUserId = toUserId;
        }
        this.companyId = companyId;
        this.platformId = platformId;
    }
}
