/*
 * Holds one process-wide SQLiteOpenHelper for a per-user chat.db file. setContext and setDbPath
 * must be called before buildHelper, and buildHelper before either get*Database method, which
 * otherwise fails on a null helper.
 */
package com.jalronex.tinsecret.chat.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatSqlHelper {

    private static ChatSqlHelper ourInstance = new ChatSqlHelper();

    public static ChatSqlHelper getInstance() {
        return ourInstance;
    }

    private ChatSqlHelper() {
    }

    Context context;

    public Context getContext() {
        return context;
    }

    public ChatSqlHelper setContext(Context context) {
        this.context = context;
        return this;
    }

    String dbPath;

    public String getDbPath() {
        return dbPath;
    }

    public ChatSqlHelper setDbPath(String dbPath) {
        this.dbPath = dbPath;
        return this;
    }

    private SQLiteOpenHelper sqLiteOpenHelper;

    public void buildHelper(String dbUser, SQLiteDatabase.CursorFactory factory, int version){
        // Example: dbPath "/files" and dbUser "42" give "/files/42/chat.db", so each user gets a
        // separate file.
        String dbFile = dbPath + "/" + dbUser + "/chat.db";
        // Versions below 1 are raised to 1, since SQLiteOpenHelper rejects them.
        sqLiteOpenHelper = new SQLiteOpenHelper(context, dbFile, factory, version>=1?version:1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Runs only when the stored version is lower than the one passed in; a newly
                // created file gets no tables.
                db.execSQL("create table if not exists table_schema(id integer primary key autoincrement,name text, type integer)");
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
