/*
 * Turns a list of image paths into grid cells. Each cell is a plain ImageView, reused when the
 * grid hands one back, and filled through GlideUtils from BaseActivity.imgResouse() with the path
 * appended. A null list gives an empty grid.
 */
package com.jalronex.tinsecret.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.GlideUtils;

import java.util.List;

/**
 * The images of one official album post, as square cells of the grid.
 */
public class OfficialAlbumGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> images;

    public OfficialAlbumGridAdapter(Context context, List<String> images) {
        this.mContext = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            // Only new cells get a size: 100 dp in pixels, so at density 2.0 a cell is 200 px tall
            // while its width follows the column.
            int size = (int) (100 * mContext.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The image is requested on every call, reused cells included, so a recycled cell is
        // loaded with the picture for its new position.
        GlideUtils.loadImageViewCenterCrop(mContext, BaseActivity.imgResouse() + images.get(position), R.drawable.default_img, imageView);
        return imageView;
    }
}
