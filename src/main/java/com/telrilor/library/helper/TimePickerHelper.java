/*
 * Builds TimePickerView dialogs with a custom layout. selectDay fixes a range from 1900 to now and
 * delegates to select, which chooses date or time columns and wires the layout's confirm button to
 * report the chosen value and close. The field build keeps only the latest picker.
 */
package com.telrilor.library.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.telrilor.library.R;

import java.util.Calendar;

/***
 * 时间选择器
 * 功能方法：日期选择器，时间选择器
 */
public class TimePickerHelper {

    /**
     * The most recently built picker.
     */
    private TimePickerView build;


    /***
     * 选择天
     *
     * @param context
     * @param selectDate
     * @param title
     * @param onTimeSelectListener
     */
    public TimePickerView selectDay(Context context, Calendar selectDate, String title, TimePickerView.OnTimeSelectListener onTimeSelectListener) {
        Calendar start = Calendar.getInstance();
        //设置起始时间
        start.set(1900, 0, 1);
        Calendar end = Calendar.getInstance();
        return select(context, selectDate, start, end, title, true, onTimeSelectListener);
    }

    /***
     * 选择时间（一般到分钟）
     *
     * @param context
     * @param selectDate           默认选择时间
     * @param startDate            开始时间
     * @param endDate              截至时间
     * @param isDay                是选择天吗？如果是true，表示选择天，否则表示选择时间
     * @param onTimeSelectListener
     */
    public TimePickerView select(Context context, Calendar selectDate, Calendar startDate, Calendar endDate, String title, boolean isDay, TimePickerView.OnTimeSelectListener onTimeSelectListener) {
        TimePickerView.Builder builder = new TimePickerView.Builder(context, onTimeSelectListener);
        builder.setDate(selectDate).setRangDate(startDate, endDate);
        if (isDay) {
            // The six flags follow the label order year, month, day, hour, minute, second. Day
            // mode shows the first three, time mode only hour and minute, and the offsets nudge
            // the visible columns apart.
            builder.setType(new boolean[]{true, true, true, false, false, false}).setTextXOffset(-10, 0, 10, 0, 0, 0);
        } else {
            builder.setType(new boolean[]{false, false, false, true, true, false}).setTextXOffset(0, 0, 0, 10, -10, 0);
        }
        // The one-element array lets the anonymous listeners reach the picker, which exists only
        // after build() returns; confirm clicks come later, so picker[0] is set by then.
        final TimePickerView[] picker = new TimePickerView[1];
        build = picker[0] = builder.setLineSpacingMultiplier(0)
                .isCenterLabel(true)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLayoutRes(R.layout.lib_pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        v.setOnClickListener(null);
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        TextView ivCancel = v.findViewById(R.id.iv_cancel);
                        // The cancel view displays the title; no click handler is set on it here.
                        ivCancel.setText(title);

                        /**
                         * 确定
                         */
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the current selection to the
                                // OnTimeSelectListener given to the builder, and then the dialog
                                // closes.
                                picker[0].returnData();
                                picker[0].dismiss();
                            }
                        });

                    }
                }).build();

        return build;
    }
}
