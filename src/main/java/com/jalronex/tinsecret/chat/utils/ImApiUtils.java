/*
 * Sends IM server requests through ImApi and mirrors the replies into the local Groups,
 * GroupMember and Contact tables. Every method except getSensitiveVersion enqueues its call and
 * does its work in an OkHttp callback on a background thread, so it returns before anything is
 * stored and gives the caller no result. Each reply is an envelope whose boolean "status" must be
 * true; its "data" is then a JSON object for the group call and a JSON-encoded string for the user
 * calls, and any other shape is skipped. getGroupByGroupId chains into getUserInfoAndSave for
 * members with no Contact row, and several callbacks read the logged-in id from
 * AppStatusManager.userId.
 */
package com.jalronex.tinsecret.chat.utils;

import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.ImApi;
import com.jalronex.tinsecret.chat.ImApiEntity.ApiUserInfo;
import com.jalronex.tinsecret.chat.ImApiEntity.ApiUserResult;
import com.jalronex.tinsecret.chat.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.sql.model.GroupMember;
import com.jalronex.tinsecret.chat.sql.model.Groups;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImApiUtils {

    /**
     * Log tag for every error this class logs: the full class name followed by "TAG".
     */
    public static final String TAG = ImApiUtils.class.getName() + "TAG";

    /**
     * Fetches one group and upserts it with its member list; groupId is only sent to the server,
     * and the group id stored is the "groupId" from the reply.
     */
    public static void getGroupByGroupId(final long groupId) {
        ImApi.getGroupByGroupId(groupId).enqueue(new Callback() {
            // Transport failures are dropped: nothing is retried and no local row changes.
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // string() reads the whole body into memory; the body is closed in the finally
                // block whatever the parse outcome.
                String resStr = responseBody.string();
                try {
                    JSONObject resJson = new JSONObject(resStr);
                    boolean success = resJson.getBoolean("status");
                    // A false envelope status ends processing with no local change.
                    if (!success) return;
                    Object o = resJson.get("data");
                    // Only an object payload is handled; a string or array payload is ignored
                    // silently.
                    if (o instanceof JSONObject){
                        JSONObject json = (JSONObject) o;

                        // The payload may carry its own "status"; only when it is present and
                        // false does it stop the update.
                        if(json.has("status")){
                            boolean status = json.getBoolean("status");
                            if(!status){
                                return;
                            }
                        }

                        // groupName, avatar, announcement, ownerId and groupUsers are read without
                        // has(), so a missing key throws JSONException; the catch logs it and
                        // processing stops there, leaving earlier writes such as the group row in
                        // place.
                        long id = json.getLong("groupId");

                        String name = StrUtil.isNull(json.getString("groupName"))?"":json.getString("groupName");

                        int type;
                        if(json.has("type")){
                            // type and memberType fall back to the NORMAL value when the key is
                            // absent or StrUtil.isNull flags it; otherwise getInt also accepts a
                            // numeric string.
                            type = StrUtil.isNull(json.getString("type")) ?  Groups.GroupType.NORMAL.getType() : json.getInt("type");
                        }else{
                            type = Groups.GroupType.NORMAL.getType();
                        }

                        // Only a mute of exactly 1 counts as muted below: 0, 2 or a missing key
                        // all give false.
                        int mute = json.has("mute") && !StrUtil.isNull(json.getString("mute")) ? json.getInt("mute") : 0;

                        String avatar = StrUtil.isNull(json.getString("avatar")) ? "" : json.getString("avatar");
                        String notice = StrUtil.isNull(json.getString("announcement"))?"":json.getString("announcement");

                        // ownerId and platformType stay null when flagged, and a null leaves the
                        // stored owner or service id unchanged on update.
                        Long createUserId = StrUtil.isNull(json.getString("ownerId"))?null:json.getLong("ownerId");

                        Long platformType = json.has("platformType") ? StrUtil.isNull(json.getString("platformType"))?null:json.getLong("platformType"):null;

                        // Upsert: an existing row keyed by groupId is updated in place, otherwise
                        // a new row is inserted.
                        Groups groups = Groups.findByGroupId(id);
                        boolean muteResult = mute==1?true:false;
                        if(groups!=null){
                            groups.setName(name);
                            groups.setGroupType(type);
                            groups.setMute(muteResult);
                            // The false case also goes through setToDefault so update() writes the
                            // mute column back to its default instead of relying on the setter
                            // alone.
                            if(!muteResult){
                                groups.setToDefault("mute");
                            }
                            groups.setAvatar(avatar);
                            groups.setAnnouncement(notice);
                            if(createUserId!=null){
                                groups.setOwner(createUserId);
                            }
                            if(platformType!=null){
                                groups.setServiceId(platformType);
                            }
                            // A refreshed group is marked as not kicked out; setToDefault makes
                            // update() write that value as well.
                            groups.setKickout(false);
                            groups.setToDefault("kickout");
                            groups.update(groups.getId());
                        }else {
                            Groups newGroups = new Groups();
                            newGroups.setGroupId(id);
                            newGroups.setName(name);
                            newGroups.setGroupType(type);
                            newGroups.setMute(muteResult);
                            newGroups.setAvatar(avatar);
                            newGroups.setAnnouncement(notice);
                            if(createUserId!=null){
                                newGroups.setOwner(createUserId);
                            }
                            if(platformType!=null){
                                newGroups.setServiceId(platformType);
                            }
                            // saveIfNotExist inserts only if no row matches groupId, guarding
                            // against a second row when another callback for the same group
                            // inserted it first.
                            newGroups.saveIfNotExist(" groupId=?",String.valueOf(id));
                        }
                        // Member rows need the logged-in id to set the isMe flag; with no user
                        // logged in, the group row is still saved but members are skipped.
                        Long userId = AppStatusManager.userId;
                        if(userId==null){
                            return;
                        }

                        JSONArray groupUsers = json.getJSONArray("groupUsers");
                        // Each listed member is upserted by the pair (groupId, userId); rows of
                        // members absent from the list are not touched here.
                        for (int i = 0; i < groupUsers.length(); i++) {
                            JSONObject groupUser = groupUsers.getJSONObject(i);
                            long id_ = groupUser.getLong("userId");
                            String name_ = StrUtil.isNull(groupUser.getString("nickName"))?"":groupUser.getString("nickName");
                            int memberType;
                            if(groupUser.has("memberType")){
                                memberType = StrUtil.isNull(groupUser.getString("memberType")) ? GroupMember.MemberType.NORMAL.getType() : groupUser.getInt("memberType");
                            }else{
                                memberType = GroupMember.MemberType.NORMAL.getType();
                            }
                            GroupMember groupMember = GroupMember.getByGroupIdAndUserId(id,id_);
                            if(groupMember!=null){
                                groupMember.setUserId(id_);
                                groupMember.setNickName(name_);
                                // isMe is true only for the entry whose userId equals the
                                // logged-in id, compared as long values.
                                groupMember.setMe(id_ == userId.longValue()?true:false);
                                // A member that appears in the list gets its deleted column reset
                                // to its default on update.
                                groupMember.setToDefault("deleted");
                                groupMember.setMemberType(memberType);
                                groupMember.update(groupMember.getId());
                            }else{
                                GroupMember newGroupMember = new GroupMember();
                                newGroupMember.setGroupId(id);
                                newGroupMember.setUserId(id_);
                                newGroupMember.setNickName(name_);
                                newGroupMember.setMemberType(memberType);
                                newGroupMember.setMe(id_ == userId.longValue()?true:false);
                                newGroupMember.saveIfNotExist(" groupId=? and userId=?", String.valueOf(id),String.valueOf(id_));
                            }
                            // Members with no Contact row trigger a separate asynchronous profile
                            // fetch, which may finish after this callback returns.
                            Contact contact = Contact.findByUserId(id_);
                            if(contact == null){
                                getUserInfoAndSave(id_);
                            }
                        }
                        //不是管理员接收禁言的广播
                        boolean isManager = GroupMember.isManager(id,userId);
                        // isManager is asked only after the member loop, so the member rows it
                        // checks have already been refreshed from this response.
                        if(!isManager){
                            Intent intent = new Intent();
                            intent.setAction("muteNotice");
                            intent.putExtra("sessionServerId",id);
                            intent.putExtra("cType",ChatType.GROUP.getType());
                            intent.putExtra("mute",muteResult);
                            // The muteNotice intent carries the group id, the GROUP chat type and
                            // the mute flag, and goes out through the local broadcast manager, so
                            // it stays inside the app process.
                            LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    // Parse and database errors are printed and logged; the caller is never told.
                    e.printStackTrace();
                    Log.e(TAG, "onResponse:getGroupByGroupId ", e);
                }finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        });
    }

    /**
     * Fetches several users' profiles and records each as a Contact and as a member of groupId.
     */
    public static void fetchUserInfo(List<Long> ids, final long groupId) {
        ImApi.fetchUserInfo(ids).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String resStr = responseBody.string();
                try {
                    JSONObject resJson = new JSONObject(resStr);
                    boolean status = resJson.getBoolean("status");
                    if (!status) return;
                    Object o = resJson.get("data");
                    // data must be a JSON-encoded string here, unlike the object payload of the
                    // group call.
                    if (o instanceof String) {
                        JSONObject jsonObject = new JSONObject((String) o);
                        if(jsonObject.has("status")){
                            Boolean st = jsonObject.getBoolean("status");
                            if (!st) {
                                return;
                            }
                        }
                        // The whole reply text, not the inner string, is mapped by Gson onto
                        // ApiUserResult, whose getData() supplies the user list.
                        ApiUserResult result = GsonUtils.fromJson(resStr, ApiUserResult.class);
                        if (result.isStatus()) {
                            List<ApiUserInfo> users = result.getData();
                            // Every user gets a fresh Contact and GroupMember object; no lookup of
                            // existing rows is done, unlike the methods that use saveIfNotExist.
                            for (ApiUserInfo user : users) {
                                Contact contact = new Contact();
                                contact.setUserId(user.getId());
                                contact.save();
                                contact.setName(user.getNickName());
                                contact.setAvatar(user.getAvatar());
                                contact.save();
                                GroupMember groupMember = new GroupMember();
                                groupMember.setGroupId(groupId);
                                groupMember.save();
                                groupMember.setNickName(contact.getName());
                                groupMember.setUserId(user.getId());
                                groupMember.save();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResponse: fetchUserInfo",e);
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        });
    }

    /**
     * Fetches one user's profile and saves it as a Contact and as a member of groupId, each only
     * if no matching row exists yet.
     */
    public static void getUserInfo(final long userId,final long groupId) {
        ImApi.getUserInfo(userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String resStr = responseBody.string();
                try {
                    JSONObject resJson = new JSONObject(resStr);
                    boolean status = resJson.getBoolean("status");
                    if (!status) return;
                    Object o = resJson.get("data");
                    if (o instanceof String) {
                        // The data string is parsed a second time as its own JSON object holding
                        // id, nickName and avatar.
                        JSONObject json = new JSONObject((String) resJson.getString("data"));
                        long id = json.getLong("id");
                        String name = StrUtil.isNull(json.getString("nickName"))?"":json.getString("nickName");
                        String avatar = StrUtil.isNull(json.getString("avatar")) ? "" : json.getString("avatar");
                        if(status){
                            // A blank nickname is replaced by the id as text, e.g. id 1024 with an
                            // empty nickName is stored under the name "1024".
                            name = StringUtil.isBlank(name)?String.valueOf(id):name;
                            Contact contact = new Contact();
                            contact.setUserId(id);
                            contact.setName(name);
                            contact.setAvatar(avatar);
                            // isMe depends on the requested userId, not the id in the reply; the
                            // null check keeps the Long from being unboxed when no one is logged
                            // in.
                            if(AppStatusManager.userId !=null && userId == AppStatusManager.userId){
                                contact.setMe(true);
                            }
                            // An existing Contact with this userId is left untouched, so a stored
                            // name or avatar is not refreshed here.
                            contact.saveIfNotExist(" userId=? ",String.valueOf(id));

                            GroupMember groupMember = new GroupMember();
                            groupMember.setGroupId(groupId);
                            groupMember.setNickName(name);
                            groupMember.setUserId(id);
                            // The membership row is keyed by both groupId and userId, so one user
                            // can belong to several groups.
                            groupMember.saveIfNotExist(" groupId=? and userId=? ",String.valueOf(groupId),String.valueOf(id));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResponse: getUserInfo",e);
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        });
    }

    /**
     * Saves one user's profile as a Contact if none exists; getGroupByGroupId calls it for members
     * missing from the Contact table.
     */
    public static void getUserInfoAndSave(final long userId) {
        ImApi.getUserInfo(userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String resStr = responseBody.string();
                try {
                    JSONObject resJson = new JSONObject(resStr);
                    boolean status = resJson.getBoolean("status");
                    if (!status) return;
                    Object o = resJson.get("data");
                    if (o instanceof String) {
                        Long useridnow = AppStatusManager.userId;
                        // Without a logged-in user the reply is dropped before parsing, so nothing
                        // is saved.
                        if(useridnow==null){
                            return;
                        }
                        JSONObject json = new JSONObject((String) resJson.getString("data"));
                        long id = json.getLong("id");
                        String name = StrUtil.isNull(json.getString("nickName"))?"":json.getString("nickName");
                        String avatar = StrUtil.isNull(json.getString("avatar")) ? "" : json.getString("avatar");
                        if(status){
                            name = StringUtil.isBlank(name)?String.valueOf(id):name;
                            Contact contact = new Contact();
                            contact.setUserId(id);
                            contact.setName(name);
                            // The remark name starts out equal to the display name, and createTime
                            // records the local save time.
                            contact.setRemarkName(name);
                            contact.setCreateTime(new Date());
                            contact.setAvatar(avatar);
                            // userId is a primitive long, so the Long is unboxed and compared by
                            // value.
                            if(userId == useridnow){
                                contact.setMe(true);
                            }
                            contact.saveIfNotExist(" userId=? ",String.valueOf(id));
                        }
                    }
                } catch (Exception e) {
                    // Errors here are only logged, without printStackTrace.
                    Log.e(TAG, "onResponse:getUserInfoAndSave ", e);
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        });
    }

    /**
     * Saves one user's profile as a friend Contact; unlike the other user calls it updates an
     * existing row.
     */
    public static void getUserInfoAndSaveFriend(final long userId) {
        ImApi.getUserInfo(userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String resStr = responseBody.string();
                try {
                    JSONObject resJson = new JSONObject(resStr);
                    boolean status = resJson.getBoolean("status");
                    if (!status) return;
                    Object o = resJson.get("data");
                    if (o instanceof String) {
                        JSONObject json = new JSONObject((String) resJson.getString("data"));
                        long id = json.getLong("id");
                        String name = StrUtil.isNull(json.getString("nickName"))?"":json.getString("nickName");
                        String avatar = StrUtil.isNull(json.getString("avatar")) ? "" : json.getString("avatar");
                        if(status){
                            name = StringUtil.isBlank(name)?String.valueOf(id):name;
                            Contact contact = new Contact();
                            contact.setUserId(id);
                            contact.setName(name);
                            contact.setRemarkName(name);
                            // Marks the user as a friend and sets canAndGroup; both flags and
                            // createTime overwrite any stored values on saveOrUpdate.
                            contact.setFriend(true);
                            contact.setCanAndGroup(true);
                            contact.setCreateTime(new Date());
                            contact.setAvatar(avatar);
                            // Here a missing login only leaves isMe unset; the contact is saved
                            // either way.
                            if(AppStatusManager.userId !=null && userId == AppStatusManager.userId.longValue()){
                                contact.setMe(true);
                            }
                            // saveOrUpdate updates the row matching userId if there is one,
                            // otherwise inserts, so an existing non-friend Contact is turned into
                            // a friend row.
                            contact.saveOrUpdate(" userId=? ",String.valueOf(id));
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: ",e);
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        });
    }

    //获取最新敏感词版本
    public static int getSensitiveVersion(){
        // Runs synchronously with execute() and blocks until the reply arrives; on Android's main
        // thread that throws NetworkOnMainThreadException, which the catch turns into 0, so
        // callers need a worker thread.
        ResponseBody responseBody = null;
        try {
            Response response = ImApi.getSensitiveVersion().execute();
            responseBody = response.body();
            // Any non-2xx HTTP code skips parsing and falls through to 0.
            if (response.isSuccessful()){
                String resStr = responseBody.string();
                JSONObject resJson = new JSONObject(resStr);
                boolean success = resJson.getBoolean("status");
                if (success){
                    // data must be an object here; getJSONObject throws for any other shape, and
                    // the catch returns 0.
                    JSONObject json = resJson.getJSONObject("data");
                    String code = json.has("code")?json.getString("code"):"";
                    // Only the code string "10000" leads to reading the version; any other or
                    // missing code returns 0.
                    if ("10000".equals(code)){
                        String res = json.has("res")?json.getString("res"):"";
                        // A blank res gives 0 and a numeric one its value, e.g. "37" gives 37;
                        // non-numeric text throws NumberFormatException, caught below as 0.
                        return StringUtil.isBlank(res)?0:Integer.valueOf(res);
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, "getSensitiveVersion: ",e);
        }finally {
            if (responseBody != null) {
                // The body is closed on every path, including the early return and thrown
                // exceptions; it stays null if execute() itself throws.
                responseBody.close();
            }
        }
        // 0 doubles as the failure result, covering every path that did not return a version
        // above.
        return 0;
    }
}
