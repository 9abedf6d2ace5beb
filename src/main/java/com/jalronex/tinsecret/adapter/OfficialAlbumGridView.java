package com.jalronex.tinsecret.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that shows all its rows (no own scrolling), for the images inside a list row.
 */
public class OfficialAlbumGridView extends GridView {

    public OfficialAlbumGridView(Context context) {
        super(context);
    }

    public OfficialAlbumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfficialAlbumGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
