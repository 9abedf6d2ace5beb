// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here): an item that
// names its own row type, read by BaseMultiItemQuickAdapter.getItemViewType.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
