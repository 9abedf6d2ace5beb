/*
 * Spannable comment text that also carries the comment's author name, author id and body as public
 * fields, which setContent assigns together. commentId and position are left for callers to set.
 */
package com.telrilor.library.commons.discovery.span;

import android.text.SpannableStringBuilder;

/***
 * 动态评论负责的评论
 */
public class TextCommentsBuilder extends SpannableStringBuilder {

    public String nickName;
    public String content;
    public String userid;
    public String commentId;

    public int position;


    public void setContent(String contentText, String fullNameString, String userId) {
        this.content = contentText;
        this.userid = userId;
        this.nickName = fullNameString;
    }


    public TextCommentsBuilder() {
        super();
    }

    public TextCommentsBuilder(CharSequence text) {
        super(text);
    }

    public TextCommentsBuilder(CharSequence text, int start, int end) {
        super(text, start, end);
    }
}
