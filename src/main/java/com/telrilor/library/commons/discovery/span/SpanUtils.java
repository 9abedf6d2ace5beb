/*
 * Estimates how much space comment text needs and builds clickable comment text. The two calculate
 * methods measure the whole string at a fixed text size with a fresh Paint and divide by an
 * available width, so they ignore where words would wrap. The make methods format the comment text
 * into a TextCommentsBuilder. They attach a TextCommentsClickSpan over each non-empty user name,
 * which TextCommentsMovementMethod later finds on touch.
 */
package com.telrilor.library.commons.discovery.span;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextUtils;

import com.telrilor.library.config.RunningEnv;
import com.telrilor.library.utils.DensityUtils;

public class SpanUtils {

    /**
     * Threshold for calculateShowCheckAllText, which needs strictly more than 6 estimated lines.
     */
    public static final int MaxLines = 6;


    /***
     * 计算内容是否超过最大行数，需要显示全文
     */
    public static boolean calculateShowCheckAllText(String content) {

        Paint paint = new Paint();

        paint.setTextSize(DensityUtils.dip2px(17));
        // Single-line width of the whole content, including any line breaks it holds.
        float calTextWidth = paint.measureText(content);
        float showTextWidth = (DensityUtils.getScreenSize().x - DensityUtils.dip2px(74)); // 展示的内容总宽度
        float showLines = calTextWidth / showTextWidth;
        // Example: measured width 3000 over 400 of available width gives 7.5 lines, above 6, so
        // true; exactly 6.0 gives false.
        boolean result = showLines > MaxLines;

        return result;
    }

    /***
     * 计算全文内容占几行
     */
    public static float calculateShowCheckAllTextLine(String content) {


        Paint paint = new Paint();

        paint.setTextSize(DensityUtils.dip2px(14));
        float calTextWidth = paint.measureText(content);
        int horizontalPadding = DensityUtils.dip2px(37 + 14);
        float width = RunningEnv.getScreenWidth() - horizontalPadding;
        // Divides by half of the available width, so 927 of text in a 927 wide area returns 2.0;
        // the result is a fraction and is not rounded.
        float showLines = calTextWidth / (width * 0.5f);

        return showLines;
    }


    /***
     *  生产单条品论的span
     * @param nickName 显示的名称
     * @param id   用户的id
     * @param content  评论内容
     */
    public static TextCommentsBuilder makeSingleCommentSpan(Context context, String nickName, String id, String content) {

        // A null nickName still formats as "null: content", but then no click span is attached.
        String format = String.format("%s: %s", nickName, content);

        TextCommentsBuilder span = new TextCommentsBuilder(format);
        if (!TextUtils.isEmpty(nickName)) {
            // The span covers only the name: for "Ann: hi" it spans [0,3), leaving the colon and
            // body plain.
            span.setSpan(new TextCommentsClickSpan(context, id), 0, nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        span.setContent(content, nickName, id);
        return span;
    }

    /***
     * 生产多条评论的span
     * @param replyUserNameText  回复用户显示的名称
     * @param replyId           回复的用户id
     * @param rootUserNameText   评论用户显示的名称
     * @param rootId            评论的用户id
     * @param content           内容
     */
    public static TextCommentsBuilder makeReplyCommentSpan(Context context, String replyUserNameText, String replyId, String rootUserNameText,
                                                           String rootId, String content) {

        // Example: "Ann", "Bob", "hi" give "Ann回复Bob: hi", with the reply span at [0,3) and the
        // root span at [5,8), since the two-character joiner shifts the root name.
        String format = String.format("%s回复%s: %s", replyUserNameText, rootUserNameText, content);

        int rootStart = 0;

        TextCommentsBuilder replySpan = new TextCommentsBuilder(format);
        // With an empty reply name, rootStart stays 0 and setContent is never called, so the
        // builder's name, id and body fields stay null.
        if (!TextUtils.isEmpty(replyUserNameText)) {
            rootStart = replyUserNameText.length();
            replySpan.setSpan(new TextCommentsClickSpan(context, replyId), 0, rootStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            replySpan.setContent(content, replyUserNameText, replyId);
        }

        if (!TextUtils.isEmpty(rootUserNameText)) {
            // For "回复Bob: hi" with no reply name the root span is [2,5).
            int rootEnd = rootStart + "回复".length() + rootUserNameText.length();
            replySpan.setSpan(new TextCommentsClickSpan(context, rootId), rootStart + "回复".length(), rootEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return replySpan;
    }

}
