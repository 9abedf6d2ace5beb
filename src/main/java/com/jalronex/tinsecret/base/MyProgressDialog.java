/*
 * Builds its whole view in code: a centred vertical LinearLayout with a spinner, plus a white text
 * line only when a message is given. Back and outside taps can't close it, so the owner must call
 * dismiss.
 */
package com.jalronex.tinsecret.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small modal progress dialog: a spinner and an optional message.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        this(context, null);
    }

    public MyProgressDialog(Context context, String msg) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp in pixels: density 3.0 gives 48 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        // TextUtils.isEmpty treats null and "" alike, so the one-argument constructor shows only
        // the spinner.
        if (!TextUtils.isEmpty(msg)) {
            TextView textView = new TextView(context);
            textView.setText(msg);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            layout.addView(textView);
        }
        setContentView(layout);
        // getWindow can return null; the background is set only when a window exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        }
    }
}
