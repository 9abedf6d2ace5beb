/*
 * Answers a request to load contacts. It reads the "type" field of the incoming JSON and queries
 * the local contact table through LitePal for the rows flagged for that type. Each contact becomes
 * a map of id, avatar, name and remark name, and the list is wrapped with the current user's id
 * and sent to the React Native side as an event. The success, empty and failure paths each end by
 * sending a reply event.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.NativeEventModule;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Replies with the event "<type>contactListDidLoad", e.g. "friendcontactListDidLoad" for the
 * default type.
 */
public class ContactListWillLoadHandler extends AbstractEventHandler {


    /**
     * These are the three request type strings. Matching uses equals on getType, so it is
     * case-sensitive.
     */
    enum LoadType {
        FRIEND("friend"), CREATEGROUP("createGroup"), FAMILY("family");
        private String type;

        LoadType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    @Override
    public void handleEvent(JSONObject data) {
        // Any exception from reading the JSON, running the queries or building the reply lands in
        // the single catch below.
        try {

            String type = "";
            // A missing or null type defaults to "friend".
            if (data.has("type") && !data.isNull("type")) {
                type = data.getString("type");
            } else {
                type = LoadType.FRIEND.getType();
            }

            List<Contact> contactList = new ArrayList<>();
            // A type that matches none of the three branches leaves contactList empty. For
            // example, "colleague" is answered with an empty map under
            // "colleaguecontactListDidLoad".
            if (type != null) {
                if (LoadType.CREATEGROUP.getType().equals(type)) {
                    // All three queries exclude rows with me set; the contact table keeps no
                    // delete flag.
                    contactList = DataSupport.where("canAndGroup=1 and me=0").find(Contact.class);
                } else if (LoadType.FRIEND.getType().equals(type)) {
                    contactList = DataSupport.where("friend=1 and me=0").find(Contact.class);
                } else if (LoadType.FAMILY.getType().equals(type)) {
                    contactList = DataSupport.where("family=1 and me=0").find(Contact.class);
                }
            } else {
                contactList = DataSupport.where("friend=1 and me=0").find(Contact.class);
            }

            WritableArray contactArr = new WritableNativeArray();
            for (Contact contact : contactList) {

                // userId is unboxed below, so a contact with a null id throws and the whole reply
                // falls to the catch block.
                Long userId = contact.getUserId();
                String userName = contact.getName();
                String remarkName = contact.getRemarkName();
                WritableMap contactObj = new WritableNativeMap();
                // Both "key" and "userId" carry the id narrowed to int, so ids beyond int range
                // wrap.
                contactObj.putInt("key", userId.intValue());
                // A null avatar is sent as an empty string, while name and remarkName are passed
                // on as they are.
                contactObj.putString("avatar", contact.getAvatar() == null ? "" : contact.getAvatar());
                contactObj.putString("name", userName);
                contactObj.putString("remarkName", remarkName);
                contactObj.putInt("userId", userId.intValue());

                contactArr.pushMap(contactObj);
            }

            // An empty result sends an empty map, without userId or contactList.
            if (contactArr.size() == 0) {
                new NativeEventModule(getReactContext()).sendTransMisson(type + "contactListDidLoad", new WritableNativeMap());
                return;
            }

            WritableMap contactListObj = new WritableNativeMap();
            // This is the logged-in user's id, taken from shared static state rather than from a
            // contact. If it is null, unboxing throws and the catch reply is sent instead.
            contactListObj.putInt("userId", AppStatusManager.userId.intValue());
            contactListObj.putArray("contactList", contactArr);

            new NativeEventModule(getReactContext()).sendTransMisson(type + "contactListDidLoad", contactListObj);
        } catch (Exception e) {
            Log.e(AbstractEventHandler.TAG, "异常", e);

            // On error the event name has no type prefix, unlike the normal replies.
            new NativeEventModule(getReactContext()).sendTransMisson("contactListDidLoad", new WritableNativeMap());
        }
    }
}
