/*
 * Holds a post's body, author, media, counters and per-item display state for a feed list.
 * isShowCheckAll and getMaxLine ask SpanUtils whether the text needs an expand control and how
 * many lines it takes, then cache the answers in fields. isExpanded keeps the user's expand or
 * collapse choice, and a praise span can be stored for reuse. The Parcel form keeps content, time,
 * author, media, upFlag and the three display flags, but not address, the counters, maxLine,
 * viewCts or praiseSpan.
 */
package com.telrilor.library.commons.discovery.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.telrilor.library.commons.bean.community.CommunityUser;
import com.telrilor.library.commons.discovery.span.SpanUtils;

import java.io.Serializable;

public class FriendMessageItem implements Serializable, Parcelable {
    public String content;
    public String address;
    public long sourceCreateTime;
    public CommunityUser userContext;
    public Source source;
    public String upCt;
    public String commentCt;
    public int upFlag;
    /**
     * -1 marks "not yet computed" for getMaxLine; any negative value triggers a new calculation.
     */
    public float maxLine = -1;  // 文案行数
    public String viewCts = "0";  // 浏览次数

    private boolean isExpanded;

    /**
     * isCheck records that isShowCheckAll has been calculated, so SpanUtils runs at most once per
     * object for that answer.
     */
    private boolean isShowCheckAll;
    private boolean isCheck;

    public FriendMessageItem() {
    }

    /**
     * Reads in the same order writeToParcel writes; fields that are not parcelled keep their
     * initial values, so maxLine is -1 and viewCts is "0" after rebuilding.
     */
    protected FriendMessageItem(Parcel in) {
        this.content = in.readString();
        this.sourceCreateTime = in.readLong();
        this.userContext = in.readParcelable(CommunityUser.class.getClassLoader());
        this.source = in.readParcelable(Source.class.getClassLoader());
        this.upFlag = in.readInt();
        this.isExpanded = in.readByte() != 0;
        this.isShowCheckAll = in.readByte() != 0;
        this.isCheck = in.readByte() != 0;
    }

    public boolean isShowCheckAll() {

        // Null content returns false without setting isCheck, so content set later is still
        // measured.
        if (content == null) return false;
        if (!isCheck) {
            String s = new SpannableStringBuilder(content).toString();
            isShowCheckAll = SpanUtils.calculateShowCheckAllText(s);
            isCheck = true;
        }
        return isShowCheckAll;
    }

    public float getMaxLine() {
        // Empty or null content returns 0 without caching; a computed value of 0 or more is
        // cached, so a result of 3 lines is returned directly on later calls.
        if (TextUtils.isEmpty(content)) return 0;
        if (maxLine < 0) {
            maxLine = SpanUtils.calculateShowCheckAllTextLine(content);
        }
        return maxLine;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expand) {
        this.isExpanded = expand;
    }

    /**
     * Not parcelled, so it is lost when the item passes through a Parcel.
     */
    public SpannableStringBuilder praiseSpan;

    public void setPraiseSpan(SpannableStringBuilder praiseSpan) {
        this.praiseSpan = praiseSpan;
    }

    public SpannableStringBuilder getPraiseSpan() {
        return praiseSpan;
    }

    public static final Creator<FriendMessageItem> CREATOR = new Creator<FriendMessageItem>() {
        @Override
        public FriendMessageItem createFromParcel(Parcel source) {
            return new FriendMessageItem(source);
        }

        @Override
        public FriendMessageItem[] newArray(int size) {
            return new FriendMessageItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeLong(this.sourceCreateTime);
        dest.writeParcelable(this.userContext, flags);
        dest.writeParcelable(this.source, flags);
        dest.writeInt(this.upFlag);
        // Each boolean is written as one byte and read back with != 0.
        dest.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowCheckAll ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
    }

    @Override
    public String toString() {
        return "FriendMessageItem{" +
                "content='" + content + '\'' +
                ", address='" + address + '\'' +
                ", sourceCreateTime=" + sourceCreateTime +
                ", userContext=" + userContext +
                ", source=" + source +
                ", upFlag=" + upFlag +
                ", isExpanded=" + isExpanded +
                ", isShowCheckAll=" + isShowCheckAll +
                ", isCheck=" + isCheck +
                ", praiseSpan=" + praiseSpan +
                '}';
    }
}
