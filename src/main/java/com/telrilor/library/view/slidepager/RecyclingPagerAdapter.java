/*
 * Keeps a pool of page views, one list per view type, filled with pages the pager removes. When a
 * page of that type is created, one of them is handed back as convertView, so subclasses only
 * implement getView and, if needed, getItemViewType. destroyItem pushes the removed view onto its
 * type's list and instantiateItem pops the most recent one, so each pool is last-in, first-out.
 */
package com.telrilor.library.view.slidepager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面视图的 PagerAdapter：移出的页面按 view type 缓存，下次 getView 时作为 convertView 传入。
 * getItemViewType 返回 IGNORE_ITEM_VIEW_TYPE（-1）的页面不复用。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    public static final int IGNORE_ITEM_VIEW_TYPE = -1;

    /**
     * Scrap lists keyed by view type. Each list grows as pages are destroyed and shrinks as they
     * are reused; this class never clears them.
     */
    private final SparseArray<List<View>> recycledViews = new SparseArray<>();

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View convertView = null;
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            List<View> scrap = recycledViews.get(viewType);
            if (scrap != null && !scrap.isEmpty()) {
                convertView = scrap.remove(scrap.size() - 1);
            }
        }
        // The returned view is both added to the container and used as the page key, which is why
        // isViewFromObject compares by identity.
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        View view = (View) object;
        ((ViewGroup) container).removeView(view);
        // getItemViewType has to give the same type for a position here as when the page was
        // created, otherwise the view goes into another type's pool.
        int viewType = getItemViewType(position);
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            List<View> scrap = recycledViews.get(viewType);
            if (scrap == null) {
                scrap = new ArrayList<>();
                recycledViews.put(viewType, scrap);
            }
            scrap.add(view);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 页面的 view type，同类型的页面互相复用
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * @param convertView 可复用的旧页面，可能为 null
     */
    public abstract View getView(int position, View convertView, ViewGroup container);
}
