/*
 * Watches every touch in the activity's dispatch path and closes the activity on a rightward swipe
 * that starts at the left edge. A gesture is tracked only if ACTION_DOWN lands within 20 dp of the
 * left edge. On ACTION_UP the activity finishes if the horizontal travel is greater than a third
 * of the window width and greater than the vertical travel. All other events, and gestures that
 * miss these tests, go on to normal dispatch.
 */
package com.telrilor.library.view.swipebacklayout;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * 支持从屏幕左边缘向右滑动关闭页面的 Activity；isUseSwipeBack 返回 false 时不处理
 */
public class SwipeBackActivity extends AppCompatActivity {

    /**
     * 边缘触发宽度（dp）
     */
    private static final int EDGE_SIZE_DP = 20;

    private float downX;
    private float downY;
    private boolean tracking;

    /**
     * 是否启用滑动返回，子类可重写
     */
    public boolean isUseSwipeBack() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isUseSwipeBack()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    // Converts 20 dp to pixels with the screen density; at density 3 the edge zone
                    // is x <= 60 px in raw screen coordinates.
                    tracking = downX <= EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking) {
                        tracking = false;
                        float dx = ev.getRawX() - downX;
                        float dy = Math.abs(ev.getRawY() - downY);
                        int width = getWindow().getDecorView().getWidth();
                        // 向右滑过屏幕宽度的三分之一且以水平方向为主时关闭页面
                        if (width > 0 && dx > width / 3f && dx > dy) {
                            finish();
                            return true;
                        }
                    }
                    break;
                // A cancel drops tracking, so the next ACTION_UP can't finish the page.
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
