/*
 * Represents one feed entry in a multi-type list: its comments, likers, post body and counters.
 * getItemType maps postType and the post's attached media to a CommConstants layout code, and
 * falls back to the text-only layout when data is missing or an exception occurs. getViewCount
 * prefers this entry's count, then the post's, then "0". canComment checks postPermission and
 * shows a toast when commenting is blocked. Parceling keeps only a subset of the fields.
 */
package com.telrilor.library.commons.discovery.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telrilor.library.utils.ToastLibUtils;

import java.io.Serializable;
import java.util.List;

public class FriendMessage implements Serializable, MultiItemEntity, Parcelable {
    public List<FeedCommentVO> commentList;
    public List<UpUserBean> upUserList;
    public FriendMessageItem post;
    public ActivityBean activity;
    public String postId;
    public String status;
    public String feedId;
    public String postType;
    public String upstarsCount;
    public String viewCts;
    /**
     * 用户设置的评论状态（0 允许评论 1 不允许评论 ）
     */
    public int postPermission;

    /**
     * Falls back in order: viewCts, then post.viewCts, then "0"; for example, an empty viewCts
     * with post.viewCts "12" returns "12".
     */
    public String getViewCount(){
        if (!TextUtils.isEmpty(viewCts)){
            return  viewCts;
        }

        if(post != null && !TextUtils.isEmpty(post.viewCts) ){

            return post.viewCts;
        }

        return "0";
    }

    /**
     * Only the value 1 blocks; any other value, including the default 0, allows commenting. Each
     * false result also shows a toast.
     */
    public boolean canComment() {
        if (postPermission == 1){
            ToastLibUtils.show("用户开启了评论权限，您无权进行评论");
            return false;
        }
        return true;
    }

    @Override
    public int getItemType() {

        try {
            // The comparison is exact, so a lowercase "video" or any unknown postType falls
            // through to the text-only layout.
            if ("VIDEO".equals(postType)) {
                // A VIDEO entry whose post is null throws NullPointerException here, which the
                // outer catch turns into the text-only layout.
                if (post.source != null && post.source.video != null && post.source.video.size() != 0) {
                    return CommConstants.FRIEND_CIRCLE_TYPE_WORD_AND_VIDEO;// 文字 + 视频
                } else {
                    return CommConstants.FRIEND_CIRCLE_TYPE_ONLY_WORD;  // 纯文字
                }

            } else if ("IMAGE".equals(postType)) {
                try {
                    // Exactly one image gives layout 4, two or more give 1, and a null or empty
                    // list gives 0; a null post or source throws, and the inner catch returns 0.
                    if (post.source.image != null && post.source.image.size() != 0) {
                        if (post.source.image != null && post.source.image.size() == 1) {
                            return CommConstants.FRIEND_CIRCLE_TYPE_WORD_AND_IMAGES_One;//只有一张的图片
                        } else {
                            return CommConstants.FRIEND_CIRCLE_TYPE_WORD_AND_IMAGES_More;
                        }
                    } else {
                        return CommConstants.FRIEND_CIRCLE_TYPE_ONLY_WORD;//纯文字
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return CommConstants.FRIEND_CIRCLE_TYPE_ONLY_WORD;//纯文字
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return CommConstants.FRIEND_CIRCLE_TYPE_ONLY_WORD;//纯文字
        }
        // Any other postType, such as TEXT or null, ends here.
        return CommConstants.FRIEND_CIRCLE_TYPE_ONLY_WORD;// 文字
    }

    /**
     * Parcels only some fields. activity, postId, status and viewCts are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; the typed lists rely on FeedCommentVO and
        // UpUserBean being Parcelable.
        dest.writeTypedList(this.commentList);
        dest.writeTypedList(this.upUserList);
        dest.writeParcelable(this.post, flags);
        dest.writeString(this.feedId);
        dest.writeString(this.postType);
        dest.writeString(this.upstarsCount);
        dest.writeInt(this.postPermission);
    }

    public FriendMessage() {
    }

    /**
     * After rebuilding, viewCts is null and post.viewCts holds its initial "0", so getViewCount
     * returns "0" whatever the count was before parcelling.
     */
    protected FriendMessage(Parcel in) {
        // A list written as null comes back as null, not as an empty list.
        this.commentList = in.createTypedArrayList(FeedCommentVO.CREATOR);
        this.upUserList = in.createTypedArrayList(UpUserBean.CREATOR);
        this.post = in.readParcelable(FriendMessageItem.class.getClassLoader());
        this.feedId = in.readString();
        this.postType = in.readString();
        this.upstarsCount = in.readString();
        this.postPermission = in.readInt();
    }

    @Override
    public String toString() {
        return "FriendMessage{" +
                "commentList=" + commentList +
                ", upUserList=" + upUserList +
                ", post=" + post +
                ", feedId='" + feedId + '\'' +
                ", postType='" + postType + '\'' +
                ", postPermission=" + postPermission +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendMessage> CREATOR = new Creator<FriendMessage>() {
        @Override
        public FriendMessage createFromParcel(Parcel source) {
            return new FriendMessage(source);
        }

        @Override
        public FriendMessage[] newArray(int size) {
            return new FriendMessage[size];
        }
    };

}
