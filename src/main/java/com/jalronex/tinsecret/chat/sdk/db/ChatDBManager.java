/*
 * Opens the per-user chat database through LitePal and adds secondary indexes to it. The single
 * instance must be given a base directory with setDbPath before initLitePalDb is called.
 * initLitePalDb then registers the nine model tables, makes that database LitePal's active one
 * and, once a connection is open, creates the indexes.
 */
package com.jalronex.tinsecret.chat.sdk.db;

import android.util.Log;

import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Friend_Request;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.db.model.SessionMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.tablemanager.Connector;

public class ChatDBManager {

  public static final String TAG = ChatDBManager.class.getName() + "TAG";

  private static final ChatDBManager ourInstance = new ChatDBManager();

  String dbPath;

  public static ChatDBManager getInstance() {
    return ourInstance;
  }

  private ChatDBManager() {

  }

  public String getDbPath() {
    return dbPath;
  }

  /**
   * Returns this so the call can be chained with initLitePalDb on the same instance.
   */
  public ChatDBManager setDbPath(String dbPath) {
    this.dbPath = dbPath;
    return this;
  }

  /***
   * @param md5  用户MD5
   * @param version 版本号
   */
  public void initLitePalDb(String md5, int version) {
    // Example: dbPath "/data/chat" and md5 "ab12" give "/data/chat/ab12/imchat.db", so each user
    // hash gets its own file.
    String path = dbPath + "/" + md5 + "/imchat.db";
    LitePalDB db = new LitePalDB(path, version);
    db.addClassName(Friend_Request.class.getName());
    db.addClassName(Contact.class.getName());
    db.addClassName(Groups.class.getName());
    db.addClassName(Session.class.getName());
    db.addClassName(SessionMember.class.getName());
    db.addClassName(Message.class.getName());
    db.addClassName(GroupMember.class.getName());
    db.addClassName(Category.class.getName());
    db.addClassName(Sticker.class.getName());
    // Every later LitePal call in the process now uses this database, so the entity managers query
    // the current user's file.
    LitePal.use(db);
    try {
      // Getting the database from Connector opens it, so the registered tables exist before
      // indexes are added to them.
      if (Connector.getDatabase().isOpen()) {
        addIndex("idx_groupmember_groupid", "groupmember", "groupid", version);
        addIndex("idx_groupmember_userid", "groupmember", "userid", version);
        addIndex("idx_contact_userid", "contact", "userid", version);
        addIndex("idx_session_sessionserverid", "session", "sessionserverid", version);
        addIndex("idx_session_updateddatetime", "session", "updateddatetime", version);
        addIndex("idx_session_chattype", "session", "chattype", version);
        addIndex("idx_message_chattype", "message", "chattype", version);
        addIndex("idx_message_createddatetime", "message", "createddatetime", version);
        addIndex("idx_message_sessionserverid", "message", "sessionserverid", version);
        // Allows at most one session row for each pair of server id and chat type; if existing
        // rows already break that, the statement fails and the error is only logged.
        addUniqueUnionIndex("idx_unique_session_sessionserverid_chattype", "session", "sessionserverid,chattype", version);

      }
    } catch (Exception ex) {
      // A failure stops the remaining index statements, but the database stays in use because
      // LitePal.use already ran.
      Log.e(TAG, "initLitePalDb: ", ex);
    }
  }

  /***
   * @param table  表名
   */
  private void addIndex(String name, String table, String field, int version) {
    // IF NOT EXISTS lets initLitePalDb run on every start without failing on indexes that are
    // already built.
    Connector.getDatabase().execSQL("CREATE  INDEX IF NOT EXISTS " + name + " ON " + table + " (" + field + " ASC);");
  }

  private void addUniqueUnionIndex(String name, String table, String fields, int version) {
    Connector.getDatabase().execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + name + " ON " + table + " (" + fields + " );");
  }
}
