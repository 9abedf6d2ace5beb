/*
 * Robolectric test of NoticeActivity and NoticeListActivity over the notification table of
 * notice.db. Rows are written straight through NoticeHelper, two for uid 42 and one for another
 * user. The test then checks the summary, the list and the opened notice. Finally it queries the
 * table again to see that opening one notice changed its unread count.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.chat.sql.NoticeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The local notice centre over notice.db: summary per category, the list, reading a notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @Test
    public void unreadSystemNoticeIsSummarisedListedAndMarkedReadWhenOpened() {
        // The screens filter by this uid, so the row for user 7 must not appear in the count or
        // the list.
        TestAccount.prefs().edit().putString("uid", "42").commit();
        SQLiteDatabase db = NoticeHelper.getInstance().getWritableDatabase();
        insert(db, "42", "1", "old", "first body", "3");
        insert(db, "42", "2", "Price drop", "Tea set now 99", "3");
        // The rows leave unread to the table default; the summary's count of 2 shows that both
        // rows for 42 start unread.
        insert(db, "7", "3", "someone else's", "not mine", "3");

        NoticeActivity centre = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals("Price drop", ((TextView) centre.findViewById(R.id.title_system)).getText().toString());
        assertEquals("2", ((TextView) centre.findViewById(R.id.unread_system)).getText().toString());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.unread_system_layout).getVisibility());
        // Every row uses notification_category 1, which is shown under system, so the distribution
        // badge stays hidden.
        assertEquals(View.GONE, centre.findViewById(R.id.unread_distribution_layout).getVisibility());

        centre.findViewById(R.id.notice_system).performClick();
        Intent list = shadowOf(centre).getNextStartedActivity();
        assertEquals(NoticeListActivity.class.getName(), list.getComponent().getClassName());

        NoticeListActivity listScreen = Robolectric.buildActivity(NoticeListActivity.class, list).setup().get();
        ListView rows = listScreen.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 0 is the Price drop row, the same one the summary shows.
        rows.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Intent text = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(NoticeTextActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("Price drop", text.getStringExtra("title"));
        assertEquals("Tea set now 99", text.getStringExtra("body"));

        Cursor unread = db.rawQuery("select sum(unread) from notification where user_id = '42'", null);
        unread.moveToFirst();
        // Opening one of two unread notices leaves the sum at 1.
        assertEquals(1, unread.getInt(0));
        unread.close();
    }

    private static void insert(SQLiteDatabase db, String uid, String syncKey, String title, String body, String attachType) {
        ContentValues row = new ContentValues();
        row.put("user_id", uid);
        row.put("sync_key", syncKey);
        row.put("notification_category", 1);
        row.put("title", title);
        row.put("body", body);
        row.put("attach_type", attachType);
        // All rows share one timestamp, so the order checked above does not come from
        // created_datetime.
        row.put("created_datetime", "2026-12-17 10:00");
        db.insert("notification", null, row);
    }
}
