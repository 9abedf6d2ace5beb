/*
 * Builds a horizontal "-", count, "+" control in code and reports taps to a ShoppingClickListener
 * without changing the count itself. The caller changes the count through setShoppingCount,
 * addCount or minusCount, and each of these redraws through refresh. saleNone switches to a
 * sold-out label with both buttons hidden, and it stays that way until one of those calls runs
 * refresh again. The control also stores and returns a target view for an add-to-cart animation
 * but does nothing else with it.
 */
package com.telrilor.library.view.cartView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilor.library.utils.DensityUtils;

/**
 * 商品数量加减控件："-" 数量 "+"；数量为 0 时只显示 "+"，无货时显示"已售罄"。
 * 点击只通知监听者，数量由 addCount / minusCount 在请求成功后修改
 */
public class ShoppingCountView extends LinearLayout {

    private TextView minusView;
    private TextView countView;
    private TextView addView;
    /**
     * Never negative: setShoppingCount clamps with Math.max, minusCount only decrements above
     * zero, and saleNone sets it to zero; addCount has no upper bound.
     */
    private int shoppingCount;
    private View animTargetView;
    private ShoppingClickListener shoppingClickListener;

    public ShoppingCountView(Context context) {
        this(context, null);
    }

    public ShoppingCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 24 dp converted to pixels; it is the width and height of both buttons and the minimum
        // width of the count text.
        int size = DensityUtils.dip2px(24);
        minusView = createButton(context, "-", size);
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        countView.setMinWidth(size);
        addView = createButton(context, "+", size);
        addView(minusView);
        addView(countView);
        addView(addView);
        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A minus tap is ignored at zero, so the listener never gets onMinusClick(0); the
                // count passed is the value before any change.
                if (shoppingClickListener != null && shoppingCount > 0) {
                    shoppingClickListener.onMinusClick(shoppingCount);
                }
            }
        });
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shoppingClickListener != null) {
                    shoppingClickListener.onAddClick(shoppingCount);
                }
            }
        });
        // Shows the initial zero count, which means only "+" is visible.
        refresh();
    }

    private TextView createButton(Context context, String text, int size) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#FF3B30"));
        button.setLayoutParams(new LayoutParams(size, size));
        return button;
    }

    private void refresh() {
        // Minus and count appear only when the count is above zero, and plus is always made
        // visible and enabled again, which undoes saleNone. Example: a count of 2 shows "-", "2",
        // "+"; a count of 0 shows "+" alone.
        boolean hasCount = shoppingCount > 0;
        minusView.setVisibility(hasCount ? VISIBLE : GONE);
        countView.setVisibility(hasCount ? VISIBLE : GONE);
        addView.setVisibility(VISIBLE);
        addView.setEnabled(true);
        countView.setText(String.valueOf(shoppingCount));
    }

    /**
     * 无货
     */
    public void saleNone() {
        // The count is reset to zero so later minus taps are ignored; the count text stays visible
        // but shows the sold-out label instead of a number.
        shoppingCount = 0;
        minusView.setVisibility(GONE);
        countView.setVisibility(VISIBLE);
        countView.setText("已售罄");
        addView.setVisibility(GONE);
    }

    public void setShoppingCount(int count) {
        shoppingCount = Math.max(0, count);
        refresh();
    }

    public int getShoppingCount() {
        return shoppingCount;
    }

    public void addCount() {
        shoppingCount++;
        refresh();
    }

    public void minusCount() {
        if (shoppingCount > 0) {
            shoppingCount--;
        }
        refresh();
    }

    /**
     * 加购动画飞向的目标（购物车图标）
     */
    public void setAnimTargetView(View view) {
        this.animTargetView = view;
    }

    public View getAnimTargetView() {
        return animTargetView;
    }

    public void setOnShoppingClickListener(ShoppingClickListener listener) {
        this.shoppingClickListener = listener;
    }

    public interface ShoppingClickListener {
        void onAddClick(int count);

        void onMinusClick(int count);
    }
}
