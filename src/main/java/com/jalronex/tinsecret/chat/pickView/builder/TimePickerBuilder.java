/*
 * Collects TimePickerView settings in one PickerOptions object through chained setters that each
 * return the builder, and build hands that same object to a new view. The view keeps the
 * reference, so listeners changed after build are still the ones it calls on later events.
 */
package com.jalronex.tinsecret.chat.pickView.builder;

import android.content.Context;

import com.jalronex.tinsecret.chat.pickView.listener.OnTimeSelectChangeListener;
import com.jalronex.tinsecret.chat.pickView.listener.OnTimeSelectListener;
import com.jalronex.tinsecret.chat.pickView.view.TimePickerView;

/**
 * Builds a TimePickerView.
 */
public class TimePickerBuilder {

    /**
     * Settings handed to the view.
     */
    public static class PickerOptions {
        public Context context;
        public OnTimeSelectListener timeSelectListener;
        public OnTimeSelectChangeListener timeSelectChangeListener;
        /** year, month, day, hour, minute, second */
        public boolean[] type = new boolean[]{true, true, true, false, false, false};
        /**
         * False by default, in which case the view builds no dialog.
         */
        public boolean isDialog;
    }

    private final PickerOptions options = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options.context = context;
        options.timeSelectListener = listener;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        options.timeSelectChangeListener = listener;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        // The array is stored, not copied; the view reads indexes 0 to 4, so it needs at least
        // five entries.
        options.type = type;
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        options.isDialog = isDialog;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }
}
