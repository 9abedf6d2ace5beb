/*
 * Subclass of TextFavateClickSpan that adds no behaviour; its separate type lets code tell comment
 * nickname spans apart by class.
 */
package com.telrilor.library.commons.discovery.span;

import android.content.Context;

/**
 * 评论中昵称的点击（打开用户主页），样式与行为同 TextFavateClickSpan；
 * 单独成类是为了让 TextCommentsMovementMethod 只处理评论中的昵称
 */
public class TextCommentsClickSpan extends TextFavateClickSpan {

    public TextCommentsClickSpan(Context context, String id) {
        super(context, id);
    }
}
