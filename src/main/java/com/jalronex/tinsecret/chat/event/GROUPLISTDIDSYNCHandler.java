/*
 * Brings the local group tables in line with a group list sent from the app and then with the
 * server's view of each group. A first pass inserts or updates one Groups row per entry, keyed by
 * groupId, from its name, type and noDisturb flag. A second pass enqueues one HTTP request per
 * group. Each response updates that group's details, creates a chat Session if none exists, and
 * inserts or updates its GroupMember rows. Nothing runs unless AppStatusManager holds a logged-in
 * user and a user database path. "newMessageDidExist" is fired as soon as the requests are queued,
 * without waiting for any reply.
 */
package com.jalronex.tinsecret.chat.event;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.ImApi;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.sql.model.GroupMember;
import com.jalronex.tinsecret.chat.sql.model.Groups;
import com.jalronex.tinsecret.chat.sql.model.Session;
import com.jalronex.tinsecret.chat.utils.ImApiUtils;
import com.jalronex.tinsecret.chat.utils.StrUtil;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GROUPLISTDIDSYNCHandler extends AbstractEventHandler {
    @Override
    public void handleEvent(ReadableMap params) {
        try {

            // Each failed precondition throws a bare Exception, so the outer catch logs it and the
            // handler returns before anything is written. The user must be logged in, with a
            // non-null id and a non-blank name.
            if (!AppStatusManager.userLogin
                    || null == AppStatusManager.userId
                    || StringUtil.isBlank(AppStatusManager.userName)) {
                throw new Exception();
            }
            // The database path is filled in at login, so a blank value means there is no user
            // database to write into.
            if (StringUtil.isBlank(AppStatusManager.urlForUserDB)) {
                throw new Exception();
            }
            // isNull is true both when "groups" is absent and when it is explicitly null.
            if (params.isNull("groups")) {
                throw new Exception();
            }
            ReadableArray groupList = params.getArray("groups");
            for (int i = 0; i < groupList.size(); i++) {
                ReadableMap g = groupList.getMap(i);
                String groupName = g.getString("name");
                // The id is read as an int and then widened, so group ids coming over the bridge
                // must fit in int range.
                Long groupId = (long) g.getInt("groupId");
                Integer groupType = g.getInt("groupType");
                Groups group = Groups.findByGroupId(groupId);
                // When the key is missing the value stays 0. Only the value 1 turns noDisturb on.
                Integer noDisturb = 0;
                if (g.hasKey("noDisturb")) {
                    noDisturb = g.getInt("noDisturb");
                }

                // An existing row is renamed, its remark name is reset to the name, and it is
                // marked not deleted. Each setToDefault call makes update also write the default
                // value for that field.
                if (group != null) {
                    group.setName(groupName);
                    group.setRemarkName(groupName);
                    group.setGroupType(groupType);
                    group.setDeleted(false);
                    group.setToDefault("deleted");
                    group.setNoDisturb(noDisturb == 1);
                    // Example: noDisturb 0 gives setNoDisturb(false) plus setToDefault, so a
                    // previously muted group is cleared. With noDisturb 1 the flag is stored as
                    // true.
                    if (noDisturb != 1) {
                        group.setToDefault("noDisturb");
                    }
                    group.update(group.getId());
                } else {
                    // New rows start with the remark name equal to the name and the current time
                    // as their creation time.
                    Groups newGroup = new Groups();
                    newGroup.setName(groupName);
                    newGroup.setRemarkName(groupName);
                    newGroup.setGroupType(groupType);
                    newGroup.setGroupId(groupId);
                    newGroup.setNoDisturb(noDisturb == 1);
                    newGroup.setCreateDateTime(new Date());
                    newGroup.save();
                }
            }

            // The first loop saves its rows synchronously before any request is queued, so each
            // response's findByGroupId can see the row for its group.
            for (int i = 0; i < groupList.size(); i++) {
                // This per-entry try keeps one bad entry from stopping the requests for the
                // entries after it.
                try {
                    ReadableMap g = groupList.getMap(i);
                    Long groupId = (long) g.getInt("groupId");
                    if (null != groupId) {
                        // enqueue returns at once and runs the callback later on an OkHttp worker
                        // thread.
                        ImApi.getGroupByGroupId(groupId).enqueue(new Callback() {
                            // A network failure is ignored, so the group keeps only what the first
                            // pass wrote.
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                ResponseBody responseBody = response.body();
                                // The response body is closed in the finally block whether parsing
                                // succeeds or throws.
                                try {
                                    String res = responseBody.string();
                                    JSONObject resJson = new JSONObject(res);
                                    // Only a top-level status of true with a JSON object in "data"
                                    // is processed. Anything else ends the callback without
                                    // writing.
                                    if (resJson.getBoolean("status")) {
                                        Object jsonData = resJson.get("data");
                                        if (jsonData instanceof JSONObject) {
                                            JSONObject data = resJson.getJSONObject("data");
                                            // An inner status of false skips this group. When the
                                            // key is absent, processing continues.
                                            if (data.has("status")) {
                                                Boolean status = data.getBoolean("status");
                                                if (!status) {
                                                    return;
                                                }
                                            }
                                            // This groupId comes from the response, not from the
                                            // request, and it drives every lookup below.
                                            Long groupId = data.getLong("groupId");
                                            String groupName = "";
                                            // groupName, avatar, announcement and ownerId are read
                                            // without has(). If one is missing, getString throws
                                            // JSONException and the catch below drops the rest of
                                            // this group. A value StrUtil treats as null leaves
                                            // the default in place.
                                            if (StrUtil.isNull(data.getString("groupName"))) {
                                            } else {
                                                groupName = data.getString("groupName");
                                            }
                                            // The group type falls back to NORMAL when "type" is
                                            // absent or null.
                                            Integer groupType = Groups.GroupType.NORMAL.getType();
                                            if (data.has("type")) {
                                                if (StrUtil.isNull(data.getString("type"))) {
                                                } else {
                                                    groupType = data.getInt("type");
                                                }
                                            }
                                            // Only a mute value of 1 means muted. A missing, null
                                            // or other value means not muted.
                                            Integer muteType = 0;
                                            if (data.has("mute")) {
                                                if (StrUtil.isNull(data.getString("mute"))) {

                                                } else {
                                                    muteType = data.getInt("mute");
                                                }
                                            }
                                            String avatar = "";
                                            if (StrUtil.isNull(data.getString("avatar"))) {
                                            } else {
                                                avatar = data.getString("avatar");
                                            }
                                            String announcement = "";
                                            if (StrUtil.isNull(data.getString("announcement"))) {

                                            } else {
                                                announcement = data.getString("announcement");
                                            }
                                            // ownerId and platformType stay null when empty, and a
                                            // null value leaves the stored owner and service id
                                            // unchanged.
                                            Long ownerId = null;
                                            if (StrUtil.isNull(data.getString("ownerId"))) {
                                            } else {
                                                ownerId = data.getLong("ownerId");
                                            }
                                            Long platformType = null;
                                            if (data.has("platformType")) {
                                                if (StrUtil.isNull(data.getString("platformType"))) {
                                                } else {
                                                    platformType = data.getLong("platformType");
                                                }
                                            }
                                            // Only groups that already have a row are updated
                                            // here. The session and member steps below still run
                                            // when no row exists.
                                            Groups group = Groups.findByGroupId(groupId);
                                            boolean mute = false;
                                            if (muteType == 1) {
                                                mute = true;
                                            }

                                            if (null != group) {
                                                group.setName(groupName);
                                                group.setGroupType(groupType);
                                                group.setMute(mute);
                                                // When unmuted, setToDefault makes update write
                                                // false over a stored true.
                                                if (!mute) {
                                                    group.setToDefault("mute");
                                                }
                                                group.setAvatar(avatar);
                                                group.setAnnouncement(announcement);
                                                if (null != ownerId) {
                                                    group.setOwner(ownerId);
                                                }
                                                if (null != platformType) {
                                                    group.setServiceId(platformType);
                                                }
                                                group.update(group.getId());
                                            }

                                            // A group type equal to SERVICE_PLATFORM maps to the
                                            // SERVICE_PLATFORM chat type, and every other group
                                            // type maps to GROUP.
                                            int chatType = Groups.GroupType.SERVICE_PLATFORM.getType() == groupType ? ChatType.SERVICE_PLATFORM.getType() : ChatType.GROUP.getType();
                                            // No session is created for service-platform chats.
                                            // For other groups one is created only if none exists
                                            // for this server id and chat type, so existing
                                            // sessions keep their name and seq.
                                            if (null == Session.findBySessionServerIdAndChatType(groupId, chatType) && ChatType.SERVICE_PLATFORM.getType() != chatType) {
                                                Session newSession = new Session();
                                                newSession.setSessionServerId(groupId);
                                                newSession.setName(groupName);
                                                newSession.setChatType(chatType);
                                                newSession.setCreatedDatetime(new Date());
                                                newSession.setUpdatedDatetime(new Date());
                                                if (Groups.GroupType.OFFICIAL.getType() == groupType) {
                                                    newSession.setSeq(1);
                                                } else {
                                                    newSession.setSeq(99);
                                                }
                                                newSession.save();
                                            }
                                            // getJSONArray throws if "groupUsers" is missing,
                                            // which abandons the member sync for this group.
                                            JSONArray groupUsers = data.getJSONArray("groupUsers");
                                            // The user id is read once, when the response is
                                            // handled. If it is null by then, for example after a
                                            // logout, the member sync is skipped.
                                            Long userId = AppStatusManager.userId;

                                            if (null != userId) {
                                                for (int k = 0; k < groupUsers.length(); k++) {
                                                    JSONObject member = groupUsers.getJSONObject(k);
                                                    long newMemberId = member.getLong("userId");
                                                    String nickName = "";
                                                    if (StrUtil.isNull(member.getString("nickName"))) {
                                                    } else {
                                                        nickName = member.getString("nickName");
                                                    }
                                                    int memberType = GroupMember.MemberType.NORMAL.getType();
                                                    if (member.has("memberType")) {
                                                        if (StrUtil.isNull(member.getString("memberType"))) {
                                                        } else {
                                                            memberType = member.getInt("memberType");
                                                        }
                                                    }
                                                    // Members are inserted or updated by the pair of
                                                    // group id and user id. saveIfNotExist saves only
                                                    // when no row matches that same condition, so two
                                                    // callbacks racing on one member do not leave two
                                                    // rows.
                                                    GroupMember groupMember = GroupMember.getByGroupIdAndUserId(groupId, newMemberId);
                                                    if (null == groupMember) {
                                                        GroupMember newGroupMember = new GroupMember();
                                                        newGroupMember.setGroupId(groupId);
                                                        newGroupMember.setUserId(newMemberId);
                                                        newGroupMember.setNickName(nickName);
                                                        newGroupMember.setMemberType(memberType);
                                                        // The me flag is true only on the row of the
                                                        // logged-in user.
                                                        newGroupMember.setMe(newMemberId == userId.longValue());
                                                        newGroupMember.saveIfNotExist(" groupId=? and userId=?", String.valueOf(groupId), String.valueOf(newMemberId));

                                                    } else {
                                                        groupMember.setUserId(newMemberId);
                                                        groupMember.setNickName(nickName);
                                                        groupMember.setMe(newMemberId == userId.longValue());
                                                        // A member already in the table is marked not
                                                        // deleted again, because it appears in the server's
                                                        // current list.
                                                        groupMember.setToDefault("deleted");
                                                        groupMember.setMemberType(memberType);
                                                        groupMember.update(groupMember.getId());

                                                    }

                                                    // Members with no Contact row get their user info
                                                    // fetched and saved, so names can be shown later.
                                                    Contact contact = Contact.findByUserId(newMemberId);
                                                    if (null == contact) {
                                                        ImApiUtils.getUserInfoAndSave(newMemberId);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // The error is logged, and any members after the failing one
                                    // are left unsynced for this group.
                                    Log.e("eventHandler", "onResponse: ", e);
                                } finally {
                                    if (null != responseBody) {
                                        responseBody.close();
                                    }
                                }
                            }
                        });

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // This fires right after the requests are queued, so listeners can run before any
            // group details arrive.
            EventProcessor.getInstance().handleEvent("newMessageDidExist", new WritableNativeMap());
        } catch (Exception e) {
            // Failed preconditions and first-pass errors end up here, and in that case the event
            // above is not fired.
            Log.e("eventHandler", "异常", e);
        }
    }
}
