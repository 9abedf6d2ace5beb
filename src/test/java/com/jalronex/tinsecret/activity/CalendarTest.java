/*
 * Calls CalendarEventActivity.onCalendarSelect directly with dates, then waits for the server's
 * answer to switch between the promotion list and the no-activity text. The first test expects
 * three rows on one day and none on the next, and opens the second row's product in
 * PubWebViewActivity. The second test switches the type tab first and checks that a day without
 * promotions hides the list shown for the previous day.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.haibin.calendarview.Calendar;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The promotion calendar: picking a day lists that day's promotions; a row opens the product. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Only year, month and day are set; every other Calendar field keeps its default.
     */
    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(dayOfMonth);
        return calendar;
    }

    @Test
    public void pickedDayListsItsPromotionsAndARowOpensTheProduct() {
        CalendarEventActivity screen = Robolectric.buildActivity(CalendarEventActivity.class).setup().get();
        View none = screen.findViewById(R.id.no_activity_text);
        RecyclerView rows = screen.findViewById(R.id.recyclerView);

        screen.onCalendarSelect(day(2026, 12, 18), true);
        // Until the answer arrives, the adapter may be null or hold an older list, so visibility,
        // adapter and count are checked together.
        TestAccount.waitUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null
                && rows.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, none.getVisibility());

        // RecyclerView creates rows only during layout. It is laid out 4000 pixels tall so the
        // rows exist; otherwise findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llRoot).performClick();
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(PubWebViewActivity.class.getName(), product.getComponent().getClassName());
        // The product link is the SKU detail URL with the productId of the second row appended.
        assertEquals(UrlUtils.getSkuDetail() + "&productId=300101", product.getStringExtra("params"));

        screen.onCalendarSelect(day(2026, 12, 19), true);
        TestAccount.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void typeTabDropsThePreviousDaysPromotions() {
        CalendarEventActivity screen = Robolectric.buildActivity(CalendarEventActivity.class).setup().get();
        View none = screen.findViewById(R.id.no_activity_text);
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        ((RadioGroup) screen.findViewById(R.id.tab_group)).check(R.id.tab_new);

        screen.onCalendarSelect(day(2026, 12, 18), true);
        TestAccount.waitUntil(() -> rows.getVisibility() == View.VISIBLE);
        // The wait ends only once the no-activity text shows, so the rows from the previous day
        // must have been cleared.
        screen.onCalendarSelect(day(2026, 12, 19), true);
        TestAccount.waitUntil(() -> none.getVisibility() == View.VISIBLE);
    }
}
