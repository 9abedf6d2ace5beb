/*
 * Points LitePal at a per-user imchat.db file and adds indexes to its tables. initLitePalDb
 * registers seven model classes, switches LitePal to that database with LitePal.use, then opens it
 * through Connector and runs one CREATE INDEX statement per index. dbPath must be set with
 * setDbPath before initLitePalDb is called.
 */
package com.jalronex.tinsecret.chat.sql;

import android.util.Log;

import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.sql.model.Friend_Request;
import com.jalronex.tinsecret.chat.sql.model.GroupMember;
import com.jalronex.tinsecret.chat.sql.model.Groups;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.sql.model.Session;
import com.jalronex.tinsecret.chat.sql.model.SessionMember;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.tablemanager.Connector;

public class LitePalManager {

    public static final String TAG = LitePalManager.class.getName()+"TAG";

    private static final LitePalManager ourInstance = new LitePalManager();

    public static LitePalManager getInstance() {
        return ourInstance;
    }

    private LitePalManager() {
    }

    String dbPath;

    public String getDbPath() {
        return dbPath;
    }

    public LitePalManager setDbPath(String dbPath) {
        this.dbPath = dbPath;
        return this;
    }

    public void  initLitePalDb(String dbUser, int version){
        // Example: dbPath "/files" and dbUser "7" give "/files/7/imchat.db". version is handed to
        // LitePal, which upgrades its tables when it rises.
        String dbFile = dbPath + "/" + dbUser + "/imchat.db";
        LitePalDB litePalDB = new LitePalDB(dbFile, version);
        litePalDB.addClassName(Friend_Request.class.getName());
        litePalDB.addClassName(Contact.class.getName());
        litePalDB.addClassName(Groups.class.getName());
        litePalDB.addClassName(Session.class.getName());
        litePalDB.addClassName(SessionMember.class.getName());
        litePalDB.addClassName(Message.class.getName());
        litePalDB.addClassName(GroupMember.class.getName());
        // Only the seven classes added above get tables in this database.
        LitePal.use(litePalDB);
        try {
            // Connector.getDatabase() opens the file and creates any missing model tables, so the
            // tables exist before indexing.
            if (Connector.getDatabase().isOpen()) {
                //创建索引
                addIndex("idx_groupmember_groupid","groupmember","groupid",version);
                addIndex("idx_groupmember_userid","groupmember","userid",version);
                addIndex("idx_contact_userid","contact","userid",version);
                addIndex("idx_session_sessionserverid","session","sessionserverid",version);
                addIndex("idx_session_updateddatetime","session","updateddatetime",version);
                addIndex("idx_session_chattype","session","chattype",version);
                addIndex("idx_message_chattype","message","chattype",version);
                addIndex("idx_message_createddatetime","message","createddatetime",version);
                addIndex("idx_message_sessionserverid","message","sessionserverid",version);
                // Allows at most one session row per sessionserverid and chattype pair; creating
                // it fails if the table already holds such duplicates.
                addUniqueUnionIndex("idx_unique_session_sessionserverid_chattype","session","sessionserverid,chattype",version);
            }
        } catch (Exception e) {
            Log.e(TAG, "initLitePalDb: ", e);
        }

    }

    /**
     * 普通索引
     */
    private void addIndex(String indexName,String tableName,String columnName,int version){
        Connector.getDatabase().execSQL("CREATE  INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (" + columnName + " ASC);");
    }

    /**
     * 联合唯一索引
     */
    private void addUniqueUnionIndex(String indexName,String tableName,String columns,int version){

        Connector.getDatabase().execSQL("CREATE UNIQUE INDEX IF NOT EXISTS "+indexName+" ON "+tableName +" (" +columns+ " );");
    }
}
