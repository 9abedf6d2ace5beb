/*
 * Shows a list of image URL strings, one ImageView per item. Each row view is built in code rather
 * than inflated, and binding passes the item's URL and that view to GlideUtil.load.
 * setPromotionlist replaces the contents in place and then asks the RecyclerView to redraw every
 * row.
 */
package com.telrilor.library.commons.home4;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrilor.library.utils.DensityUtils;
import com.telrilor.library.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ImageViewViewHolder> {

    /**
     * Never null after construction; it holds the caller's own list when one is given.
     */
    private List<String> promotionlist;

    public PromotionAdapter(List<String> promotionlist) {
        if (promotionlist == null) {
            this.promotionlist = new ArrayList<>();
        } else {
            this.promotionlist = promotionlist;
        }
    }

    public void setPromotionlist(List<String> promotionlist) {
        if (this.promotionlist == null) {
            this.promotionlist = new ArrayList<>();
        }
        // The list is copied before clear, so passing the very list this adapter already holds
        // does not empty it before addAll. A null argument just leaves the list empty.
        List<String> items = promotionlist != null ? new ArrayList<>(promotionlist) : null;
        // The constructor keeps the caller's list, so clear and addAll change that same list
        // object.
        this.promotionlist.clear();
        if (items != null) {
            this.promotionlist.addAll(items);
        }
        notifyDataSetChanged();
    }


    @Override
    public ImageViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // A right margin from DensityUtils.dip2px(4) leaves a gap after each image's right edge.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0, DensityUtils.dip2px(4),0);
        imageView.setLayoutParams(layoutParams);
        return new ImageViewViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ImageViewViewHolder holder, final int position) {
         // The cast holds because onCreateViewHolder only ever creates a bare ImageView.
         GlideUtil.load(holder.itemView.getContext(),promotionlist.get(position),(ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return promotionlist.size();
    }

    public static class ImageViewViewHolder extends RecyclerView.ViewHolder {

        public ImageViewViewHolder(View itemView) {
            super(itemView);
        }
    }
}
