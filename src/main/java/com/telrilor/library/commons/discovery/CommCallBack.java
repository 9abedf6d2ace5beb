package com.telrilor.library.commons.discovery;

import com.telrilor.library.commons.discovery.bean.FriendMessage;

/**
 * Actions a feed item hands back to its host. Every method carries the item position together with
 * the post, or with the feed and comment ids it acts on.
 */
public interface CommCallBack {
    void showDeleteDialog(int position, FriendMessage message);

    /**
     * Receives the whole FriendMessage, not just its id, the same as showDeleteDialog.
     */
    void reportPost(int position, FriendMessage message);

    /**
     * 点赞朋友圈
     * @param position
     * @param feedId
     */
    void favorite(int position, String feedId);

    /**
     * 删除评论
     * @param position
     * @param feedId
     * @param commentId
     */
    void deleteComments(int position, String feedId, String commentId);

    /**
     * 评论朋友圈
     * @param position
     * @param feedId
     * @param commentId 1、对朋友圈的直接评论，commentId 为空；2、只有对评论的评论才需要传commentId
     * @param toUserId
     * @param content
     */
    void comment(int position, String feedId, String commentId, String toUserId, String content);

    /**
     * 朋友圈文案 FriendMessageItem 被点击展开收起
     * @param expand 是否展开了
     */
    void isExpandPostContent(int position, boolean expand);
}
