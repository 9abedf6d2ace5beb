/*
 * Coordinates the soft keyboard and a bottom panel for one Activity, built in a chain from with()
 * and the bind and set methods. with() switches the window to resize mode; the bound EditText
 * closes the panel on touch, the bound buttons toggle the panel, and interceptBackPress lets the
 * screen close it on Back. Opening the panel hides the keyboard; closing it from a button or the
 * input brings the keyboard back.
 */
package com.jalronex.tinsecret.chat.emoji;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches a chat screen's bottom between the soft keyboard and the emotion/function panel.
 * A panel button opens the panel (closing the keyboard) or, when the panel is up, goes back to
 * the keyboard; touching the input closes the panel. The button listener may take over a click
 * by returning true.
 */
public class EmotionKeyboard {

    public interface OnEmotionButtonOnClickListener {
        /**
         * @return true when the click is handled and the panel should stay as it is
         */
        boolean onEmotionButtonOnClickListener(View view);
    }

    private Activity mActivity;
    private InputMethodManager mInputManager;
    private View mEmotionLayout;
    private EditText mEditText;
    private View mContentView;
    private OnEmotionButtonOnClickListener mOnEmotionButtonOnClickListener;

    private EmotionKeyboard() {
    }

    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard emotionKeyboard = new EmotionKeyboard();
        emotionKeyboard.mActivity = activity;
        emotionKeyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Resize mode makes the window shrink when the keyboard shows, so the input stays above
        // it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return emotionKeyboard;
    }

    public EmotionKeyboard bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        // Focus is taken at once so that showSoftInput has a focused view to open the keyboard on.
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout != null && mEmotionLayout.isShown()) {
                    hideEmotionLayout(true);
                }
                // Returning false lets the EditText handle the touch as usual, so the cursor still
                // moves and the keyboard opens.
                return false;
            }
        });
        return this;
    }

    public EmotionKeyboard setEmotionLayout(View emotionLayout) {
        mEmotionLayout = emotionLayout;
        return this;
    }

    /**
     * setEmotionLayout must be called before any bound button is clicked, because the click reads
     * the panel with no null check.
     */
    public EmotionKeyboard bindToEmotionButton(View... emotionButtons) {
        for (View button : emotionButtons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnEmotionButtonOnClickListener != null
                            && mOnEmotionButtonOnClickListener.onEmotionButtonOnClickListener(v)) {
                        return;
                    }
                    if (mEmotionLayout.isShown()) {
                        hideEmotionLayout(true);
                    } else {
                        showEmotionLayout();
                    }
                }
            });
        }
        return this;
    }

    public void setOnEmotionButtonOnClickListener(OnEmotionButtonOnClickListener listener) {
        mOnEmotionButtonOnClickListener = listener;
    }

    private void showEmotionLayout() {
        hideSoftInput();
        mEmotionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard only reopens when the panel was actually showing, so closing an already hidden
     * panel does nothing.
     */
    private void hideEmotionLayout(boolean showSoftInput) {
        if (mEmotionLayout.isShown()) {
            mEmotionLayout.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            }
        }
    }

    /**
     * Closes the panel; true when it was open.
     */
    public boolean interceptBackPress() {
        // Closes the panel without opening the keyboard, so a Back press simply closes it.
        if (mEmotionLayout != null && mEmotionLayout.isShown()) {
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    private void showSoftInput() {
        if (mEditText == null) {
            return;
        }
        mEditText.requestFocus();
        // Posted so that it runs once focus has settled; a call made right after requestFocus can
        // be ignored.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        });
    }

    private void hideSoftInput() {
        if (mEditText != null) {
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
