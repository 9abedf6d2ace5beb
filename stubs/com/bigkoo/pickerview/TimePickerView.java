// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview, not served by any registry here):
// a dialog with one NumberPicker wheel per shown field (year, month, day, hour, minute, second;
// setType picks them), kept inside the range given by setRangDate. The layout from setLayoutRes
// sits above the wheels (or holds them, if it has a ViewGroup with id "timepicker") and is
// handed to the CustomListener. returnData gives the wheels' date to the OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder mBuilder;
    private final Dialog mDialog;
    private final NumberPicker[] mWheels = new NumberPicker[FIELDS.length];
    private final Calendar mValue = Calendar.getInstance();
    private View mClickView;

    private TimePickerView(Builder builder) {
        mBuilder = builder;
        Context context = builder.mContext;
        if (builder.mDate != null) {
            mValue.setTimeInMillis(builder.mDate.getTimeInMillis());
        }
        clampToRange();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        ViewGroup wheelParent = root;
        View customView = null;
        if (builder.mLayoutRes != 0) {
            customView = LayoutInflater.from(context).inflate(builder.mLayoutRes, root, false);
            root.addView(customView);
            int holderId = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
            View holder = holderId == 0 ? null : customView.findViewById(holderId);
            if (holder instanceof ViewGroup) {
                wheelParent = (ViewGroup) holder;
            }
        }
        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < FIELDS.length; i++) {
            if (!builder.mType[i]) {
                continue;
            }
            final NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setTranslationX(builder.mTextXOffset[i] * density);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    readWheels();
                    clampToRange();
                    updateWheels();
                }
            });
            mWheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (builder.mLabels[i] != null) {
                TextView label = new TextView(context);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                label.setText(builder.mLabels[i]);
                wheelRow.addView(label);
            }
        }
        wheelParent.addView(wheelRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateWheels();
        if (customView != null && builder.mCustomListener != null) {
            builder.mCustomListener.customLayout(customView);
        }

        // The picker shows in a Dialog anchored to the bottom of the screen; the library by
        // default adds its view over the activity's decor view and uses a dialog only when asked
        // to.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Only the year wheel follows setRangDate here; the month, hour, minute and second wheels
     * always span their full range, even in the first or last year of the range, and clampToRange
     * snaps a pick outside the range back to its nearest end after each change, whereas the
     * library shortens those wheels to the range.
     */
    private int minOf(int index) {
        switch (FIELDS[index]) {
            case Calendar.YEAR:
                return mBuilder.mStartDate != null ? mBuilder.mStartDate.get(Calendar.YEAR) : 1900;
            case Calendar.DAY_OF_MONTH:
                return 1;
            default:
                return 0;
        }
    }

    private int maxOf(int index) {
        switch (FIELDS[index]) {
            case Calendar.YEAR:
                return mBuilder.mEndDate != null ? mBuilder.mEndDate.get(Calendar.YEAR) : 2100;
            case Calendar.MONTH:
                return 11;
            case Calendar.DAY_OF_MONTH:
                return mValue.getActualMaximum(Calendar.DAY_OF_MONTH);
            case Calendar.HOUR_OF_DAY:
                return 23;
            default:
                return 59;
        }
    }

    private void updateWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = mWheels[i];
            if (wheel == null) {
                continue;
            }
            wheel.setMinValue(minOf(i));
            wheel.setMaxValue(maxOf(i));
            int value = mValue.get(FIELDS[i]);
            // The month wheel shows 1 to 12 for Calendar's 0 to 11.
            if (FIELDS[i] == Calendar.MONTH) {
                String[] names = new String[12];
                for (int month = 0; month < 12; month++) {
                    names[month] = String.valueOf(month + 1);
                }
                wheel.setDisplayedValues(names);
            }
            wheel.setValue(value);
        }
    }

    private void readWheels() {
        int dayWheel = 2;
        for (int i = 0; i < FIELDS.length; i++) {
            if (mWheels[i] == null || i == dayWheel) {
                continue;
            }
            if (FIELDS[i] == Calendar.YEAR || FIELDS[i] == Calendar.MONTH) {
                // Changing the month first keeps a day like the 31st from rolling into the next.
                mValue.set(Calendar.DAY_OF_MONTH, 1);
            }
            mValue.set(FIELDS[i], mWheels[i].getValue());
        }
        if (mWheels[dayWheel] != null) {
            mValue.set(Calendar.DAY_OF_MONTH, Math.min(mWheels[dayWheel].getValue(), mValue.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
    }

    private void clampToRange() {
        if (mBuilder.mStartDate != null && mValue.before(mBuilder.mStartDate)) {
            mValue.setTimeInMillis(mBuilder.mStartDate.getTimeInMillis());
        }
        if (mBuilder.mEndDate != null && mValue.after(mBuilder.mEndDate)) {
            mValue.setTimeInMillis(mBuilder.mEndDate.getTimeInMillis());
        }
    }

    public void show() {
        show(null);
    }

    /** The view given here comes back in onTimeSelect. */
    public void show(View clickView) {
        mClickView = clickView;
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void returnData() {
        readWheels();
        clampToRange();
        if (mBuilder.mTimeSelectListener != null) {
            mBuilder.mTimeSelectListener.onTimeSelect(mValue.getTime(), mClickView);
        }
    }

    public static class Builder {

        private final Context mContext;
        private final OnTimeSelectListener mTimeSelectListener;
        private Calendar mDate;
        private Calendar mStartDate;
        private Calendar mEndDate;
        private boolean[] mType = {true, true, true, false, false, false};
        private int[] mTextXOffset = new int[6];
        private String[] mLabels = new String[6];
        private int mLayoutRes;
        private CustomListener mCustomListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            mContext = context;
            mTimeSelectListener = listener;
        }

        public Builder setDate(Calendar date) {
            mDate = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            mStartDate = startDate;
            mEndDate = endDate;
            return this;
        }

        /** Which of year, month, day, hour, minute, second get a wheel. */
        public Builder setType(boolean[] type) {
            mType = type;
            return this;
        }

        /** Sideways shift of each wheel, in dp, in the order of setType. */
        public Builder setTextXOffset(int xOffsetYear, int xOffsetMonth, int xOffsetDay,
                                      int xOffsetHours, int xOffsetMinutes, int xOffsetSeconds) {
            mTextXOffset = new int[]{xOffsetYear, xOffsetMonth, xOffsetDay, xOffsetHours, xOffsetMinutes, xOffsetSeconds};
            return this;
        }

        /** NumberPicker keeps its own row spacing, so this changes nothing here. */
        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            return this;
        }

        /** Each label is shown once, beside its wheel, whatever the value. */
        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public Builder setLabel(String labelYear, String labelMonth, String labelDay,
                                String labelHours, String labelMinutes, String labelSeconds) {
            mLabels = new String[]{labelYear, labelMonth, labelDay, labelHours, labelMinutes, labelSeconds};
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            mLayoutRes = layoutRes;
            mCustomListener = customListener;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
