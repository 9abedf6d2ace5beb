/*
 * Supplies a vertical, non-reversed LinearLayoutManager from the support library for a
 * RecyclerView.
 */
package com.telrilor.library.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 布局管理器
 */
public class RecycleUtils {

    private RecycleUtils() {
    }

    /**
     * 竖直方向的线性布局
     */
    public static RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }
}
