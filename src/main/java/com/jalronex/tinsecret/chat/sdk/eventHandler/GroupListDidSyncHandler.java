/*
 * Applies a server-pushed group list to the local database, then refreshes each group's details
 * from the server. A first pass upserts one Groups row per entry and collects the distinct group
 * ids. A second pass enqueues one asynchronous group lookup per id; each response updates the
 * group row, creates a chat session when none exists, and upserts member rows, requesting user
 * info for members with no local contact. The NewMessageDidExist event is raised once all lookups
 * are enqueued, before their responses arrive.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApiUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListDidSyncHandler extends AbstractEventHandler {

    private static final String TAG = "GroupListDidSyncHandler";

    @Override
    public void handleEvent(JSONObject param) {

        try {
            // Each precondition below throws to the outer catch, which only logs, so a logged-out
            // user, a missing user DB URL or a missing "groups" field leaves the database
            // untouched and raises no NewMessageDidExist event.
            if (!AppStatusManager.userLogin || AppStatusManager.userId == null || StringUtil.isBlank(AppStatusManager.userName)) {
                throw new Exception();
            }


            if (StringUtil.isBlank(AppStatusManager.urlForUserDB)) {
                throw new Exception();
            }

            if (param.isNull("groups")) {
                throw new Exception();
            }

            final JSONArray groups = param.getJSONArray("groups");

            // A set, so a group id listed twice is upserted twice but fetched remotely only once.
            Set<Long> groupIdList = new HashSet<>();

            for (int i = 0; i < groups.length(); i++) {

                JSONObject group = groups.getJSONObject(i);
                // A null name is stored as an empty string. A missing groupType falls back to
                // NORMAL and a missing noDisturb to 0. Only the value 1 turns no-disturb on.
                String name = group.isNull("name") ? "" : group.getString("name");
                Long groupId = group.getLong("groupId");

                int groupType = group.has("groupType") ? group.getInt("groupType") : Groups.GroupType.NORMAL.getType();
                int notDisturb = group.has("noDisturb") ? group.getInt("noDisturb") : 0;
                // An existing row is revived (deleted cleared) and overwritten. Otherwise a new
                // row is inserted with the current time as its creation date.
                Groups g = Groups.findByGroupId(groupId);

                if (g != null) {

                    g.setName(name);
                    g.setRemarkName(name);
                    g.setGroupType(groupType);
                    g.setDeleted(false);
                    g.setNoDisturb(notDisturb == 1 ? true : false);
                    // update() skips fields holding their default value, so clearing the flags
                    // is written explicitly.
                    g.setToDefault("deleted");
                    if (notDisturb != 1) {
                        g.setToDefault("noDisturb");
                    }
                    g.update(g.getId());
                } else {
                    g = new Groups();
                    g.setName(name);
                    g.setRemarkName(name);
                    g.setGroupType(groupType);
                    g.setGroupId(groupId);
                    g.setNoDisturb(notDisturb == 1 ? true : false);
                    g.setCreateDateTime(new Date());
                    g.save();
                }

                groupIdList.add(groupId);
            }

            // Second pass: one HTTP lookup per distinct id, whose results are applied in the
            // callback below.
            for (Long groupId : groupIdList) {

                if (groupId == null) {
                    continue;
                }

                try {

                    // enqueue returns at once; the callback runs later on an OkHttp thread, after
                    // handleEvent has usually returned.
                    Call remote = ImApi.getGroupByGroupId(groupId);

                    remote.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {


                            ResponseBody responseBody = response.body();

                            try {
                                // string() reads the whole body. The finally block closes it on
                                // every path, including the early returns below.
                                String re = responseBody.string();
                                JSONObject r = new JSONObject(re);

                                // Three gates end processing silently: a false top-level status, a
                                // non-object "data", or a "data.status" that is present and false.
                                boolean status = r.getBoolean("status");
                                if (!status) {
                                    return;
                                }

                                if(!(r.get("data") instanceof JSONObject)){
                                    return;
                                }

                                JSONObject group = r.getJSONObject("data");

                                if(group.has("status")){
                                    boolean isGroupOk = group.getBoolean("status");
                                    if(!isGroupOk){
                                        return;
                                    }
                                }

                                final long groupId = group.getLong("groupId");
                                // getString throws when a key is absent, so groupName, avatar,
                                // announcement, ownerId and groupUsers are required. type, mute
                                // and platformType are optional because they are checked with
                                // has().
                                final String groupName = StrUtil.isNull(group.getString("groupName")) ? "" : group.getString("groupName");
                                // type is NORMAL when absent or when StrUtil.isNull accepts its
                                // text; otherwise it is read as an int.
                                int groupType = group.has("type") ?
                                        StrUtil.isNull(group.getString("type")) ?
                                                Groups.GroupType.NORMAL.getType() : group.getInt("type") :
                                        Groups.GroupType.NORMAL.getType();


                                // Only mute == 1 counts as muted. A null ownerId or serviceId
                                // leaves the stored value unchanged below.
                                int mute = group.has("mute") && !StrUtil.isNull(group.getString("mute")) ? group.getInt("mute") : 0;
                                String avatar = StrUtil.isNull(group.getString("avatar")) ? "" : group.getString("avatar");
                                String announcement = StrUtil.isNull(group.getString("announcement")) ? "" : group.getString("announcement");
                                Long ownerId = StrUtil.isNull(group.getString("ownerId")) ? null : group.getLong("ownerId");
                                Long serviceId = group.has("platformType") && !StrUtil.isNull(group.getString("platformType")) ? group.getLong("platformType") : null;

                                final Groups g = Groups.findByGroupId(groupId);
                                boolean isMute = mute == 1 ? true : false;
                                // Only an existing row is updated here. Groups unknown locally are
                                // not inserted by the callback.
                                if (g != null) {

                                    g.setName(groupName);
                                    g.setGroupType(groupType);
                                    g.setMute(isMute);
                                    // As in the first pass, clearing mute needs setToDefault for
                                    // update() to write it.
                                    if (!isMute) {
                                        g.setToDefault("mute");
                                    }
                                    g.setAvatar(avatar);
                                    g.setAnnouncement(announcement);
                                    if (ownerId != null) {
                                        g.setOwner(ownerId);
                                    }
                                    if (serviceId != null) {
                                        g.setServiceId(serviceId);
                                    }
                                    g.update(g.getId());
                                }

                                // A SERVICE_PLATFORM group type maps to the SERVICE_PLATFORM chat
                                // type; every other type is a GROUP chat.
                                ChatType chatType = (Groups.GroupType.SERVICE_PLATFORM.getType() == groupType) ? ChatType.SERVICE_PLATFORM : ChatType.GROUP;

                                Session s = Session.findBySessionServerIdAndChatType(groupId, chatType.getType());

                                // A session is created only for GROUP chats that have none.
                                // OFFICIAL groups get seq 1 and all others seq 99.
                                if (s == null && ChatType.SERVICE_PLATFORM.getType() != chatType.getType()) {
                                    s = new Session();

                                    s.setSessionServerId(groupId);
                                    s.setName(groupName);
                                    s.setChatType(chatType.getType());
                                    s.setCreatedDatetime(new Date());
                                    s.setUpdatedDatetime(new Date());

                                    if (Groups.GroupType.OFFICIAL.getType() == groupType) {
                                        s.setSeq(1);
                                    } else {
                                        s.setSeq(99);
                                    }
                                    s.save();
                                }

                                JSONArray groupUsers = group.getJSONArray("groupUsers");
                                // The user id is re-read when the response arrives; if it has
                                // become null, the member list is skipped.
                                Long userId = AppStatusManager.userId;

                                if(userId == null){
                                    return;
                                }

                                for (int j = 0; j < groupUsers.length(); j++) {

                                    JSONObject groupUser = groupUsers.getJSONObject(j);
                                    long uid = groupUser.getLong("userId");
                                    String nickName = StrUtil.isNull(groupUser.getString("nickName")) ? "" : groupUser.getString("nickName");

                                    // memberType defaults to NORMAL when absent or when
                                    // StrUtil.isNull accepts its text.
                                    int memberType = groupUser.has("memberType")?

                                            StrUtil.isNull(groupUser.getString("memberType")) ?

                                                    GroupMember.MemberType.NORMAL.getType() : groupUser.getInt("memberType")

                                            : GroupMember.MemberType.NORMAL.getType();



                                    GroupMember gu = GroupMember.getByGroupIdAndUserId(groupId, uid);

                                    // An existing member is revived by clearing deleted, and its
                                    // isMe flag is recomputed against the current user.
                                    if (gu != null) {
                                        gu.setUserId(uid);
                                        gu.setNickName(nickName);
                                        gu.setMe(uid == userId.longValue() ? true : false);
                                        gu.setToDefault("deleted");
                                        gu.setMemberType(memberType);
                                        gu.update(gu.getId());
                                    } else {
                                        gu = new GroupMember();
                                        gu.setGroupId(groupId);
                                        gu.setUserId(uid);
                                        gu.setNickName(nickName);
                                        gu.setMemberType(memberType);
                                        gu.setMe(uid == userId ? true : false);
                                        // Inserts only when no row matches the condition. For
                                        // example, groupId 42 and uid 7 bind the arguments "42"
                                        // and "7".
                                        gu.saveIfNotExist(" groupId=? and userId=?", String.valueOf(groupId), String.valueOf(uid));
                                    }
                                    Contact contact = Contact.findByUserId(uid);

                                    // Members without a local contact trigger a user-info fetch
                                    // and save.
                                    if (contact == null) {
                                        ImApiUtils.getUserInfoAndSave(uid);
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse or database error ends this group's processing, so
                                // members after the failing one are skipped.
                                Log.e(TAG, "onResponse: ", e);
                            } finally {
                                if (responseBody != null) {
                                    responseBody.close();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches only errors raised while building or enqueueing the call, not errors
                    // inside the callback.
                    e.printStackTrace();
                }
            }
            // Fires right after enqueueing, so listeners may run before any group details are
            // saved.
            EventProcessor.getInstance().handleEvent("NewMessageDidExist", new JSONObject());

        } catch (Exception e) {

            Log.e(TAG, "异常", e);
        }

    }
}
