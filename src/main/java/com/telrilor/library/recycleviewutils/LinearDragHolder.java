/*
 * ViewHolder for a row whose root view is a DragLinearLayout, keeping that view typed and holding
 * the adapter set on it so row code can reach both.
 */
package com.telrilor.library.recycleviewutils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telrilor.library.view.cartView.DragLinearLayout;

/**
 * 侧滑行（DragLinearLayout）的 ViewHolder
 */
public class LinearDragHolder extends BaseViewHolder {

    private final DragLinearLayout dragLinearLayout;
    private BaseQuickAdapter adapter;

    public LinearDragHolder(DragLinearLayout view) {
        super(view);
        this.dragLinearLayout = view;
    }

    /**
     * Returns this so the call can be chained after construction; the adapter stays null until
     * this is called.
     */
    public LinearDragHolder setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public BaseQuickAdapter getAdapter() {
        return adapter;
    }

    public DragLinearLayout getDragLinearLayout() {
        return dragLinearLayout;
    }
}
