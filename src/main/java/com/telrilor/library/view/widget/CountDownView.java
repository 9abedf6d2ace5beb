/*
 * A LinearLayout that shows a countdown in day, hour, minute and second text views and lowers it
 * by one second per handler tick. The displayed digits are the only countdown state: setTime
 * writes zero-padded values, and each tick parses them back, subtracts a second and borrows
 * upward. start posts message 0, which schedules message 1 a second later; each message 1 runs
 * countDown and posts the next tick while isRunning stays true. Reaching all zeros calls stop and
 * then the TimeOverListener, and detaching from the window stops ticking unless setContext holds a
 * still-reachable object.
 */
package com.telrilor.library.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilor.library.R;

import java.lang.ref.WeakReference;

/**
 * 倒计时
 */

public class CountDownView extends LinearLayout {

    /**
     * Null until setContext is called; once set, a cleared referent stops the tick, and a live one
     * keeps the countdown running after detach.
     */
    private WeakReference<Object> flag;

    /**
     * MyHandler relies on the implicit no-argument Handler constructor, so ticks run on the looper
     * of the thread that builds the view.
     */
    private final Handler mHandler = new MyHandler(this);
    private final TextView tv_title;
    private TextView mTvDay, mTvHour, mTvMin, mTvSec;
    private TextView mTvDayTag, mTvHourTag, mTvMinTag, mTvSecTag;
    private int mRestTime = 1;
    /**
     * Set by start and cleared by stop; the handler posts the next tick only while it is true.
     */
    private boolean isRunning = false;

    private TimeOverListener timeOverListener;

    public void start() {
        isRunning = true;
        // Clearing pending messages first keeps a repeated start from running two tick chains at
        // once.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(0);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void stop() {
        isRunning = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With no setContext object, or once its referent is gone, detaching stops the countdown;
        // a reachable one lets it keep going.
        if (flag == null || flag.get() == null) {
            stop();
        }
    }

    public void setContext(Object context) {
        flag = new WeakReference<>(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.lib_detail_countdown, this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        mTvDay = (TextView) view.findViewById(R.id.tv_day);
        mTvHour = (TextView) view.findViewById(R.id.tv_hour);
        mTvMin = (TextView) view.findViewById(R.id.tv_min);
        mTvSec = (TextView) view.findViewById(R.id.tv_sec);
        mTvDayTag = (TextView) view.findViewById(R.id.tv_day_tag);
        mTvHourTag = (TextView) view.findViewById(R.id.tv_hour_tag);
        mTvMinTag = (TextView) view.findViewById(R.id.tv_min_tag);
        mTvSecTag = (TextView) view.findViewById(R.id.tv_sec_tag);
    }

    public interface TimeOverListener {
        void onTimeOver();
    }

    public void setTime(long hour, long min, long second) {
        // Out-of-range or negative values leave the display unchanged. Hours may exceed 23, and
        // the surplus becomes days.
        if (min >= 60 || second >= 60 || hour < 0 || min < 0 || second < 0) {
            return;
        }
        //天
        long day = hour / 24;
        // Days below 10 get a leading zero; larger counts print as they are, such as 123.
        if (day <= 0) {
            mTvDay.setText("00");
        } else if (day < 10) {
            mTvDay.setText("0" + day);
        } else {
            mTvDay.setText("" + day);
        }
        //时
        hour = hour % 24;
        if (hour < 10) {
            mTvHour.setText("0" + hour);
        } else {
            mTvHour.setText("" + hour);
        }
        //分
        if (min < 10) {
            mTvMin.setText("0" + min);
        } else {
            mTvMin.setText("" + min);
        }
        //秒
        if (second < 10) {
            mTvSec.setText("0" + second);
        } else {
            mTvSec.setText("" + second);
        }
    }

    public void setTime(long time) {
        // A null title leaves the current title text in place.
        setTime(null, time);
    }

    public void setTime(String title, long time) {
        long hour = 0;
        long minute = 0;
        long second = 0;
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        // Under one day (86,400,000 ms), the day field is hidden and seconds are shown. From one
        // day up, days show and seconds are hidden, although countDown still decrements them.
        if (time < (1000 * 60 * 60 * 24)) {
            mTvDay.setVisibility(GONE);
            mTvDayTag.setVisibility(GONE);
            mTvSec.setVisibility(VISIBLE);
            mTvSecTag.setVisibility(VISIBLE);
        } else {
            mTvDay.setVisibility(VISIBLE);
            mTvDayTag.setVisibility(VISIBLE);
            mTvSec.setVisibility(GONE);
            mTvSecTag.setVisibility(GONE);
        }

        // Example: 90,061,000 ms gives 90,061 s, so second 1 and minute 1501, then hour 25 and
        // minute 1; setTime(25, 1, 1) shows day 01 and 01:01:01. Negative input gives negative
        // seconds, which setTime rejects.
        time = time / 1000;
        second = time;
        if (time >= 60) {
            second = time % 60;
            minute = time / 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        setTime(hour, minute, second);
    }

    public void setEndText(boolean isAll, String title) {
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        // When isAll is true, every digit and tag view is hidden and only the title stays; when it
        // is false, all eight are shown again.
        mTvDay.setVisibility(isAll ? GONE : VISIBLE);
        mTvDayTag.setVisibility(isAll ? GONE : VISIBLE);
        mTvHour.setVisibility(isAll ? GONE : VISIBLE);
        mTvHourTag.setVisibility(isAll ? GONE : VISIBLE);
        mTvMin.setVisibility(isAll ? GONE : VISIBLE);
        mTvMinTag.setVisibility(isAll ? GONE : VISIBLE);
        mTvSec.setVisibility(isAll ? GONE : VISIBLE);
        mTvSecTag.setVisibility(isAll ? GONE : VISIBLE);
    }

    // 秒减一，逐级借位，全部归零时结束倒计时
    private void countDown() {
            // A field returns true only when it wraps below zero, so the borrow climbs one level
            // at a time; for example, 01:00:00 becomes 00:59:59 as seconds and minutes wrap and
            // hours drop to 00.
            if (isCarry4SMH(mTvSec)) {
                if (isCarry4SMH(mTvMin)) {
                    if (isCarry4SMH(mTvHour)) {
                        // Days wrap only when every field was already zero, so the fields just set
                        // to 59 are reset to 00 before stop and the listener call.
                        if (isCarry4Day(mTvDay)) {
                            mTvHour.setText("00");
                            mTvMin.setText("00");
                            mTvSec.setText("00");
                            stop();
                            if (timeOverListener != null){
                                timeOverListener.onTimeOver();
                            }
                        } else {
                            // With days left, hours restart at 23, replacing the 59 that
                            // isCarry4SMH wrote.
                            mTvHour.setText("23");
                        }
                    }
                }
            }
    }

    /**
     * Parses the view's text and writes the value one lower, with a leading zero below 10, then
     * returns false; at zero it writes 59 and returns true to signal a borrow.
     */
    private boolean isCarry4SMH(TextView tv) {
        int mSMH = Integer.valueOf(tv.getText().toString());
        mSMH -= 1;
        if (mSMH < 0) {
            if (mTvSec == tv) {
                mRestTime = 0;
            }
            if (!tv.getText().equals(String.valueOf(59))) {
                tv.setText(59 + "");
            }
            return true;
        } else if (!tv.getText().equals(String.valueOf(mSMH))) {
            if (mSMH < 10) {
                tv.setText("0" + mSMH);
            } else {
                tv.setText(mSMH + "");
            }
            return false;
        }
        return false;
    }

    /**
     * Uses the same decrement as isCarry4SMH but floors at 00 instead of wrapping, and returns
     * true only when the day count was already zero.
     */
    private boolean isCarry4Day(TextView tv) {
        int day = Integer.valueOf(tv.getText().toString());
        day -= 1;
        if (day < 0) {
            if (!tv.getText().equals(String.valueOf(0))) {
                tv.setText("00");
            }
            return true;
        } else if (!tv.getText().equals(String.valueOf(day))) {
            if (day < 10) {
                tv.setText("0" + day);
            } else {
                tv.setText(day + "");
            }
            return false;
        }
        return false;
    }


    /**
     * As an inner class, it keeps a weak reference to the view and also reads flag and calls stop
     * on the enclosing view directly.
     */
    private class MyHandler extends Handler {
        WeakReference<CountDownView> timerView;

        MyHandler(CountDownView activity) {
            timerView = new WeakReference<CountDownView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 only delays the first decrement by one second after start.
                    this.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    // The tick stops once an object passed to setContext is no longer reachable,
                    // and once the countdown has stopped (at zero or by stop()).
                    if (flag != null && flag.get() == null) {
                        stop();
                        break;
                    }
                    CountDownView view = timerView.get();
                    if (view != null) {
                        view.countDown();
                    }
                    // countDown may have called stop, which clears isRunning, so no tick is posted
                    // after the countdown reaches zero.
                    if (view != null && view.isRunning) {
                        this.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setTimeOverListener(TimeOverListener timeOverListener) {
        this.timeOverListener = timeOverListener;
    }

    /**
     * The title keeps its own color.
     */
    public void setTextColor(int color) {
        mTvDay.setTextColor(color);
        mTvDayTag.setTextColor(color);
        mTvHour.setTextColor(color);
        mTvMin.setTextColor(color);
        mTvSec.setTextColor(color);
        mTvHourTag.setTextColor(color);
        mTvMinTag.setTextColor(color);
        mTvSecTag.setTextColor(color);
    }
}
