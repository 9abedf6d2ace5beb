// Stand-in for the lqr nine-grid image view (com.lqr.ninegridimageview, not served by any
// registry here): a square that shows up to nine images in a grid (one fills it, up to four in
// two columns, more in three), as for a group avatar. The adapter fills each cell.
package com.lqr.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Lays out the adapter's image views, at most nine, in a centred square grid: one column for one
 * image, two for up to four, three for more, so a 100 px side with 2 px gaps and three columns
 * gives cells of (100 - 8) / 3 = 30 px; setAdapter must come before setImagesData, or no cells are
 * made.
 */
public class LQRNineGridImageView<T> extends ViewGroup {

    private static final int MAX_SIZE = 9;

    private final int mGap;
    private LQRNineGridImageViewAdapter<T> mAdapter;
    private List<T> mImagesData;

    public LQRNineGridImageView(Context context) {
        this(context, null);
    }

    public LQRNineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LQRNineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGap = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(LQRNineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setImagesData(List<T> list) {
        mImagesData = list;
        removeAllViews();
        if (list == null || mAdapter == null) {
            return;
        }
        int count = Math.min(list.size(), MAX_SIZE);
        for (int i = 0; i < count; i++) {
            ImageView imageView = mAdapter.generateImageView(getContext());
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mAdapter.onDisplayImage(getContext(), imageView, list.get(i));
        }
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        return count <= 1 ? 1 : count <= 4 ? 2 : 3;
    }

    private int cellSize(int size) {
        int columns = columns();
        return (size - mGap * (columns + 1)) / columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        int cell = Math.max(cellSize(size), 0);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int size = Math.min(r - l, b - t);
        int columns = columns();
        int rows = (count + columns - 1) / columns;
        int cell = cellSize(size);
        // Rows are centred vertically; a short first row is centred horizontally.
        int top = (size - rows * cell - (rows - 1) * mGap) / 2;
        int firstRowCount = count - (rows - 1) * columns;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRowCount : columns;
            int left = (size - inRow * cell - (inRow - 1) * mGap) / 2;
            for (int column = 0; column < inRow; column++) {
                View child = getChildAt(index++);
                int x = left + column * (cell + mGap);
                int y = top + row * (cell + mGap);
                child.layout(x, y, x + cell, y + cell);
            }
        }
    }
}
