/*
 * Reacts only to seek bar changes made by the user. It writes a seconds value into a label and
 * passes the raw progress to a callback. Programmatic changes and the start and stop of touch
 * tracking are ignored.
 */
package com.priberio.sdk.util;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priberio.sdk.R;
import com.priberio.sdk.callback.IntegerCallback;

class ViewUtilsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    TextView textView;
    Context context;
    IntegerCallback callback;

    public ViewUtilsSeekBarListener(TextView textView, Context context, IntegerCallback callback) {
        this.textView = textView;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress maps to progress * 0.1 + 1 seconds: 0 shows "1.0" and 15 shows "2.5" in the
            // format string's placeholder. The callback still receives the raw 15.
            textView.setText(String.format(context.getString(R.string.string_how_much_second), "" + ((float) ((float) progress * 0.1) + 1.0F)));
            callback.onResult(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
