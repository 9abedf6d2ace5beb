/*
 * Builds a date picker and a 24-hour time picker in code: a white panel pinned to the bottom of a
 * frame, with a cancel and confirm bar above whichever pickers the type flags ask for. Changes on
 * either picker go to the change listener; confirm reports the picked time with the view passed to
 * show, then closes. The frame is shown only inside a dialog, created when isDialog is set;
 * otherwise show just records the view.
 */
package com.jalronex.tinsecret.chat.pickView.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.pickView.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * Date/time wheel in a dialog (or over the page). show(view) opens it; the confirmed time is
 * reported with the view it was opened for.
 */
public class TimePickerView {

    /**
     * Kept by reference, so listener changes made on the builder later are seen when events fire.
     */
    private final TimePickerBuilder.PickerOptions options;
    private final Context context;
    private final LinearLayout contentContainer;
    private final FrameLayout rootView;
    private Dialog dialog;
    /**
     * Set by show and returned with the time on confirm; null until show is called.
     */
    private View clickView;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public TimePickerView(TimePickerBuilder.PickerOptions options) {
        this.options = options;
        this.context = options.context;
        rootView = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Weight 1 lets cancel take the free width, pushing confirm to the right end.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView confirm = new TextView(context);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, and the time is taken from the pickers
                // before dismiss closes the dialog.
                if (TimePickerView.this.options.timeSelectListener != null) {
                    TimePickerView.this.options.timeSelectListener.onTimeSelect(getTime(), clickView);
                }
                dismiss();
            }
        });
        bar.addView(confirm);
        contentContainer.addView(bar);

        // Both pickers are created whatever the flags say, so getTime can always read them; only
        // the flagged ones are added. Indexes 0 to 4 are read, and the seconds flag is not used.
        boolean[] type = options.type;
        datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        if (type[0] || type[1] || type[2]) {
            contentContainer.addView(datePicker);
        }
        if (type[3] || type[4]) {
            contentContainer.addView(timePicker);
        }
        Calendar now = Calendar.getInstance();
        // Starts at today's date; the listener set here forwards each date change.
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        notifyChange();
                    }
                });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                notifyChange();
            }
        });

        if (options.isDialog) {
            dialog = new Dialog(context);
            dialog.setContentView(rootView);
            // Back closes the dialog without reporting a time.
            dialog.setCancelable(true);
        }
    }

    private void notifyChange() {
        if (options.timeSelectChangeListener != null) {
            options.timeSelectChangeListener.onTimeSelectChanged(getTime());
        }
    }

    /**
     * Combines the date picker's day with the time picker's hour and minute. Seconds and
     * milliseconds are zeroed, so two reads of the same pick give equal dates. DatePicker months
     * count from 0 as Calendar's do, so no shift is needed.
     */
    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public void show(View v) {
        this.clickView = v;
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Does nothing without a dialog or when it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        // Exposes the panel that holds the bar and pickers.
        return contentContainer;
    }
}
