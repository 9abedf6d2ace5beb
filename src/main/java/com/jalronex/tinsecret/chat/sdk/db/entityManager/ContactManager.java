/*
 * Reads contacts from the active LitePal database with raw SQL and maps each row to an IMContact
 * with id, user id, name, remark name and avatar. The three queries differ only in their filter:
 * family members, family or role types 1 and 2, and friends, each ordered by row id. On an error
 * the failure is logged and the contacts read so far are returned, so callers get a list that may
 * be empty instead of an exception, and the cursor is closed in every case.
 */
package com.jalronex.tinsecret.chat.sdk.db.entityManager;

import android.database.Cursor;
import android.util.Log;

import com.jalronex.tinsecret.chat.sdk.db.immodel.IMContact;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ContactManager {

    public static final String TAG = ContactManager.class.getName() + "TAG";

    public static List<IMContact> queryFamily() {
        List<IMContact> imContacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows with family set to 1 are selected, and each matching contact row yields
            // exactly one entry.
            cursor = DataSupport.findBySQL("select id,userId,name,remarkName,avatar  from contact where family=1 order by id ");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                long sessionServerId = cursor.getLong(cursor.getColumnIndex("userid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String remarkName = cursor.getString(cursor.getColumnIndex("remarkname"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                IMContact imContact = new IMContact();
                imContact.setId(id);
                imContact.setUserId(sessionServerId);
                imContact.setName(name);
                imContact.setRemarkName(remarkName);
                imContact.setAvatar(avatar);
                imContacts.add(imContact);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryFamily: ", e);
        }
        finally {
            // Closing in finally releases the cursor even when an exception happens partway
            // through the loop.
            if(cursor!=null&&!cursor.isClosed()){
                cursor.close();
            }
        }
        // The result is never null; it is empty when no rows match or the query fails before the
        // first row.
        return imContacts;
    }

    public static List<IMContact> queryFamilyAndLineal() {
        List<IMContact> imContacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Example: a contact with family 0 and roleType 2 is included here but not by
            // queryFamily; roleType 3 with family 0 is left out of both.
            cursor = DataSupport.findBySQL("select id,userId,name,remarkName,avatar  from contact where (family=1 or roleType in(1,2) )  order by id ");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                long sessionServerId = cursor.getLong(cursor.getColumnIndex("userid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String remarkName = cursor.getString(cursor.getColumnIndex("remarkname"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                IMContact imContact = new IMContact();
                imContact.setId(id);
                imContact.setUserId(sessionServerId);
                imContact.setName(name);
                imContact.setRemarkName(remarkName);
                imContact.setAvatar(avatar);
                imContacts.add(imContact);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryFamily: ", e);
        }
        finally {
            if(cursor!=null&&!cursor.isClosed()){
                cursor.close();
            }
        }
        return imContacts;
    }

    public static List<IMContact> queryFriends() {
        List<IMContact> imContacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects on the friend flag alone, so a family member who is also a friend appears
            // both here and in queryFamily's list.
            cursor = DataSupport.findBySQL("select id,userId,name,remarkName,avatar  from contact where friend=1 order by id ");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                long sessionServerId = cursor.getLong(cursor.getColumnIndex("userid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String remarkName = cursor.getString(cursor.getColumnIndex("remarkname"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                IMContact imContact = new IMContact();
                imContact.setId(id);
                imContact.setUserId(sessionServerId);
                imContact.setName(name);
                imContact.setRemarkName(remarkName);
                imContact.setAvatar(avatar);
                imContacts.add(imContact);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryFamily: ", e);
        }finally {
            if(cursor!=null&&!cursor.isClosed()){
                cursor.close();
            }
        }
        return imContacts;
    }

}
