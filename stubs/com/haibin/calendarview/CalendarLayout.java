// Stand-in for CalendarView (com.haibin.calendarview, not served by any registry here): the
// vertical layout holding the CalendarView above its content. The month is always shown in full
// here (there is no collapse to one week), so isExpand() stays true.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        return true;
    }
}
