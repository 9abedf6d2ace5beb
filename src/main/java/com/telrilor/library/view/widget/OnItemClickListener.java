/*
 * Callback for a clicked item, passing its position and associated object.
 */
package com.telrilor.library.view.widget;

public interface OnItemClickListener {
    void onItemClick(int position, Object obj);
}
