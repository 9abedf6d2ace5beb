/*
 * Shows a countdown as six flip digit cells, tens and units for hours, minutes and seconds, laid
 * out left to right in a RelativeLayout with two black colon TextViews between the pairs.
 * Construction reads text size, color and background from the MyClock styleable, creates and
 * styles the cells, then adds them with chained RIGHT_OF rules that depend on the cell IDs set
 * first. setTimeByCalucate loads a millisecond duration into the cells, and each later updateView
 * call removes one second by flipping the lowest nonzero cell and rolling every zero cell below it
 * to its top value. When every cell reads zero, updateView notifies the DownCountTimerListener
 * instead of flipping.
 */
package com.telrilor.library.view.seckill;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.utils.DensityUtils;

public class MyClockView extends RelativeLayout {
    /**
     * Digit cells, each holding the digit that setTimeByCalucate derives for its position, e.g.
     * hourShiTextView takes hours / 10 and hourGeTextView takes hours - 10 * tens.
     */
    private FlipClockView hourShiTextView;
    private FlipClockView hourGeTextView;
    private FlipClockView minShiTextView;
    private FlipClockView minGeTextView;
    private FlipClockView secShiTextView;
    private FlipClockView secGeTextView;
    /**
     * Colon separators, created in initPoint with fixed black 10sp text rather than the styled
     * attributes.
     */
    private TextView tvPoint1;
    private TextView tvPoint2;
    /**
     * Kept as fields but only built and applied inside initLayoutParams; each cell is 12 x 16 dp.
     */
    private RelativeLayout.LayoutParams hSLayoutParams;
    private RelativeLayout.LayoutParams hGLayoutParams;
    private RelativeLayout.LayoutParams mSLayoutParams;
    private RelativeLayout.LayoutParams mGLayoutParams;
    private RelativeLayout.LayoutParams sSLayoutParams;
    private RelativeLayout.LayoutParams sGLayoutParams;
    /**
     * Read in initView before initTextView so every cell gets the same size; getDimension returns
     * pixels, and the fallback 13 is used as raw pixels.
     */
    private float commonTextSize;                   //默认text大小

    private long totalTime = 0;

    /**
     * Optional; updateView checks for null before calling onFinish.
     */
    private DownCountTimerListener mDownCountTimerListener;

    public void setDownCountTimerListener(DownCountTimerListener downCountTimerListener) {
        this.mDownCountTimerListener = downCountTimerListener;
    }


    public MyClockView(Context context) {
        // Passes null attrs, so every attribute read in initView falls back to its default.
        this(context, null);
    }

    public MyClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MyClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        // With null or missing attributes the reads below give 13 px text, opaque white color and
        // a null background.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyClock);
        commonTextSize = typedArray.getDimension(R.styleable.MyClock_commonTextSize, 13);
        int commonTextColor = typedArray.getColor(R.styleable.MyClock_commonTextColor, 0xFFFFFFFF);
        Drawable commonTextBackground = typedArray.getDrawable(R.styleable.MyClock_commonTextBackground);
        // Recycled only after the last read; the array is not touched again.
        typedArray.recycle();

        // Cells must exist with their IDs and styles before initLayoutParams adds them and refers
        // to those IDs in RIGHT_OF rules.
        initTextView(context, commonTextBackground, commonTextColor);
        //初始化布局参数
        initLayoutParams(context);

    }

    private void initLayoutParams(Context context) {
        // dip2px converts dp to pixels, so cells are 12 by 16 dp with 2 dp gaps around the colons.
        int itemWidth = DensityUtils.dip2px(12);
        int itemHeight = DensityUtils.dip2px(16);
        int layoutItemMargin = DensityUtils.dip2px(2);
        hSLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        // The hour tens cell anchors the chain at the left edge; every other child is placed
        // RIGHT_OF its left neighbour, giving h h : m m : s s.
        hSLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TRUE);
        hSLayoutParams.setMargins(0, 0, 0, 0);
        this.addView(hourShiTextView, hSLayoutParams);

        hGLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        hGLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.hourShiTextView);
        // setMargins takes pixels, so the gap inside a pair is 2 raw pixels while the gaps around
        // the colons use the converted layoutItemMargin.
        hGLayoutParams.setMargins(2, 0, 0, 0);
        this.addView(hourGeTextView, hGLayoutParams);
        // tvPoint1 follows hourGeTextView and tvPoint2 follows minGeTextView, and the minute and
        // second tens cells are placed right of those colon IDs.
        initPoint(context ,itemWidth, itemHeight, layoutItemMargin);
        mSLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        mSLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvPoint1);
        mSLayoutParams.setMargins(layoutItemMargin, 0, 0, 0);
        this.addView(minShiTextView, mSLayoutParams);

        mGLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        mGLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.minShiTextView);
        mGLayoutParams.setMargins(2, 0, 0, 0);
        this.addView(minGeTextView, mGLayoutParams);

        sSLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        sSLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvPoint2);
        sSLayoutParams.setMargins(layoutItemMargin, 0, 0, 0);
        this.addView(secShiTextView, sSLayoutParams);

        sGLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        sGLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.secShiTextView);
        sGLayoutParams.setMargins(2, 0, 0, 0);
        this.addView(secGeTextView, sGLayoutParams);

        // All cells start at zero, so a tick before setTimeByCalucate goes straight to the finish
        // branch when the cells report zero.
        hourShiTextView.setClockTime("0");
        hourGeTextView.setClockTime("0");
        minShiTextView.setClockTime("0");
        minGeTextView.setClockTime("0");
        secShiTextView.setClockTime("0");
        secGeTextView.setClockTime("0");



    }

    private void initPoint(Context context , int itemWidth ,int itemHeight ,int layoutItemMargin ) {
        // Each colon gets a fixed resource ID because the minute and second tens cells are
        // positioned RIGHT_OF these IDs.
        tvPoint1 = new TextView(context);
        tvPoint1.setId(R.id.tvPoint1);
        tvPoint1.setText(":");
        tvPoint1.setTextColor(Color.parseColor("#000000"));
        tvPoint1.setTextSize(10);

        LayoutParams pLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.hourGeTextView);
        pLayoutParams.setMargins(layoutItemMargin,0,0,0);
        this.addView(tvPoint1, pLayoutParams);

        tvPoint2 = new TextView(context);
        tvPoint2.setId(R.id.tvPoint2);
        tvPoint2.setText(":");
        tvPoint2.setTextColor(Color.parseColor("#000000"));
        tvPoint2.setTextSize(10);
        LayoutParams pLayoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pLayoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.minGeTextView);
        pLayoutParams2.setMargins(layoutItemMargin,0,0,0);

        this.addView(tvPoint2,pLayoutParams2);

    }


    /**
     * Creates all six cells and applies the shared background, size and color; the same Drawable
     * reference is handed to each cell.
     */
    private void initTextView(Context context, Drawable commonTextBackground, int commonTextColor) {

        hourShiTextView = new FlipClockView(context);
        hourGeTextView = new FlipClockView(context);
        minShiTextView = new FlipClockView(context);
        minGeTextView = new FlipClockView(context);
        secShiTextView = new FlipClockView(context);
        secGeTextView = new FlipClockView(context);


        //设置id
        hourShiTextView.setId(R.id.hourShiTextView);
        hourGeTextView.setId(R.id.hourGeTextView);
        minShiTextView.setId(R.id.minShiTextView);
        minGeTextView.setId(R.id.minGeTextView);
        secShiTextView.setId(R.id.secShiTextView);
        secGeTextView.setId(R.id.secGeTextView);
        //设置背景色
        hourShiTextView.setClockBackground(commonTextBackground);
        hourShiTextView.setClockTextSize(commonTextSize);
        hourShiTextView.setClockTextColor(commonTextColor);

        hourGeTextView.setClockBackground(commonTextBackground);
        hourGeTextView.setClockTextSize(commonTextSize);
        hourGeTextView.setClockTextColor(commonTextColor);

        minShiTextView.setClockBackground(commonTextBackground);
        minShiTextView.setClockTextSize(commonTextSize);
        minShiTextView.setClockTextColor(commonTextColor);

        minGeTextView.setClockBackground(commonTextBackground);
        minGeTextView.setClockTextSize(commonTextSize);
        minGeTextView.setClockTextColor(commonTextColor);

        secShiTextView.setClockBackground(commonTextBackground);
        secShiTextView.setClockTextSize(commonTextSize);
        secShiTextView.setClockTextColor(commonTextColor);

        secGeTextView.setClockBackground(commonTextBackground);
        secGeTextView.setClockTextSize(commonTextSize);
        secGeTextView.setClockTextColor(commonTextColor);

    }

    /**
     * Resets every cell to zero without a flip, the same state the constructor leaves; the
     * listener is not called.
     */
    public void finishUpdateView(){
        hourShiTextView.setClockTime("0");
        hourGeTextView.setClockTime("0");
        minShiTextView.setClockTime("0");
        minGeTextView.setClockTime("0");
        secShiTextView.setClockTime("0");
        secGeTextView.setClockTime("0");
    }

    /**
     * @描述: 更新view
     */
    public void updateView() {

        // Borrow chain: find the lowest cell above zero, flip it, and for each zero cell below it
        // set its top value (9 for units, 5 for minute and second tens) before flipping it.
        // Example 01:00:00: second units and tens are 0, minute units and tens give -1, hour units
        // give 0, so hour units flip and the four lower cells get maxima 5, 9, 5, 9 before their
        // flips.
        try {
            int secondGe = secGeTextView.getCurrentValue();

            // Common case: second units above zero, so only that cell flips.
            if (secondGe > 0) {
                secGeTextView.smoothFlip();
            } else {


                // Each higher value has 1 subtracted, so a result of -1 means that cell is zero
                // and the borrow moves one cell up.
                int secondShi = getClockSecShiValue() - 1;
                if (secondShi >= 0 && secondGe == 0) {
                    secShiTextView.smoothFlip();
                    secGeTextView.setMaxClockTime(9);
                    secGeTextView.smoothFlip();

                } else {
                    int minGe = getClockMinGeValue() - 1;
                    if(minGe >=0 && secondShi < 0 && secondGe == 0){
                        minGeTextView.smoothFlip();
                        secShiTextView.setMaxClockTime(5);
                        secShiTextView.smoothFlip();
                        secGeTextView.setMaxClockTime(9);
                        secGeTextView.smoothFlip();

                    }else {
                        int minShi = getClockMinShiValue() - 1;

                        if(minShi >= 0 && minGe < 0 && secondShi < 0 && secondGe == 0){
                            minShiTextView.smoothFlip();
                            minGeTextView.setMaxClockTime(9);
                            minGeTextView.smoothFlip();
                            secShiTextView.setMaxClockTime(5);
                            secShiTextView.smoothFlip();
                            secGeTextView.setMaxClockTime(9);
                            secGeTextView.smoothFlip();

                        }else {
                            int hourGe = getClockHourGeValue() - 1;
                            if(hourGe >= 0 && minShi < 0 && minGe < 0 && secondShi < 0 && secondGe == 0){
                                hourGeTextView.smoothFlip();
                                minShiTextView.setMaxClockTime(5);
                                minShiTextView.smoothFlip();
                                minGeTextView.setMaxClockTime(9);
                                minGeTextView.smoothFlip();
                                secShiTextView.setMaxClockTime(5);
                                secShiTextView.smoothFlip();
                                secGeTextView.setMaxClockTime(9);
                                secGeTextView.smoothFlip();

                            }else {
                                // Hour tens is the last cell; if it is zero too, the whole display
                                // is zero and onFinish runs instead of any flip, again on each
                                // later tick while nothing is reloaded.
                                int hourShi = getClockHourShiValue() - 1;
                                if (hourShi < 0) {
                                    if(mDownCountTimerListener != null){
                                        mDownCountTimerListener.onFinish();
                                    }
                                } else {
                                    hourShiTextView.smoothFlip();
                                    // Borrowing from hour tens gives hour units a maximum of 9,
                                    // like the other unit cells.
                                    hourGeTextView.setMaxClockTime(9);
                                    hourGeTextView.smoothFlip();
                                    minShiTextView.setMaxClockTime(5);
                                    minShiTextView.smoothFlip();
                                    minGeTextView.setMaxClockTime(9);
                                    minGeTextView.smoothFlip();
                                    secShiTextView.setMaxClockTime(5);
                                    secShiTextView.smoothFlip();
                                    secGeTextView.setMaxClockTime(9);
                                    secGeTextView.smoothFlip();
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions from the cells are printed and swallowed; flips made before the failure
            // stay, and the caller sees no error.
            e.printStackTrace();
        }
    }

    /*************************************************************
    Method: getScreenWidth
    Description: 获取屏幕宽度
    @param mContext
    *************************************************************/
    public int getScreenWidth(Context mContext) {
        // Uses the passed context's resources, not this view's, and returns the width in pixels.
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /*************************************************************
    Method: setTimeByCalucate
    Description: 通过时间戳计算时间
    @param time 时间戳
    *************************************************************/
    public void setTimeByCalucate(long time){
            // time is a duration in milliseconds; each digit comes from integer division, e.g.
            // 3,725,000 ms is 3725 s: hours 1 gives 0 and 1, minutes 3725 / 60 % 60 = 2 gives 0
            // and 2, seconds 3725 % 60 = 5 gives 0 and 5, so 01:02:05.
            long hourshi, hourge, minshi, minge, secshi, secge;

            // Hours are not taken modulo 24, so durations over a day stay in hours; only minutes
            // and seconds wrap at 60.
            hourshi = time / 1000 / 60 / 60 / 10;
            hourge = time / 1000 / 60 / 60 - hourshi * 10;
            minshi = time / 1000 / 60 % 60 / 10;
            minge = time / 1000 / 60 % 60 - minshi * 10;
            secshi = time / 1000 % 60 / 10;
            secge = time / 1000 % 60 - secshi * 10;
            // Values are passed as decimal strings; 100 hours or more makes hourshi two characters
            // long.
            hourShiTextView.setClockTime(hourshi + "");
            hourGeTextView.setClockTime(hourge + "");
            minShiTextView.setClockTime(minshi + "");
            minGeTextView.setClockTime(minge + "");
            secShiTextView.setClockTime(secshi + "");
            secGeTextView.setClockTime(secge + "");

    }

    /**
     * These getters read the cells' current values; updateView uses them to decide which cell
     * borrows.
     */
    public int getClockHourShiValue() {
        return hourShiTextView.getCurrentValue();
    }

    public int getClockHourGeValue() {
        return hourGeTextView.getCurrentValue();
    }

    public int getClockMinShiValue() {
        return minShiTextView.getCurrentValue();
    }

    public int getClockMinGeValue() {
        return minGeTextView.getCurrentValue();
    }

    public int getClockSecShiValue() {
        return secShiTextView.getCurrentValue();
    }

    //计时监听器
    public interface DownCountTimerListener{
        /**
         * Called from updateView when every cell is zero at a tick.
         */
        void onFinish();
        void onTick(long millisUntilFinished);
    }

}
