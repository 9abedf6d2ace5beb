/*
 * Reads and updates the notification table through the NoticeHelper singleton. Every query is
 * filtered by the uid stored in StoreHelper prefs. Results come back as lists of string maps,
 * which callers read by key. getNoticeCategory builds one summary per category.
 * getNoticeCategoryList returns the full rows of one category. updateNotificationRead clears the
 * unread flag of a single row.
 */
package com.jalronex.tinsecret.notice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.chat.sql.NoticeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the notice centre from notice.db (table notification) for the signed-in user: the
 * summary of the four categories, one category's notices, and marking a notice read.
 */
public class NoticeManager {

    private final Context context;

    public NoticeManager(Context context) {
        this.context = context;
    }

    /**
     * A missing uid becomes "" because rawQuery cannot bind a null argument. The queries then
     * match only rows whose user_id is empty.
     */
    private String uid() {
        String uid = new StoreHelper(context).getString("uid");
        return uid == null ? "" : uid;
    }

    /**
     * One entry per category 1..4: category and the category's unread total, plus title, body
     * and datetime of its newest notice when it has one.
     */
    public List<Map<String, String>> getNoticeCategory() {
        List<Map<String, String>> list = new ArrayList<>();
        SQLiteDatabase db = NoticeHelper.getInstance().getReadableDatabase();
        String uid = uid();
        // The loop runs for i = 1 to 4, so the list always has exactly four maps, even for
        // categories with no rows.
        for (int i = 1; i < 5; i++) {
            Map<String, String> map = new HashMap<>();
            // The row with the largest sync_key counts as the newest. When a category has no rows,
            // its map gets no title, body or datetime keys.
            Cursor cursor = db.rawQuery("select title, body, created_datetime from notification where notification_category = ? and user_id = ? order by sync_key desc limit 1",
                    new String[]{String.valueOf(i), uid});
            try {
                if (cursor.moveToNext()) {
                    map.put("title", cursor.getString(cursor.getColumnIndex("title")));
                    map.put("body", cursor.getString(cursor.getColumnIndex("body")));
                    map.put("datetime", cursor.getString(cursor.getColumnIndex("created_datetime")));
                }
            } finally {
                cursor.close();
            }
            // sum() over no rows gives one NULL row, which getInt reads as 0. For example, rows
            // with unread 1, 0 and 2 give 3.
            Cursor count = db.rawQuery("select sum(unread) from notification where notification_category = ? and user_id = ?",
                    new String[]{String.valueOf(i), uid});
            int unread = 0;
            try {
                if (count.moveToNext()) {
                    unread = count.getInt(0);
                }
            } finally {
                count.close();
            }
            // Counts are stored as strings, so an unread total of 3 is stored as "3", and category
            // 2 as "2".
            map.put("unread", String.valueOf(unread));
            map.put("category", String.valueOf(i));
            list.add(map);
        }
        return list;
    }

    /**
     * The notices of one category, newest first.
     */
    public List<Map<String, String>> getNoticeCategoryList(String category) {
        List<Map<String, String>> list = new ArrayList<>();
        SQLiteDatabase db = NoticeHelper.getInstance().getReadableDatabase();
        // The category string is bound as is, for example "2". Rows come newest first by sync_key.
        Cursor cursor = db.rawQuery("select id, sync_key, attach_type, push_datetime, title, subtitle, body, attach_file, unread, created_datetime from notification where notification_category = ? and user_id = ? order by sync_key desc",
                new String[]{category, uid()});
        try {
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<>();
                // Each selected column becomes a key with its value read as a string. A NULL
                // column gives a null value under its key.
                for (String column : cursor.getColumnNames()) {
                    map.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
                list.add(map);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * There is no user_id filter here, so the row is matched by id alone. An unknown id changes
     * nothing.
     */
    public void updateNotificationRead(String id) {
        SQLiteDatabase db = NoticeHelper.getInstance().getWritableDatabase();
        db.execSQL("update notification set unread = 0 where id = ?", new Object[]{id});
    }
}
