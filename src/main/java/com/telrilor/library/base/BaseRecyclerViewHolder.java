/*
 * Abstract RecyclerView.ViewHolder base that passes the item view to the superclass.
 */
package com.telrilor.library.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

}
