/*
 * Applies a friend list synced from the JS side. Each friend found locally by user id is updated
 * in place as a friend, and an unknown id is passed to ImApiUtils to fetch and save. A
 * newMessageDidExist event is then dispatched. A logged-in user with an id, name and user database
 * path is required; otherwise the handler only logs.
 */
package com.jalronex.tinsecret.chat.event;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.utils.ImApiUtils;

import java.util.Date;

public class CONTACTLISTDIDSYNCHandler extends AbstractEventHandler {


    @Override
    public void handleEvent(ReadableMap data) {
        try {
            if (!AppStatusManager.userLogin || AppStatusManager.userId == null || StringUtil.isBlank(AppStatusManager.userName)) {
                throw new Exception();
            }

            if (StringUtil.isBlank(AppStatusManager.urlForUserDB)) {
                throw new Exception();
            }

            if (data.isNull("friends")) {
                throw new Exception();
            }


            ReadableArray friendsObj = data.getArray("friends");
            // An exception on any entry stops the loop and skips the final event, while earlier
            // entries stay saved.
            for (int i = 0; i < friendsObj.size(); i++) {
                ReadableMap friendObj = friendsObj.getMap(i);
                String name = friendObj.getString("name");
                Long id = Long.valueOf(friendObj.getInt("userId"));
                Contact contact = Contact.findByUserId(id);

                // A blank name falls back to the id as text, e.g. id 42 becomes "42"; display and
                // remark names both get it, replacing any earlier remark.
                if (StringUtil.isBlank(name)) {
                    name = String.valueOf(id);
                }

                if(contact != null){
                    contact.setName(name);
                    contact.setRemarkName(name);
                    contact.setLastUpdTime(new Date());
                    contact.setFriend(true);
                    contact.setCanAndGroup(true);

                    contact.update(contact.getId());
                } else {
                    ImApiUtils.getUserInfoAndSaveFriend(id);
                }

            }

            EventProcessor.getInstance().handleEvent("newMessageDidExist", new WritableNativeMap());
        } catch (Exception e) {
            Log.e(AbstractEventHandler.TAG, "异常", e);
        }
    }
}
