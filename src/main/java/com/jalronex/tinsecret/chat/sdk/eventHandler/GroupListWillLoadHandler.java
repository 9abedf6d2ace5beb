/*
 * Reads the locally stored official groups and sends them to the React Native side as a
 * "groupListDidLoad" event. Each entry carries the row id as "key", the name, the remark name, the
 * group id and an avatar file URI when a cached image exists. An empty result or an error sends an
 * empty map instead, so the JS side still gets a reply.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.NativeEventModule;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;

import java.io.File;

import org.json.JSONObject;

public class GroupListWillLoadHandler extends AbstractEventHandler {

    @Override
    public void handleEvent(JSONObject params) {
        try {
            Iterable<Groups> groups = Groups.findByGroupType(Groups.GroupType.OFFICIAL.getType());
            WritableArray data = new WritableNativeArray();
            for (Groups g : groups) {
                Long id = g.getId();
                Long groupId = g.getGroupId();
                String groupName = g.getName();
                String groupRemarkName = g.getRemarkName();
                WritableMap group = new WritableNativeMap();
                // The row id and group id are narrowed to int with intValue, so values beyond int
                // range wrap.
                group.putInt("key", id.intValue());
                group.putString("name", groupName);
                group.putString("remarkName", groupRemarkName);
                group.putInt("groupId", groupId.intValue());
                // The folder names use the same hash as LOGINHandler's user directory. The
                // expected path is the files dir, then the user hash, then "avatar", then the
                // group hash with ".png".
                String userFolder = Md5Util.toLong(AppStatusManager.userId.toString()).toUpperCase();
                String groupIdFolder = Md5Util.toLong(groupId.toString()).toUpperCase();
                String avatar = "";
                try {
                    File userAvatarFile = new File(getContext().getFilesDir().getPath() + "/" + userFolder + "/avatar/" + groupIdFolder + ".png");
                    // If no file exists, avatar stays an empty string.
                    if (userAvatarFile.exists()) {
                        avatar = "file://" + userAvatarFile.toURI().getPath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("FILE", "用户头像未发现", e);
                }

                Log.d("SOCKETIO", avatar);
                group.putString("avatar", avatar);
                data.pushMap(group);
            }

            // When there are no official groups, the event carries neither userId nor groupList.
            if (data.size() == 0) {
                new NativeEventModule(getReactContext()).sendTransMisson("groupListDidLoad", new WritableNativeMap());
            } else {
                WritableMap result = new WritableNativeMap();
                result.putInt("userId", AppStatusManager.userId.intValue());
                result.putArray("groupList", data);
                new NativeEventModule(getReactContext()).sendTransMisson("groupListDidLoad", result);
            }
        } catch (Exception e) {
            Log.e("eventHandler", "异常", e);
            new NativeEventModule(getReactContext()).sendTransMisson("groupListDidLoad", new WritableNativeMap());
        }
    }

}
