/*
 * Drops 20 copies of one image from above the top edge down past the bottom, redrawing frame by
 * frame. start sets the run flag and builds the items through initData, which first recycles any
 * earlier bitmaps. Each onDraw then moves every item by its offsets, draws it scaled and placed,
 * and asks for another frame until all items are below the view, when release recycles and clears
 * them.
 */
package com.jalronex.tinsecret.rainEmoji;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalronex.tinsecret.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 下雨效果
 */
public class RainView extends View {

    private Paint paint;
    private Matrix matrix;
    private Random random;
    private boolean isRun;
    private List<ItemEmoje> bitmapList;
    private int imgResId = R.mipmap.rain_mmd;

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public RainView(Context context) {
        this(context, null);
    }

    public RainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        // 画笔的性能优化
        paint.setAntiAlias(true); // 设置画笔的锯齿效果
        paint.setFilterBitmap(true); // 如果该项设置为true，则图像在动画进行中会滤掉对Bitmap图像的优化操作，加快显示
        paint.setDither(true); // 设定是否使用图像抖动处理，会使绘到屏幕上的颜色更饱满接近原始图像
        matrix = new Matrix();
        random = new Random();

        bitmapList = new ArrayList<>();

    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRun) {
            boolean flag = false;
            for (int i = 0; i < bitmapList.size(); i++) {
                matrix.reset();
                matrix.setScale(bitmapList.get(i).scale, bitmapList.get(i).scale);
                bitmapList.get(i).x += bitmapList.get(i).offsetX;
                bitmapList.get(i).y += bitmapList.get(i).offsetY;
                // Tests the item's top y, so frames keep coming until every item's top has passed
                // the bottom edge.
                if (bitmapList.get(i).y <= getHeight()) {
                    flag = true;
                }
                // Scale is set first and the translation applied after, so the bitmap is scaled
                // about its own corner and then placed at x,y.
                matrix.postTranslate(bitmapList.get(i).x, bitmapList.get(i).y);
                canvas.drawBitmap(bitmapList.get(i).bitmap, matrix, paint);
            }
            if (flag) {
                postInvalidate();
            }else {
                release();
            }
        }

    }

    /**
     * 释放资源
     */
    private void release() {
         if (bitmapList != null && bitmapList.size() > 0) {
             for (ItemEmoje item : bitmapList) {
                 if (!item.bitmap.isRecycled()) {
                     item.bitmap.recycle();
                 }
             }
             bitmapList.clear();
         }
    }

    public void start(boolean isRun) {
        this.isRun = isRun;
        initData();
        postInvalidate();
    }

    private void initData() {
        // Recycles the bitmaps of a previous run before decoding new ones, so a restart
        // mid-animation drops the old items.
        release();

        for (int i = 0; i < 20; i++) {
            ItemEmoje item = new ItemEmoje();
            item.bitmap = BitmapFactory.decodeResource(getResources(), imgResId);
            // Needs a laid-out view wider than 200 px and taller than 0, since nextInt requires a
            // positive bound; x lands in 100..width-101 and y in -(height-1)..0, above the top.
            item.x = random.nextInt(getWidth() - 200) + 100;
            item.y = -random.nextInt(getHeight());
            item.offsetX = random.nextInt(4) - 2;
            item.offsetY = 6;
            // offsetX is -2..1 px per frame, y falls 6 px per frame, and scale spans 0.80..1.19
            // (nextInt 0 gives 80/100, 39 gives 119/100).
            item.scale = (float) (random.nextInt(40) + 80) / 100;
            bitmapList.add(item);
        }
    }
}
