/*
 * Generic base holder whose bindViewHolder does nothing; subclasses override it to fill their
 * views from one item.
 */
package com.telrilor.library.commons.productdetails.spec.viewholder;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class BaseTagViewHolder<T> extends BaseViewHolder {
    public BaseTagViewHolder(View view) {
        super(view);
    }

    public void bindViewHolder(T listBean) {
    }

}
