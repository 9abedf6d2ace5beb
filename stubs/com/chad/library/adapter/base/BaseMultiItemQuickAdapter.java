// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here): a
// BaseQuickAdapter whose row type is each item's own getItemType().
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        return item == null ? 0 : item.getItemType();
    }
}
