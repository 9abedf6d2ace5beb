/*
 * Applies a synced friend list to the local contacts. It first checks that a user is logged in
 * with a name and that a user database path is set. It then walks the friends array: known
 * contacts are renamed and marked as friends, and unknown ids are fetched and saved through
 * ImApiUtils. Afterwards a NewMessageDidExist event is raised through EventProcessor. A failed
 * check or a malformed entry is logged and ends the run, so later entries and the closing event
 * are skipped.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApiUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录同步完成
 */
public class ContactListDidSyncHandler extends AbstractEventHandler {

    private final static String TAG="ContactListDidSyncHandl";

    @Override
    public void handleEvent(JSONObject jsonParam) {
        try {

            //用户存在
            if (!AppStatusManager.userLogin || AppStatusManager.userId == null || StringUtil.isBlank(AppStatusManager.userName)){
                throw new Exception();
            }

            //UrlForUserDB 存在
            if (StringUtil.isBlank(AppStatusManager.urlForUserDB)){
                throw new Exception();
            }

            //是否存在 通讯录
            if(jsonParam.isNull("friends")){
                throw new Exception();
            }

            JSONArray friends = jsonParam.getJSONArray("friends");

            for (int i=0;i<friends.length();i++){
                JSONObject frJson = friends.getJSONObject(i);

                // getString and getInt throw on a missing name or userId, which stops the loop
                // after the entries already applied.
                String name = frJson.getString("name");
                //转换成long  在和Contanct 做比較
                Long userId = (long)frJson.getInt("userId");

                Contact contact = Contact.findByUserId(userId);

                // A blank name falls back to the id as text, so userId 42 gives the name "42". The
                // same value fills both the name and the remark name.
                if(StringUtil.isBlank(name)){
                    name=String.valueOf(userId);
                }
                if (contact!=null) {
                    contact.setName(name);
                    contact.setRemarkName(name);
                    contact.setLastUpdTime(new Date());
                    contact.setFriend(true);
                    contact.setCanAndGroup(true);
                    contact.update(contact.getId());
                }else{
                    ImApiUtils.getUserInfoAndSaveFriend(userId);
                }
            }

            EventProcessor.getInstance().handleEvent(EventProcessor.NewMessageDidExist, new JSONObject());

        } catch (Exception e) {
            Log.e(TAG,"异常",e);
        }

    }
}
