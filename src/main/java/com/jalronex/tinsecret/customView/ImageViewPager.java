package com.jalronex.tinsecret.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The pager of the enlarged album images; it keeps the page object of each position.
 */
public class ImageViewPager extends ViewPager {

    private final Map<Integer, Object> objects = new HashMap<>();

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    public Object findObjectForPosition(int position) {
        return objects.get(position);
    }
}
