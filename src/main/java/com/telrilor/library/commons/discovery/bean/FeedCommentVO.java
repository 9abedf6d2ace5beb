/*
 * Represents one comment on a feed post and lazily builds the styled text shown for it.
 * getCommentContentSpan picks either a reply span (commenter to recipient) or a single-author span
 * from SpanUtils, swaps the logged-in user's nickname for 我 before building, and caches the result
 * in commentContentSpan. The Parcel form carries the ids, both users, the content and the time but
 * not the cached span, so a rebuilt comment builds its span again on first use.
 */
package com.telrilor.library.commons.discovery.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.discovery.span.SpanUtils;
import com.telrilor.library.commons.discovery.span.TextCommentsBuilder;

import java.io.Serializable;

public class FeedCommentVO implements Serializable, Parcelable {

    public String commentId;
    public CommUser user;
    public CommUser toUser;
    public String feedId;
    public String content;
    public String createTime;

    /**
     * Cached result of getCommentContentSpan; it is null until first built and is never parcelled.
     */
    public TextCommentsBuilder commentContentSpan;

    public TextCommentsBuilder getCommentContentSpan(Context context, int position) {
        // Builds only once and only when user is set; with a null user it returns whatever is
        // cached, which may still be null.
        if (null == commentContentSpan && null != user) {
            // The reply form needs a position other than 0, a toUser, and a toUser id different
            // from the author's; for example, position 0 always takes the single form even when
            // toUser is set, and a self-reply also takes the single form.
            if (position != 0 && null != toUser && !toUser.userId.equals(user.userId)) {
                // Overwrites nickName on the CommUser object itself, so 我 stays in user and shows
                // wherever this same object is used later.
                if (GlobalUser.INSTANCE.isLogin() && GlobalUser.INSTANCE.getUserInfo().getLoginUserId().equals(user.userId)) {
                    user.nickName = "我";
                }
                if (GlobalUser.INSTANCE.isLogin() && GlobalUser.INSTANCE.getUserInfo().getLoginUserId().equals(toUser.userId)){
                    toUser.nickName = "我";
                }
                commentContentSpan = SpanUtils.makeReplyCommentSpan(context, user.nickName, user.userId, toUser.nickName, toUser.userId, content);
            } else {
                if (GlobalUser.INSTANCE.isLogin() && GlobalUser.INSTANCE.getUserInfo().getLoginUserId().equals(user.userId)) {
                    user.nickName = "我";
                }
                commentContentSpan = SpanUtils.makeSingleCommentSpan(context, user.nickName, user.userId, content);
            }
        }

        return commentContentSpan;
    }

    /**
     * Order must match the Parcel constructor: commentId, user, toUser, feedId, content,
     * createTime.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.commentId);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.toUser, flags);
        dest.writeString(this.feedId);
        dest.writeString(this.content);
        dest.writeString(this.createTime);
    }

    public FeedCommentVO() {
    }

    protected FeedCommentVO(Parcel in) {
        this.commentId = in.readString();
        // Nested users are read with CommUser's class loader so readParcelable can find its
        // CREATOR.
        this.user = in.readParcelable(CommUser.class.getClassLoader());
        this.toUser = in.readParcelable(CommUser.class.getClassLoader());
        this.feedId = in.readString();
        this.content = in.readString();
        this.createTime = in.readString();
    }

    public static final Creator<FeedCommentVO> CREATOR = new Creator<FeedCommentVO>() {
        @Override
        public FeedCommentVO createFromParcel(Parcel source) {
            return new FeedCommentVO(source);
        }

        @Override
        public FeedCommentVO[] newArray(int size) {
            return new FeedCommentVO[size];
        }
    };

    @Override
    public String toString() {
        return "FeedCommentVO{" +
                "commentId='" + commentId + '\'' +
                ", user=" + user +
                ", toUser=" + toUser +
                ", feedId='" + feedId + '\'' +
                ", content='" + content + '\'' +
                ", createTime='" + createTime + '\'' +
                ", commentContentSpan=" + commentContentSpan +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
