// Stand-in for the lqr option item view (com.lqr.optionitemview, not served by any registry
// here): a settings row with a title on the left (taken from android:text in the layout) and a
// value on the right.
package com.lqr.optionitemview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A settings row built in code: a dark 15 sp title on the left, read from the layout's
 * android:text as a resource or a literal string (empty when absent), and a grey 14 sp value on
 * the right set by setRightText.
 */
public class OptionItemView extends RelativeLayout {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private final TextView mLeftText;
    private final TextView mRightText;

    public OptionItemView(Context context) {
        this(context, null);
    }

    public OptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(padding * 3);

        mLeftText = new TextView(context);
        mLeftText.setTextColor(Color.parseColor("#333333"));
        mLeftText.setTextSize(15f);
        mLeftText.setText(readTitle(attrs));
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftText, leftParams);

        mRightText = new TextView(context);
        mRightText.setTextColor(Color.parseColor("#999999"));
        mRightText.setTextSize(14f);
        mRightText.setGravity(Gravity.END);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(mRightText, rightParams);
    }

    private CharSequence readTitle(AttributeSet attrs) {
        if (attrs == null) {
            return "";
        }
        int resId = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "text", 0);
        if (resId != 0) {
            return getResources().getText(resId);
        }
        String text = attrs.getAttributeValue(ANDROID_NAMESPACE, "text");
        return text == null ? "" : text;
    }

    public void setRightText(CharSequence text) {
        mRightText.setText(text);
    }
}
