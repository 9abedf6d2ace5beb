/*
 * Adds a floating back-to-top image button to a FrameLayout and ties its visibility to how far a
 * given view has scrolled. showFlag builds the button and pins it to the bottom-right corner. It
 * wires a click that scrolls the target view back to its start, then registers a scroll listener
 * for a RecyclerView or LyfScrollView that calls showBtnTop or hideBtnTop. Those two helpers share
 * iv_top and the showFlag field, and animate only when the visibility actually changes. If the
 * container is not a FrameLayout, no button is created and no listener is set.
 */
package com.telrilor.library.view.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.telrilor.library.R;
import com.telrilor.library.utils.DensityUtils;
import com.telrilor.library.view.scrollview.LyfScrollView;

/**
 * FunctionDescribe: 悬停控件
 */

public class HoverView {

    /**
     * Created by showFlag, and stays null unless a FrameLayout container is passed.
     */
    protected ImageView iv_top;
    /**
     * Set true by showBtnTop and false by hideBtnTop or at the start of showFlag; nothing in this
     * class reads it.
     */
    protected boolean showFlag;


    private HoverView() {
    }

    /**
     * Each call returns a new instance, so every caller keeps its own button and flag.
     */
    public static HoverView getInstance() {
        return new HoverView();
    }

    public void showFlag(final Activity act, final View viewScrolled, ViewGroup viewGroup) {
        showFlag = false;
        if (viewGroup instanceof FrameLayout) {
            iv_top = new ImageView(act);
            iv_top.setImageResource(R.drawable.bg_bt_top);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // Converts dp to pixels so the button sits 15dp from the right edge and 105dp above
            // the bottom.
            params.setMargins(0, 0, DensityUtils.dp2px(15f), DensityUtils.dp2px(105f));
            iv_top.setLayoutParams(params);
            iv_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewScrolled instanceof RecyclerView) {
                        ((RecyclerView) viewScrolled).scrollToPosition(0);
                        // Only this branch hides the button at once; the other branches leave it
                        // to a scroll listener, if one was registered.
                        hideBtnTop(act);
                    } else if (viewScrolled instanceof ScrollView) {
                        ((ScrollView) viewScrolled).scrollTo(0, 0);
                    } else if (viewScrolled instanceof WebView) {
                        viewScrolled.scrollTo(0, 0);
                    } else if (viewScrolled instanceof ListView) {
                        ((ListView) viewScrolled).scrollTo(0, 0);
                    } else if (viewScrolled instanceof GridView) {
                        ((GridView) viewScrolled).scrollTo(0, 0);
                    }

                }
            });
            ((FrameLayout) viewGroup).addView(iv_top, viewGroup.getChildCount());
            // Starts hidden, because showBtnTop runs the entry animation only when the button is
            // GONE.
            iv_top.setVisibility(View.GONE);

            //全局监听滑动事件，更新视图元素显示
            if (viewScrolled instanceof RecyclerView) {
                ((RecyclerView) viewScrolled).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Skips the check when no children are laid out, for example with an empty
                        // adapter, which leaves the button as it was.
                        if (recyclerView.getChildCount() > 0) {
                            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                                int firstVisibleItemPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                                // The position is -1 when no item is fully visible, and that case
                                // counts as scrolled: position 0 hides the button, while 5 or -1
                                // shows it.
                                if (firstVisibleItemPos <= 0 && firstVisibleItemPos != -1) {
                                    hideBtnTop(act);
                                } else {
                                    showBtnTop(act);
                                }
                            }
                            // GridLayoutManager extends LinearLayoutManager, so a grid passes both
                            // checks and the same decision runs twice with the same result.
                            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                                int firstVisibleItemPos = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                                if (firstVisibleItemPos <= 0 && firstVisibleItemPos != -1) {
                                    hideBtnTop(act);
                                } else {
                                    showBtnTop(act);
                                }
                            }
                        }
                    }
                });
            } else if (viewScrolled instanceof LyfScrollView) {
                ((LyfScrollView) viewScrolled).setScrollListener(new LyfScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(LyfScrollView scrollView, int l, int t, int oldl, int oldt) {
                        // t is the new vertical offset: any offset above zero shows the button,
                        // and zero hides it.
                        if (t > 0) {
                            showBtnTop(act);
                        } else {
                            hideBtnTop(act);
                        }
                    }
                });
            }

        }

    }

    /**
     * Checking for VISIBLE first keeps the exit animation from replaying on every scroll callback
     * while the button is already hidden.
     */
    private void hideBtnTop(Activity act) {
        showFlag = false;
        if (iv_top.getVisibility() == View.VISIBLE) {
            iv_top.setVisibility(View.GONE);
            iv_top.startAnimation(AnimationUtils.loadAnimation(act, R.anim.lib_btn_exit));
        }
    }

    /**
     * Always sets the flag, but starts the entry animator only when the button changes from GONE
     * to VISIBLE.
     */
    private void showBtnTop(Activity act) {
        showFlag = true;
        if (iv_top.getVisibility() == View.GONE) {
            iv_top.setVisibility(View.VISIBLE);
            Animator animator = AnimatorInflater.loadAnimator(act, R.anim.lib_btn_enter);
            animator.setTarget(iv_top);
            animator.start();
        }
    }
}
