/*
 * Inflates the shared load-failure layout and wires its retry button. The three short overloads
 * forward to the seven-argument version with -1 and null, which keep the image and texts defined
 * in the layout. A retry click reaches the caller's listener only while
 * CommonApplication.isNetConnected is true; otherwise a toast is shown instead.
 */
package com.telrilor.library.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.commons.common.CommonApplication;
import com.telrilor.library.utils.ToastLibUtils;

public class LoadErrorHelper {

    public static View getLoadErrorView(Context content, View.OnClickListener onClickListener) {
        return getLoadErrorView(content, null, false, onClickListener);
    }

    public static View getLoadErrorView(Context content, ViewGroup viewGroup, boolean isAttacToRoot, View.OnClickListener onClickListener) {
        return getLoadErrorView(content, viewGroup, isAttacToRoot, onClickListener, -1, null, null);
    }

    public static View getLoadErrorView(Context content, String faildText, View.OnClickListener onClickListener) {
        return getLoadErrorView(content, null, false, onClickListener, -1, faildText, null);
    }

    /***
     * 获取失败提醒View
     *
     * @param content
     * @param viewGroup
     * @param isAttacToRoot
     * @param resId         图片资源
     * @param title         失败文案
     * @param buttonText    按钮文字描述
     * @return
     */
    public static View getLoadErrorView(Context content, ViewGroup viewGroup, boolean isAttacToRoot, final View.OnClickListener onClickListener, int resId, String title, String buttonText) {
        if (content == null) {
            return null;
        }
        // When viewGroup is non-null and isAttacToRoot is true, inflate returns the parent rather
        // than the new layout, so the lookups below search the parent's tree.
        View view = ((LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lib_view_failed_load, viewGroup, isAttacToRoot);
        ImageView ivFailed = view.findViewById(R.id.iv_failed);
        TextView tvFailed = view.findViewById(R.id.tv_failed);
        TextView tvRefresh = view.findViewById(R.id.tv_refresh);
        // -1 is the sentinel for keeping the layout's image; a null or empty title or buttonText
        // likewise keeps the layout's text.
        if (resId != -1) {
            ivFailed.setImageResource(resId);
        }
        if (!TextUtils.isEmpty(title)) {
            tvFailed.setText(title);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            tvRefresh.setText(buttonText);
        }
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network flag is read at click time, not when the view is built; when online,
                // a null listener makes the click a no-op.
                if (CommonApplication.isNetConnected) {
                    if (onClickListener != null) {
                        onClickListener.onClick(view);
                    }
                } else {
                    ToastLibUtils.show("网络连接不上啦，请检查网络设置！");
                }
            }
        });
        return view;
    }
}
