/*
 * Builds rows through PosterGridAdapter and only changes what tapping a folder does. After the
 * parent binds the row, an entry of type 1 gets a click listener on its image that opens
 * RedListActivity with that entry's path and name, so each folder level opens another
 * RedListActivity.
 */
package com.jalronex.tinsecret.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalronex.tinsecret.activity.RedListActivity;
import com.jalronex.tinsecret.gsonResponse.PosterOneResponse;

import java.util.List;

/**
 * The red-list grid: the poster grid, whose folders open the next red-list level instead of a
 * poster screen.
 */
public class RedListGridAdapter extends PosterGridAdapter {

    private final Context context;
    private final List<PosterOneResponse.DataBean.ContentsBean> list;

    public RedListGridAdapter(Context context, List<PosterOneResponse.DataBean.ContentsBean> list, String cdn, int layer) {
        super(context, list, cdn, layer);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only rows tagged with a ViewHolderPoster and holding a type-1 entry are rewired; every
        // other row is returned as the parent built it.
        if (view != null && view.getTag() instanceof ViewHolderPoster && list.get(position).getType() == 1) {
            ((ViewHolderPoster) view.getTag()).item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RedListActivity.class);
                    // position is captured when the row is bound, so the click reads the entry at
                    // that index at tap time.
                    intent.putExtra("path", list.get(position).getPath());
                    intent.putExtra("name", list.get(position).getName());
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }
}
