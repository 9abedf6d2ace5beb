/*
 * Builds a pull-to-refresh header for the SmartRefreshLayout library: a centered column with an
 * animated icon above a small hint text. Every constructor leads to initView, which creates the
 * views, captures the icon's AnimationDrawable and settles the padding. The refresh layout then
 * drives the header through its callbacks: onStateChanged swaps the hint text as the pull
 * advances, onStartAnimator starts the frame animation and onFinish stops it. setWhite can be
 * called at any time after construction to recolor the hint and recapture the animation.
 */
package com.telrilor.library.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.utils.DensityUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

public class LyfRefreshHeaderV2 extends InternalAbstract implements RefreshHeader {


    private static final String TAG = "LyfRefreshHeader";
    /**
     * Final vertical padding in pixels; every branch at the end of initView overwrites these, so
     * the starting 10 is never kept.
     */
    protected int mPaddingTop = 10;
    protected int mPaddingBottom = 10;
    /**
     * Default padding in dp, used only for a side whose padding is still zero after inflation.
     */
    protected int mInitPaddingBottom = 4;
    protected int mInitPaddingTop = 4;
    private ImageView icon;

    private TextView tip;

    private AnimationDrawable animationDrawable1;

    /**
     * Read by initView and setWhite to pick the hint color; assigning the field directly recolors
     * nothing, only setWhite does.
     */
    public boolean isWhite=false;//标记是否为白色

    private TypedArray mImgIDs;

    public boolean isWhite() {
        return isWhite;
    }

    public LyfRefreshHeaderV2(Context context) {
        this(context, null);
    }

    public LyfRefreshHeaderV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyfRefreshHeaderV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        LinearLayout linearLayoutIcon = new LinearLayout(context);
        linearLayoutIcon.setGravity(Gravity.CENTER);
        linearLayoutIcon.setOrientation(LinearLayout.VERTICAL);
        // Fixed 130 by 48 dp slot for the icon, so the header's size does not follow the animation
        // frames' own size.
        LinearLayout.LayoutParams linearLayoutIconParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(130), DensityUtils.dip2px(48));

        icon = new ImageView(context);
        linearLayoutIcon.addView(icon, linearLayoutIconParams);

        LinearLayout.LayoutParams linearLayoutIconTipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutIconTipParams.topMargin = 0;
        tip = new TextView(context);
        tip.setText("下拉刷新");
        tip.setTextSize(12f);
        // Starting alpha is 0.4; the dark branch below lowers it to 0.38.
        tip.setAlpha(0.4f);

        // During construction isWhite still holds false, so this takes the black, 0.38-alpha
        // branch; a white hint has to be requested through setWhite afterwards.
        if (isWhite()) {
            icon.setImageResource(R.drawable.refresh_header_anim);
            tip.setTextColor(getResources().getColor(R.color.white));
        } else {
            icon.setImageResource(R.drawable.refresh_header_anim);
            tip.setTextColor(getResources().getColor(R.color.black));
            tip.setAlpha(0.38f);
        }

        // Must come after setImageResource: the cast in initAnim needs the icon to already hold
        // the animation drawable, otherwise it throws ClassCastException.
        initAnim(icon);

        linearLayoutIcon.addView(tip, linearLayoutIconTipParams);

        RelativeLayout.LayoutParams lpParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpParent.addRule(RelativeLayout.CENTER_VERTICAL);
        lpParent.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // These RelativeLayout rules center the icon-and-hint column inside the header.
        addView(linearLayoutIcon, lpParent);

        // Keeps any padding set in XML and fills only a zero side with the dp default; for
        // example, top 0 and bottom 12px give top dip2px(4) and bottom 12px, and mPaddingTop and
        // mPaddingBottom record the result.
        if (getPaddingTop() == 0) {
            if (getPaddingBottom() == 0) {
                setPadding(getPaddingLeft(), mPaddingTop = DensityUtils.dip2px(mInitPaddingTop), getPaddingRight(), mPaddingBottom = DensityUtils.dip2px(mInitPaddingBottom));
            } else {
                setPadding(getPaddingLeft(), mPaddingTop = DensityUtils.dip2px(mInitPaddingTop), getPaddingRight(), mPaddingBottom = getPaddingBottom());
            }
        } else if (getPaddingBottom() == 0) {
            setPadding(getPaddingLeft(), mPaddingTop = getPaddingTop(), getPaddingRight(), mPaddingBottom = DensityUtils.dip2px(mInitPaddingBottom));
        } else {
            mPaddingTop = getPaddingTop();
            mPaddingBottom = getPaddingBottom();
        }
    }

    public void setWhite(boolean white) {
        isWhite = white;
        if (isWhite()) {
            icon.setImageResource(R.drawable.refresh_header_anim);
            tip.setTextColor(getResources().getColor(R.color.white));
        } else {
            icon.setImageResource(R.drawable.refresh_header_anim);
            tip.setTextColor(getResources().getColor(R.color.black));
            tip.setAlpha(0.38f);
        }
        // Recaptured after setImageResource so that start and stop act on the drawable the icon
        // now shows.
        animationDrawable1 = (AnimationDrawable) icon.getDrawable();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // The animation stops before the returned delay, so the icon holds still while the header
        // waits to retract.
        if (animationDrawable1 != null) {
            animationDrawable1.stop();
        }
        return 1000;//延迟1000毫秒之后再弹回
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {
        super.onReleased(layout, height, maxDragHeight);
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        super.onStartAnimator(layout, height, maxDragHeight);
        // The frames play from here until onFinish calls stop.
        if (animationDrawable1 != null) {
            animationDrawable1.start();
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        // The hint changes only on these four exact old-to-new pairs; any other transition leaves
        // the current text as it is.
        if (oldState == RefreshState.None && newState == RefreshState.PullDownToRefresh) {
            tip.setText("下拉刷新");
        }
        if (oldState == RefreshState.PullDownToRefresh && newState == RefreshState.ReleaseToRefresh) {
            tip.setText("松开立即刷新");
        }
        if (oldState == RefreshState.ReleaseToRefresh && newState == RefreshState.RefreshReleased) {
            tip.setText("正在刷新");
        }
        if (oldState == RefreshState.Refreshing && newState == RefreshState.RefreshFinish) {
            tip.setText("刷新完成");
        }
    }

    private void initAnim(ImageView icon) {
        // Only the first drawable is captured here; setWhite replaces it when the icon changes.
        if (animationDrawable1 == null) {
            animationDrawable1 = (AnimationDrawable) icon.getDrawable();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
