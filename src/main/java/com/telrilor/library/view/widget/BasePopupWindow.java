/*
 * Base for popup windows that carry one data item. A subclass inflates its layout with init, which
 * makes the popup full-screen, focusable and closable by a touch outside it. init also sets a
 * bottom-rising animation and a half-transparent background. Views passed to dismissWindow close
 * the popup when clicked. init must run before the popup is shown, because the constructor sets no
 * content view.
 */
package com.telrilor.library.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telrilor.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出窗口基类：子类调用 init 填充布局，dismissWindow 登记点击即关闭的视图
 */
public class BasePopupWindow<T> extends PopupWindow implements View.OnClickListener {

    protected View mMenuView;
    protected T mData;
    protected Context mContext;
    private final List<View> dismissViews = new ArrayList<>();

    public BasePopupWindow(Context context, T data) {
        super(context);
        this.mContext = context;
        this.mData = data;
    }

    public void init(Context context, int layoutId) {
        mMenuView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Animation_Bottom_Rising);
        // 半透明背景
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /**
     * 点击 view 时关闭窗口
     */
    public void dismissWindow(View view) {
        if (view == null) {
            return;
        }
        // The same view can be added more than once, but onClick only checks membership, so
        // duplicates change nothing. Each registered view's own click listener is replaced by this
        // popup.
        dismissViews.add(view);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only registered views dismiss the popup. Any other view a subclass points at this
        // listener is ignored here and needs its own handling, for example by overriding onClick.
        if (dismissViews.contains(v)) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
