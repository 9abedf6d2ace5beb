// Stand-in for CalendarView (com.haibin.calendarview, not served by any registry here): a month
// grid drawn in code. Tapping a day selects it and reports it to OnCalendarSelectListener; a
// horizontal swipe shows the next or previous month and selects its first day. Days found in
// setSchemeDate's map (keyed by Calendar.toString()) get their marker. showYearSelectLayout
// shows the twelve months of a year, with arrows to change the year (OnYearChangeListener);
// picking a month goes back to the grid with that month's first day selected.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library, whose month grid pages with a ViewPager and also fills empty cells with the
 * neighbouring months' days, this view draws only the shown month's own days and changes month on
 * a horizontal fling.
 */
public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        /**
         * Never called by this stub, which has no date range; the library calls it when a day
         * outside its range is tapped.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private final Calendar mCurrentDay;
    private Calendar mSelectedDay;
    private int mShownYear;
    private int mShownMonth;
    private Map<String, Calendar> mSchemeDates = new HashMap<>();
    private OnCalendarSelectListener mOnCalendarSelectListener;
    private OnYearChangeListener mOnYearChangeListener;
    private final MonthView mMonthView;
    private final LinearLayout mYearLayout;
    private final TextView mYearText;
    private int mYearLayoutYear;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * The attrs reach only FrameLayout. The library's own XML attributes, such as colours, week
     * start and month view class, are ignored, and the look is fixed in code.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        mCurrentDay = newDay(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        mSelectedDay = mCurrentDay;
        mShownYear = mCurrentDay.getYear();
        mShownMonth = mCurrentDay.getMonth();

        mMonthView = new MonthView(context);
        addView(mMonthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mYearLayout = new LinearLayout(context);
        mYearLayout.setOrientation(LinearLayout.VERTICAL);
        mYearLayout.setBackgroundColor(Color.WHITE);
        mYearLayout.setVisibility(GONE);
        LinearLayout yearBar = new LinearLayout(context);
        yearBar.setGravity(Gravity.CENTER);
        TextView previousYear = cell(context, "<");
        mYearText = cell(context, "");
        TextView nextYear = cell(context, ">");
        previousYear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeYearLayoutYear(mYearLayoutYear - 1);
            }
        });
        nextYear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeYearLayoutYear(mYearLayoutYear + 1);
            }
        });
        yearBar.addView(previousYear, new LinearLayout.LayoutParams(0, dp(44), 1));
        yearBar.addView(mYearText, new LinearLayout.LayoutParams(0, dp(44), 2));
        yearBar.addView(nextYear, new LinearLayout.LayoutParams(0, dp(44), 1));
        mYearLayout.addView(yearBar);
        for (int row = 0; row < 3; row++) {
            LinearLayout monthRow = new LinearLayout(context);
            for (int column = 0; column < 4; column++) {
                final int month = row * 4 + column + 1;
                TextView monthCell = cell(context, month + "月");
                monthCell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mYearLayout.setVisibility(GONE);
                        mMonthView.setVisibility(VISIBLE);
                        showMonth(mYearLayoutYear, month, false);
                    }
                });
                monthRow.addView(monthCell, new LinearLayout.LayoutParams(0, dp(56), 1));
            }
            mYearLayout.addView(monthRow);
        }
        addView(mYearLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView cell(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(16f);
        textView.setText(text);
        return textView;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static Calendar newDay(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** Also reports the day selected now (today at first), not as a click. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mOnCalendarSelectListener = listener;
        if (listener != null && mSelectedDay != null) {
            listener.onCalendarSelect(mSelectedDay, false);
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mOnYearChangeListener = listener;
    }

    public int getCurYear() {
        return mCurrentDay.getYear();
    }

    public int getCurMonth() {
        return mCurrentDay.getMonth();
    }

    public int getCurDay() {
        return mCurrentDay.getDay();
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemeDates = schemeDates == null ? new HashMap<String, Calendar>() : schemeDates;
        mMonthView.invalidate();
    }

    public void scrollToCurrent() {
        mYearLayout.setVisibility(GONE);
        mMonthView.setVisibility(VISIBLE);
        mShownYear = mCurrentDay.getYear();
        mShownMonth = mCurrentDay.getMonth();
        select(mCurrentDay, false);
    }

    /**
     * The library's year view pages through years showing small month grids; here the twelve
     * months are plain text cells and the year changes only with the arrow cells.
     */
    public void showYearSelectLayout(int year) {
        mYearLayoutYear = year;
        mYearText.setText(String.valueOf(year));
        mMonthView.setVisibility(INVISIBLE);
        mYearLayout.setVisibility(VISIBLE);
    }

    private void changeYearLayoutYear(int year) {
        mYearLayoutYear = year;
        mYearText.setText(String.valueOf(year));
        if (mOnYearChangeListener != null) {
            mOnYearChangeListener.onYearChange(year);
        }
    }

    private void showMonth(int year, int month, boolean isClick) {
        if (year != mShownYear && mOnYearChangeListener != null) {
            mOnYearChangeListener.onYearChange(year);
        }
        mShownYear = year;
        mShownMonth = month;
        select(newDay(year, month, 1), isClick);
    }

    private void select(Calendar day, boolean isClick) {
        mSelectedDay = day;
        mMonthView.invalidate();
        if (mOnCalendarSelectListener != null) {
            mOnCalendarSelectListener.onCalendarSelect(day, isClick);
        }
    }

    /** The grid of the shown month: a row of weekday names, then six weeks from Sunday. */
    private class MonthView extends View {

        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector mGestureDetector;

        MonthView(Context context) {
            super(context);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    Calendar day = dayAt(e.getX(), e.getY());
                    if (day != null) {
                        select(day, true);
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                        return false;
                    }
                    int month = mShownMonth + (velocityX < 0 ? 1 : -1);
                    int year = mShownYear;
                    if (month > 12) {
                        month = 1;
                        year++;
                    } else if (month < 1) {
                        month = 12;
                        year--;
                    }
                    showMonth(year, month, false);
                    return true;
                }
            });
        }

        private int headerHeight() {
            return dp(30);
        }

        private int rowHeight() {
            return dp(52);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerHeight() + rowHeight() * 6);
        }

        private int firstColumn() {
            java.util.Calendar first = new java.util.GregorianCalendar(mShownYear, mShownMonth - 1, 1);
            return first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        }

        private int daysInMonth() {
            return new java.util.GregorianCalendar(mShownYear, mShownMonth - 1, 1)
                    .getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        }

        private Calendar dayAt(float x, float y) {
            if (y < headerHeight() || getWidth() == 0) {
                return null;
            }
            int column = (int) (x / (getWidth() / 7f));
            int row = (int) ((y - headerHeight()) / rowHeight());
            int day = row * 7 + column - firstColumn() + 1;
            // A tap on an empty cell before or after the month gives null and is ignored, where
            // the library's neighbouring-month cells can be tapped to move to that month.
            if (column > 6 || day < 1 || day > daysInMonth()) {
                return null;
            }
            return newDay(mShownYear, mShownMonth, day);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            mTextPaint.setTextSize(dp(13));
            mTextPaint.setColor(Color.parseColor("#999999"));
            for (int i = 0; i < 7; i++) {
                canvas.drawText(WEEK_NAMES[i], cellWidth * i + cellWidth / 2, headerHeight() * 0.7f, mTextPaint);
            }
            int firstColumn = firstColumn();
            int days = daysInMonth();
            for (int day = 1; day <= days; day++) {
                int index = firstColumn + day - 1;
                float centerX = cellWidth * (index % 7) + cellWidth / 2;
                float top = headerHeight() + rowHeight() * (index / 7);
                Calendar calendar = newDay(mShownYear, mShownMonth, day);
                if (calendar.isSameDay(mSelectedDay)) {
                    mShapePaint.setColor(Color.parseColor("#D6E8FF"));
                    canvas.drawCircle(centerX, top + rowHeight() / 2f, rowHeight() * 0.45f, mShapePaint);
                }
                Calendar scheme = mSchemeDates.get(calendar.toString());
                if (scheme != null) {
                    mShapePaint.setColor(scheme.getSchemeColor());
                    float radius = dp(7);
                    float markX = centerX + cellWidth * 0.28f;
                    canvas.drawCircle(markX, top + radius + dp(2), radius, mShapePaint);
                    if (scheme.getScheme() != null) {
                        mTextPaint.setTextSize(dp(9));
                        mTextPaint.setColor(Color.WHITE);
                        canvas.drawText(scheme.getScheme(), markX, top + radius + dp(5), mTextPaint);
                    }
                }
                mTextPaint.setTextSize(dp(16));
                mTextPaint.setColor(calendar.isSameDay(mCurrentDay) ? Color.parseColor("#FE5371") : Color.parseColor("#333333"));
                canvas.drawText(String.valueOf(day), centerX, top + rowHeight() * 0.5f, mTextPaint);
                mTextPaint.setTextSize(dp(10));
                mTextPaint.setColor(Color.parseColor("#999999"));
                canvas.drawText(calendar.getLunar(), centerX, top + rowHeight() * 0.8f, mTextPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }
    }
}
