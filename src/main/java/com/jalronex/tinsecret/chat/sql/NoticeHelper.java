/*
 * Holds one process-wide SQLiteOpenHelper for a notice.db file directly under dbPath, shared by
 * all users rather than split per user. setContext and setDbPath must be called before
 * buildHelper, and buildHelper before either get*Database method.
 */
package com.jalronex.tinsecret.chat.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Generate and manager notice sqlite DB helper
 *
 */
public class NoticeHelper {

    private static final NoticeHelper ourInstance = new NoticeHelper();

    public static NoticeHelper getInstance() {
        return ourInstance;
    }

    private NoticeHelper() {
    }

    Context context;

    public Context getContext() {
        return context;
    }

    public NoticeHelper setContext(Context context) {
        this.context = context;
        return this;
    }

    String dbPath;

    public String getDbPath() {
        return dbPath;
    }

    public NoticeHelper setDbPath(String dbPath) {
        this.dbPath = dbPath;
        return this;
    }

    private SQLiteOpenHelper sqLiteOpenHelper;

    public void buildHelper(int version){
        String dbFile = dbPath + "/notice.db";
        // Versions below 1 become 1, the lowest SQLiteOpenHelper accepts.
        sqLiteOpenHelper = new SQLiteOpenHelper(context, dbFile, null, version>=1?version:1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created only when the file is new. user_id and sync_key are stored as
                // text, and an insert that omits them gets sync_key '0' and unread 1. address_last
                // and address_current share the same three columns.
                db.execSQL("create table if not exists notification(id integer primary key autoincrement,user_id varchar(1024), sync_key varchar(1024) default '0', unread integer default 1, notification_category integer, push_datetime varchar(2560), title varchar(2560), subtitle varchar(2560), body varchar(2560), attach_type integer, attach_file varchar(2560), created_datetime varchar(1024) )");
                db.execSQL("create table if not exists address_last(name varchar(1024), user_id varchar(1024),phone varchar(1024))");
                db.execSQL("create table if not exists address_current(name varchar(1024), user_id varchar(1024),phone varchar(1024))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }

        };
    }

    public SQLiteDatabase getReadableDatabase() {
        return sqLiteOpenHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return sqLiteOpenHelper.getWritableDatabase();
    }
}
