/*
 * Turns a message timestamp into a display string measured against the current date in the
 * device's default time zone: the time only for today, the word for yesterday plus the time, a
 * weekday name plus the time for two to six days back in the same week, and otherwise a date with
 * the time. dayNames is filled from string resources when the class loads.
 */
package com.jalronex.tinsecret.chat.utils;

import android.util.Log;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.utils.DateUtils;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.util.Calendar;

public class TimeUtils {
    public static final String TAG = TimeUtils.class.getName() + "TAG";

    /*
     * 消息时间显示格式化： 消息发送时间（如果是今天，仅显示“hh:mm”；如果超过今天，
     * 且是昨天，则显示“昨天”加空格“hh:mm” ；如果超过昨天但是在今年，则显示“M月d日 hh:mm”；如果超过今年，则显示“yyyy年M月d日
     * hh:mm”；
     */
    static String[] dayNames = new String[]{
            UIUtils.getString(R.string.str_time_sunday),
            UIUtils.getString(R.string.str_time_monday),
            UIUtils.getString(R.string.str_time_tuesday),
            UIUtils.getString(R.string.str_time_wednesday),
            UIUtils.getString(R.string.str_time_thursday),
            UIUtils.getString(R.string.str_time_friday),
            UIUtils.getString(R.string.str_time_saturday)};

    public static String getMsgFormatTime(long timesamp) {
        String result = "";
        // A timestamp of 0 returns the empty string; any exception below is logged and also
        // returns the empty string.
        if (timesamp == 0) {
            return result;
        }
        try {
            Calendar today = Calendar.getInstance();
            Calendar otherDay = Calendar.getInstance();
            otherDay.setTimeInMillis(timesamp);

            // difference in days, only used when year and month are the same
            int temp = today.get(Calendar.DAY_OF_MONTH) - otherDay.get(Calendar.DAY_OF_MONTH);

            // True whenever the calendar years match, whatever the month or day.
            boolean isthisday = today.get(Calendar.YEAR) == (otherDay.get(Calendar.YEAR));

            if (isthisday) {

                if (today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)) {

                    if (temp == 0) {

                        result = DateUtils.getHourAndMin(timesamp);

                    } else if (temp == 1) {

                        result = UIUtils.getString(R.string.str_time_yesterday) + " " + DateUtils.getHourAndMin(timesamp);

                    } else if ((temp >= 2 && temp <= 6)) {

                        // WEEK_OF_MONTH follows the default locale's first day of the week. With
                        // Sunday first, a message from Monday the 13th seen on Wednesday the 15th
                        // gives temp 2 in the same week and shows the Monday name.
                        if (otherDay.get(Calendar.WEEK_OF_MONTH) == today.get(Calendar.WEEK_OF_MONTH)) {

                            // Calendar.SUNDAY is 1, so a Sunday takes the date form, and other
                            // days index dayNames with DAY_OF_WEEK minus 1.
                            if (otherDay.get(Calendar.DAY_OF_WEEK) != 1) {
                                result = dayNames[otherDay.get(Calendar.DAY_OF_WEEK) - 1] + DateUtils.getHourAndMin(timesamp);
                            } else {
                                result = DateUtils.getTime(timesamp, "M月d日 HH:mm");
                            }

                        } else {
                            result = DateUtils.getTime(timesamp, "M月d日 HH:mm");
                        }


                    } else {
                        result = DateUtils.getTime(timesamp, "M月d日 HH:mm");
                    }

                } else {
                    result = DateUtils.getTime(timesamp, "M月d日 HH:mm");
                }

            } else {
                // Only years other than the current one include the year in the result.
                result = DateUtils.getYearTime(timesamp, "yyyy年M月d日 HH:mm");
            }

        } catch (Exception e) {
            Log.e(TAG, "getMsgFormatTime: ", e);
        }
        return result;
    }

}
