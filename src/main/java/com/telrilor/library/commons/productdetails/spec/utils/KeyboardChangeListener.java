/*
 * Global-layout listener that compares the visible window frame with the root view height to
 * report the soft keyboard showing or hiding. addContentTreeObserver attaches it to one view after
 * detaching from any previous one. onGlobalLayout records a baseline on the first usable layout,
 * then reports only when the visible height changes. destroy detaches the listener and clears the
 * baseline.
 */
package com.telrilor.library.commons.productdetails.spec.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 通过布局变化判断软键盘的弹出与收起：可见区域比视图根高度少出 1/4 以上即认为键盘弹出
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mContentView;
    private int mOriginHeight;
    private int mPreHeight;
    private KeyBoardListener mKeyBoardListener;

    public interface KeyBoardListener {
        /**
         * @param isShow         键盘是否显示
         * @param keyboardHeight 键盘高度（px），收起时为 0
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener() {
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.mKeyBoardListener = keyBoardListener;
    }

    /**
     * 监听 contentView 所在窗口的布局变化
     */
    public void addContentTreeObserver(View contentView) {
        destroy();
        mContentView = contentView;
        if (mContentView != null) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (mContentView == null) {
            return;
        }
        Rect rect = new Rect();
        mContentView.getWindowVisibleDisplayFrame(rect);
        int currentHeight = rect.height();
        int rootHeight = mContentView.getRootView().getHeight();
        // A zero height means layout has not finished, so the pass is ignored and no baseline is
        // recorded.
        if (currentHeight == 0 || rootHeight == 0) {
            return;
        }
        // The first usable layout only records the heights and reports nothing.
        if (mOriginHeight == 0) {
            mOriginHeight = currentHeight;
            mPreHeight = currentHeight;
            return;
        }
        if (mPreHeight == currentHeight) {
            return;
        }
        mPreHeight = currentHeight;
        // For example, a root height of 2000 with rect.bottom at 1200 gives a gap of 800, which is
        // above 2000/4 = 500, so the keyboard is reported shown with height 800. A gap of 100 is
        // reported as hidden with height 0.
        int keyboardHeight = rootHeight - rect.bottom;
        boolean isShow = keyboardHeight > rootHeight / 4;
        if (mKeyBoardListener != null) {
            mKeyBoardListener.onKeyboardChange(isShow, isShow ? keyboardHeight : 0);
        }
    }

    public void destroy() {
        if (mContentView != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mContentView = null;
        }
        mOriginHeight = 0;
        mPreHeight = 0;
    }
}
