/*
 * Builds a fresh ImageView for each banner page, gives it a background colour and an image loaded
 * through GlideUtil, and adds a click listener. getPosition turns pager positions into list
 * indexes and wraps by size when looping is on. In looping mode getCount reports
 * Integer.MAX_VALUE. Live views are kept in imageviews by list index so callers can fetch them.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages.
 */
package com.telrilor.library.view.slidepager;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrilor.library.proxy.ViewClickProxy;
import com.telrilor.library.utils.ColorUtils;
import com.telrilor.library.utils.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页轮播图的 轮播效果 主要一行代码 notifyDataSetChanged(); 刷新数据自动调用getItemPosition 方法
 *
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {

    /**
     * Off in both constructors and changed only through setInfiniteLoop.
     */
    private boolean isInfiniteLoop;
    /**
     * Taken from the list in the constructors and in setBannerList; getPosition relies on it.
     */
    private int size;
    private Context context;
    private ArrayList<BannerBean> bannerList;
    private String bgColor;
    /**
     * Keyed by list index, not pager position, so in looping mode pages that share an index
     * overwrite each other's entry.
     */
    private HashMap<Integer, ImageView> imageviews;

    public void clear() {
        if (imageviews != null) {
            imageviews.clear();
        }
    }

    public ImageView getItemViewByPosition(int position) {
        if (imageviews != null) {
            return imageviews.get(position);
        }

        return null;
    }

    public ImagePagerAdapter(Context context, ArrayList<BannerBean> bannerList) {
        // Delegates with white as the background colour string.
        this(context, bannerList, "#ffffff");
        size = bannerList.size();
        isInfiniteLoop = false;
        imageviews = new HashMap<Integer, ImageView>();
    }

    public void setBannerList(ArrayList<BannerBean> list) {
        this.bannerList = list;
        // size has to follow the list, because getPosition wraps by it while getCount reads the
        // list directly.
        size = list.size();
    }

    public ImagePagerAdapter(Context context, ArrayList<BannerBean> bannerList, String bgColor) {
        this.context = context;
        this.bannerList = bannerList;
        this.bgColor = bgColor;
        size = bannerList.size();
        isInfiniteLoop = false;
        imageviews = new HashMap<Integer, ImageView>();
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : bannerList.size();
    }

    /**
     * Maps an adapter position to an index in the banner list, or -1 when there are no banners.
     */
    private int getPosition(int position) {
        if (size != 0) {
            // Example: with 3 banners and looping on, position 7 maps to 7 % 3 = 1. With looping
            // off, the position is used unchanged.
            return isInfiniteLoop ? position % size : position;
        } else {
            return -1;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports its own view type, -1, apart from the other pages. getView likewise
        // skips CENTER_CROP for it.
        if (position == 0)
            return -1;
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ImageView imageView;
        try {
            imageView = new ImageView(context);
        } catch (Exception e) {
            e.printStackTrace();
            // If the ImageView cannot be created, the passed-in view is returned instead.
            return view;
        }
        try {
            final int realPosition = getPosition(position);
            if (imageviews != null) {
                // The key is realPosition, which is -1 when size is 0.
                imageviews.put(realPosition, imageView);
            }
            if (!TextUtils.isEmpty(bgColor)) {
                imageView.setBackgroundColor(ColorUtils.getColorByStr(bgColor));
            } else {
                imageView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);

            if (position != 0) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (bannerList != null && bannerList.size() > 0) {
                // Skips loading for -1 or for an index beyond the current list, but the click
                // listener is still set.
                if (realPosition >= 0 && bannerList.size() > realPosition) {
                    GlideUtil.load(context, bannerList.get(realPosition).image, imageView);
                }

                imageView.setOnClickListener(new ViewClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the pager position, not realPosition, so in looping mode the
                        // receiver gets the raw, possibly very large, position.
                        listener.imageClick(position);
                    }
                }));
            }
            return imageView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
        try {
            final int realPosition = getPosition(position);
            // Removes the entry only if it still holds this view, because a newer page with the
            // same index may have replaced it.
            if (imageviews != null && imageviews.get(realPosition) == object) {
                imageviews.remove(realPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    public void setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }


    public ImageClickListener listener;
    public void setImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public interface ImageClickListener{
        void imageClick(int position);
    }
}
