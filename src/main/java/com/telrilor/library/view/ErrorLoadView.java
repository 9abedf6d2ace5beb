/*
 * Error placeholder that inflates lib_view_failed_load into itself and offers setters for its
 * image, message text and action text. Touches on the action text go to a GestureDetector, and a
 * single tap calls the registered OnActionListener with that view. With no listener set, the tap
 * is still consumed and nothing happens. All setters reach views looked up in initView, which
 * every constructor calls.
 */
package com.telrilor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilor.library.R;

public class ErrorLoadView extends FrameLayout {
    private ImageView iv_failed;
    private TextView tv_failed;
    private TextView tv_refresh;
    /**
     * Field initializers run after the FrameLayout constructor and before the constructor body. So
     * getContext() is already set, and the detector exists by the time initView attaches the touch
     * listener.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The listener is read at tap time, so setOnActionListener may be called after
            // inflation.
            if (onActionListener != null)
                onActionListener.onAction(tv_refresh);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false for the down event passes it to the view's own onTouchEvent. Because
            // tv_refresh is clickable, that method consumes the down event, so later move and up
            // events still reach the detector.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });
    private OnActionListener onActionListener;

    public ErrorLoadView(Context context) {
        super(context);
        initView();
    }

    public ErrorLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ErrorLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ErrorLoadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_view_failed_load, this);
        iv_failed = findViewById(R.id.iv_failed);
        tv_failed = findViewById(R.id.tv_failed);
        tv_refresh = findViewById(R.id.tv_refresh);
        tv_refresh.setClickable(true);
        tv_refresh.setEnabled(true);
        tv_refresh.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    public void setErrorImage(int imageRes) {
        iv_failed.setImageResource(imageRes);
    }

    /**
     * Takes a string resource id, unlike the String overload below.
     */
    public void setErrorText(int text) {
        tv_failed.setText(text);
    }

    public void setErrorText(String text) {
        tv_failed.setText(text);
    }

    public void setErrorTextColor(int color) {
        tv_failed.setTextColor(color);
    }

    public void setErrorTextSize(int textSize) {
        // The int goes to TextView.setTextSize(float), which treats it as scaled pixels (sp);
        // setActionSize does the same.
        tv_failed.setTextSize(textSize);
    }

    public void setActionText(int text) {
        tv_refresh.setText(text);
    }

    public void setActionText(String text) {
        tv_refresh.setText(text);
    }

    public void setActionColor(int color) {
        tv_refresh.setTextColor(color);
    }

    public void setActionSize(int textSize) {
        tv_refresh.setTextSize(textSize);
    }

    public void setActionBackground(int background) {
        tv_refresh.setBackgroundResource(background);
    }

    public void setActionVisibility(int visibility) {
        tv_refresh.setVisibility(visibility);
    }

    public interface OnActionListener {
        void onAction(View view);
    }
}
