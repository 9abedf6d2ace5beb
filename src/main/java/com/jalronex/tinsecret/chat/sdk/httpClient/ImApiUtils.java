/*
 * Fetches group and user records from the chat server through ImApi and mirrors them into the
 * local Groups, GroupMember and Contact models. Four methods enqueue asynchronous OkHttp calls
 * whose callbacks parse a JSON envelope holding a boolean "status" and a "data" payload, then
 * insert or update rows; getSensitiveVersion instead blocks and returns an int. The group fetch
 * chains into getUserInfoAndSave for every listed member that has no Contact row yet, and
 * AppStatusManager.userId is read as shared state to decide which rows belong to the current user.
 * Parse errors are logged and network failures are ignored, so callers of the asynchronous methods
 * never learn whether a sync happened.
 */
package com.jalronex.tinsecret.chat.sdk.httpClient;

import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static sync helpers; each method starts its own request and owns the
 * response body it reads, closing it in a finally block.
 */
public class ImApiUtils {

    /**
     * Log tag for every Log.e call below: the fully qualified class name with "TAG" appended.
     */
    public static final String TAG=ImApiUtils.class.getName()+"TAG";




        /**
         * Downloads one group and its member list, then upserts the Groups row and a GroupMember
         * row per listed user, and may broadcast the group's mute state. Returns at once; all work
         * happens later in the callback.
         */
        public static void getGroupByGroupId(final long groupId) {
                Call call = ImApi.getGroupByGroupId(groupId);
                // The callback runs on an OkHttp worker thread, so the database writes and the
                // broadcast below happen off the caller's thread.
                call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                                ResponseBody body = response.body();
                                // The whole body is read into a string here, before the try, so
                                // the JSON parsing below works on an in-memory copy.
                                String responseCody = body.string();
                                try {
                                        JSONObject obj = null;
                                        obj = new JSONObject(responseCody);
                                        // A missing or non-boolean "status" throws JSONException,
                                        // which lands in the catch below and leaves the database
                                        // untouched.
                                        if (obj.getBoolean("status")) {
                                                // Only an object payload is handled; a string, array
                                                // or null "data" falls through silently and nothing
                                                // is written.
                                                if (obj.get("data")instanceof org.json.JSONObject) {
                                                        JSONObject result = obj.getJSONObject("data");

                                                        // The payload can carry its own "status"; when that
                                                        // is false the method returns before any write, and
                                                        // the finally block still closes the body.
                                                        if (result.has("status") && !result.getBoolean("status")) {
                                                                return;
                                                        }

                                                        long id = result.getLong("groupId");
                                                        // getString throws when the key is absent, so
                                                        // "groupName", "avatar", "announcement" and
                                                        // "ownerId" are effectively required; a missing one
                                                        // aborts the whole sync through the catch.
                                                        String groupName = StrUtil.isNull(result.getString("groupName")) ? "" : result.getString("groupName");
                                                        int groupType = 0;

                                                        // Group type falls back to NORMAL both when the key
                                                        // is absent and when StrUtil.isNull flags its value;
                                                        // otherwise getInt also accepts a numeric string,
                                                        // e.g. "2" becomes 2, while a non-numeric string
                                                        // throws.
                                                        if(result.has("type")){


                                                                if(StrUtil.isNull(result.getString("type"))){
                                                                        groupType =Groups.GroupType.NORMAL.getType() ;

                                                                }else{
                                                                        groupType =result.getInt ("type") ;

                                                                }
                                                        }else{
                                                                groupType =Groups.GroupType.NORMAL.getType() ;
                                                        }
                                                        int mute = 0;
                                                        // Mute stays 0 unless the key is present and not
                                                        // flagged by StrUtil.isNull.
                                                        if (result.has("mute") && !StrUtil.isNull(result.getString("mute"))) {
                                                                mute = result.getInt("mute");
                                                        }
                                                        String avatar = StrUtil.isNull(result.getString("avatar")) ? "" : result.getString("avatar");
                                                        String announcement = StrUtil.isNull(result.getString("announcement")) ? "" : result.getString("announcement");
                                                        // A flagged ownerId yields null, and the update
                                                        // branch then keeps whatever owner the stored row
                                                        // already had.
                                                        Long ownerId = StrUtil.isNull(result.getString("ownerId")) ? null : result.getLong("ownerId");
                                                        Long serviceId=null;
                                                        // The server's "platformType" field is what gets
                                                        // stored as the group's serviceId; as with ownerId,
                                                        // null means the stored value is left alone.
                                                        if(result.has("platformType")&& !StrUtil.isNull(result.getString("platformType"))){
                                                                serviceId=result.getLong("platformType");
                                                        }
                                                        Groups groups = Groups.findByGroupId(id);
                                                        boolean muteBool=false;
                                                        // Only the exact value 1 counts as muted; 0, 2 or
                                                        // any other number gives false.
                                                        if(mute == 1) {
                                                                muteBool = true;
                                                        }
                                                        // Existing group: every field from the response
                                                        // overwrites the stored one, except owner and
                                                        // serviceId when those came back empty.
                                                        if (groups != null) {
                                                                groups.setName(groupName);
                                                                groups.setGroupType(groupType);
                                                                groups.setMute(muteBool);
                                                                // When not muted, the mute column is also passed to
                                                                // setToDefault, the same pairing used for kickout
                                                                // just below.
                                                                if(!muteBool) {
                                                                        groups.setToDefault("mute");
                                                                }
                                                                groups.setAvatar(avatar);
                                                                groups.setAnnouncement(announcement);

                                                                if (ownerId != null) {
                                                                        groups.setOwner(ownerId);
                                                                }
                                                                if(serviceId!=null){
                                                                        groups.setServiceId(serviceId);
                                                                }

                                                                // Each refresh of a known group clears its
                                                                // kicked-out flag, so a group the user was marked as
                                                                // removed from becomes active again once the server
                                                                // lists it.
                                                                groups.setKickout(false);
                                                                groups.setToDefault("kickout");
                                                                // Writes the changes back to the row found by
                                                                // findByGroupId, addressed by its local id.
                                                                groups.update(groups.getId());
                                                        } else {
                                                                // Unknown group: a new row is built from the same
                                                                // parsed values; kickout is not set here.
                                                                groups = new Groups();
                                                                groups.setGroupId(id);
                                                                groups.setName(groupName);
                                                                groups.setGroupType(groupType);
                                                                groups.setMute(muteBool);

                                                                groups.setAvatar(avatar);
                                                                groups.setAnnouncement(announcement);
                                                                if (ownerId != null) {
                                                                        groups.setOwner(ownerId);
                                                                }
                                                                if(serviceId!=null){
                                                                        groups.setServiceId(serviceId);
                                                                }
                                                                // The condition passed with the insert matches on
                                                                // groupId, the same key used by findByGroupId above.
                                                                groups.saveIfNotExist(" groupId=?",String.valueOf(id));
                                                        }
                                                        // Members are synced only while a user id is known;
                                                        // without one the group row is still saved but
                                                        // members and the mute notice are skipped.
                                                        Long currentUserId = AppStatusManager.userId;
                                                        if (null != currentUserId) {
                                                                // A missing "groupUsers" array throws here, after
                                                                // the group row has already been written, so the
                                                                // group is kept while members and the broadcast are
                                                                // lost.
                                                                JSONArray result2 = result.getJSONArray("groupUsers");

                                                                for (int i = 0; i < result2.length(); ++i) {
                                                                        JSONObject o = result2.getJSONObject(i);
                                                                        long userId = o.getLong("userId");
                                                                        String nickName = StrUtil.isNull(o.getString("nickName")) ? "" : o.getString("nickName");

                                                                        int memberType = 0;

                                                                        // Member type follows the same fallback as group
                                                                        // type: absent or flagged means NORMAL, otherwise
                                                                        // the value is read with getInt.
                                                                        if(o.has("memberType")){


                                                                                if(StrUtil.isNull(o.getString("memberType"))){
                                                                                        memberType =GroupMember.MemberType.NORMAL.getType() ;

                                                                                }else{
                                                                                        memberType =o.getInt ("memberType") ;

                                                                                }
                                                                        }else{
                                                                                memberType =GroupMember.MemberType.NORMAL.getType() ;
                                                                        }

                                                                        // Rows are keyed by the pair groupId and userId; a
                                                                        // user in two groups has one GroupMember row per
                                                                        // group.
                                                                        GroupMember member = GroupMember.getByGroupIdAndUserId(id, userId);
                                                                        if (member != null) {
                                                                                member.setUserId(userId);
                                                                                member.setNickName(nickName);
                                                                                // currentUserId is a Long, but comparing it with the
                                                                                // primitive userId unboxes it, so this is a value
                                                                                // comparison and not a reference check.
                                                                                member.setMe(userId == currentUserId);
                                                                                // Resetting "deleted" brings back a member row that
                                                                                // had been marked deleted, since the server lists
                                                                                // the user again.
                                                                                member.setToDefault("deleted");
                                                                                member.setMemberType(memberType);
                                                                                member.update(member.getId());
                                                                        } else {
                                                                                member = new GroupMember();
                                                                                member.setGroupId(id);
                                                                                member.setUserId(userId);
                                                                                member.setNickName(nickName);
                                                                                member.setMemberType(memberType);
                                                                                member.setMe(userId == currentUserId);
                                                                                // New member rows are saved with the same groupId
                                                                                // and userId pair as the condition used for the
                                                                                // lookup above.
                                                                                member.saveIfNotExist(" groupId=? and userId=?",String.valueOf(id),String.valueOf(userId));
                                                                        }

                                                                        // Each member without a Contact row starts a
                                                                        // separate asynchronous profile fetch; a group of 50
                                                                        // members with 10 unknown users fires 10 extra
                                                                        // requests, which finish in any order after this
                                                                        // callback.
                                                                        Contact contact= Contact.findByUserId(userId);
                                                                        if(contact==null){
                                                                                ImApiUtils.getUserInfoAndSave(userId);
                                                                        }
                                                                }

                                                                //禁言状态通知
                                                                if(!GroupMember.isManager(id, currentUserId)) {
                                                                        // Only a user who is not a manager of this group
                                                                        // gets the notice; it carries the group id as
                                                                        // sessionServerId, the GROUP chat type and the
                                                                        // parsed mute flag.
                                                                        Intent intent = new Intent();
                                                                        intent.setAction("muteNotice");
                                                                        intent.putExtra("sessionServerId", id);
                                                                        intent.putExtra("cType", ChatType.GROUP.getType());
                                                                        intent.putExtra("mute", muteBool);

                                                                        // Sent through the app's local broadcast manager, so
                                                                        // only in-process receivers registered for the
                                                                        // "muteNotice" action see it.
                                                                        LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
                                                                }

                                                        }

                                                }
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any exception ends the sync at the point it was thrown;
                                        // rows already written before it stay in the database.
                                        Log.e(TAG, "onResponse:getGroupByGroupId " , e);
                                }finally {
                                        // Runs on every exit path, including the early returns
                                        // above, so the response body is always released.
                                        if (body!=null){
                                                body.close();
                                        }

                                }
                        }

                        // Network failures are dropped without a log or retry; the local data
                        // simply stays as it was.
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }
                });
        }

        /**
         * Fetches one user's profile and records both a Contact and a GroupMember row linking that
         * user to the given groupId; existing rows are not changed.
         */
        public static void getUserInfo(final long userId,final long groupId) {
                Call call = ImApi.getUserInfo(userId);
                call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                                ResponseBody body = response.body();
                                String responseCody = body.string();
                                try {
                                        JSONObject obj = null;
                                        obj = new JSONObject(responseCody);
                                        boolean status=obj.getBoolean("status");
                                        if (status) {
                                                // This endpoint sends "data" as a string holding
                                                // JSON, which is parsed a second time below; any
                                                // other type returns without writing.
                                                if (!(obj.get("data")instanceof String)) {
                                                        return ;
                                                }
                                                String jsonInfo=obj.getString("data");
                                                JSONObject result = new JSONObject(jsonInfo);
                                                // "id", "nickName" and "avatar" are read with
                                                // throwing getters, so a profile lacking any of them
                                                // is skipped through the catch.
                                                long id = result.getLong("id");
                                                String nickName = StrUtil.isNull(result.getString("nickName")) ? "" : result.getString("nickName");
                                                String avatar = StrUtil.isNull(result.getString("avatar")) ? "" : result.getString("avatar");
                                                if(status) {
                                                        // A blank nickname is replaced by the numeric id,
                                                        // e.g. id 1024 is stored under the name "1024".
                                                        if(StringUtil.isBlank(nickName)){
                                                                nickName=String.valueOf(id);
                                                        }
                                                        Contact contact=new Contact();
                                                        contact.setUserId(id);
                                                        contact.setName(nickName);
                                                        contact.setAvatar(avatar);
                                                        // The "me" flag compares the requested userId, not
                                                        // the id returned by the server, against the current
                                                        // user; when no user id is known the flag is left
                                                        // unset.
                                                        if(AppStatusManager.userId!=null && userId==AppStatusManager.userId) {
                                                                contact.setMe(true);
                                                        }
                                                        // Insert-only: if a contact with this userId already
                                                        // exists, its name and avatar are not refreshed.
                                                        contact.saveIfNotExist(" userId=? ",String.valueOf(id));

                                                        // The membership row gets only group, user and
                                                        // nickname; member type and the "me" flag keep their
                                                        // model defaults.
                                                        GroupMember member = new GroupMember();
                                                        member.setGroupId(groupId);
                                                        member.setNickName(nickName);
                                                        member.setUserId(id);
                                                        member.saveIfNotExist(" groupId=? and userId=? ",String.valueOf(groupId),String.valueOf(id));


                                                }
                                        }
                                } catch (Exception e) {

                                        e.printStackTrace();
                                        Log.e(TAG, "onResponse: getUserInfo" ,e );
                                }finally {
                                        if (body!=null){
                                                body.close();
                                        }

                                }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {

                        }
                });
        }


        /**
         * Fetches a profile and inserts it as a non-friend Contact; getGroupByGroupId calls this
         * for group members it has no contact for.
         */
        public static void getUserInfoAndSave(final long userId) {
                Call call = ImApi.getUserInfo(userId);
                call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                                ResponseBody body = response.body();
                                String responseCody = body.string();
                                try {
                                        JSONObject obj = null;
                                        obj = new JSONObject(responseCody);
                                        boolean status=obj.getBoolean("status");
                                        if (status) {
                                                if (!(obj.get("data")instanceof String)) {
                                                        return ;
                                                }
                                                // Unlike getUserInfo, nothing is saved here unless a
                                                // current user id is known; without one the callback
                                                // returns after the status checks.
                                                Long cuurentUserId = AppStatusManager.userId;
                                                if(null==cuurentUserId){
                                                        return ;
                                                }

                                                String jsonInfo=obj.getString("data");
                                                JSONObject result = new JSONObject(jsonInfo);
                                                long id = result.getLong("id");
                                                // Missing "id", "nickName" or "avatar" keys throw
                                                // and are only logged, so that user stays without a
                                                // contact until another fetch succeeds.
                                                String nickName = StrUtil.isNull(result.getString("nickName")) ? "" : result.getString("nickName");
                                                String avatar = StrUtil.isNull(result.getString("avatar")) ? "" : result.getString("avatar");
                                                if(status) {
                                                        if(StringUtil.isBlank(nickName)){
                                                                nickName=String.valueOf(id);
                                                        }
                                                        Contact contact=new Contact();
                                                        contact.setUserId(id);
                                                        contact.setName(nickName);
                                                        // The remark name starts out equal to the nickname,
                                                        // or to the id when the nickname was blank.
                                                        contact.setRemarkName(nickName);
                                                        // The creation time is the moment the response is
                                                        // processed on this device, not a server value.
                                                        contact.setCreateTime(new Date());
                                                        contact.setAvatar(avatar);
                                                        // cuurentUserId is a Long unboxed against the
                                                        // primitive userId, so this compares values.
                                                        if(userId==cuurentUserId) {
                                                                contact.setMe(true);
                                                        }

                                                        // As in getUserInfo, an existing contact row is left
                                                        // as it was.
                                                        contact.saveIfNotExist(" userId=? ",String.valueOf(id));

                                                }
                                        }
                                } catch (Exception e) {

                                        Log.e(TAG, "onResponse:getUserInfoAndSave ",e );
                                }finally {
                                        if (body!=null){
                                                body.close();
                                        }

                                }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {

                        }
                });
        }

    /**
     * Fetches a profile and stores the user as a friend Contact, overwriting any existing row for
     * that user.
     */
    public static void getUserInfoAndSaveFriend(final long userId) {
        Call call = ImApi.getUserInfo(userId);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                ResponseBody body = response.body();
                String responseCody = body.string();
                try {
                    JSONObject obj = null;

                    obj = new JSONObject(responseCody);
                    boolean status=obj.getBoolean("status");
                    if (status) {
                        // Same double-encoded payload as the other profile fetches: a non-string
                        // "data" returns without writing.
                        if (!(obj.get("data")instanceof String)) {
                            return ;
                        }

                        String jsonInfo=obj.getString("data");
                        JSONObject result = new JSONObject(jsonInfo);
                        long id = result.getLong("id");
                        String nickName = StrUtil.isNull(result.getString("nickName")) ? "" : result.getString("nickName");
                        String avatar = StrUtil.isNull(result.getString("avatar")) ? "" : result.getString("avatar");
                        if(status) {
                            if(StringUtil.isBlank(nickName)){
                                nickName=String.valueOf(id);
                            }
                            Contact contact=new Contact();
                            contact.setUserId(id);
                            contact.setName(nickName);
                            contact.setRemarkName(nickName);
                            // Marks the contact as a friend and sets the CanAndGroup flag, which
                            // the other profile fetches leave unset.
                            contact.setFriend(true);
                            contact.setCanAndGroup(true);
                            contact.setCreateTime(new Date());
                            contact.setAvatar(avatar);
                            if(AppStatusManager.userId!=null && userId==AppStatusManager.userId) {
                                contact.setMe(true);
                            }
                            // saveOrUpdate, unlike the insert-only saves elsewhere, rewrites an
                            // existing row, so a contact first created by getUserInfoAndSave is
                            // turned into a friend here, with its remark name and creation time
                            // reset.
                            contact.saveOrUpdate(" userId=? ",String.valueOf(id));

                        }
                    }
                } catch (Exception e) {

                    Log.e(TAG, "onResponse: ",e );
                }finally {
                    if (body!=null){
                        body.close();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }


        /**
         * Asks the server for the sensitive-word list version and returns it, or 0 when anything
         * fails. The call blocks on execute, so it must run off the Android main thread.
         */
        public static int getSensitiveVersion(){
                int version = 0;
                ResponseBody body = null;
                try{
                        Call call = ImApi.getSensitiveVersion();
                        // Synchronous execute: the result is returned directly instead of through
                        // a callback.
                        Response resp = call.execute();
                        body = resp.body();

                        // A non-2xx HTTP status skips parsing and leaves the version at 0.
                        if(resp.isSuccessful()){
                                String responseCody =body.string();
                                JSONObject obj = null;

                                obj = new JSONObject(responseCody);
                                boolean status = obj.getBoolean("status");
                                if (status) {

                                        // Here "data" must be an object; a string payload throws
                                        // and the catch yields 0.
                                        JSONObject result = obj.getJSONObject("data");
                                        // The result is accepted only when "code" is the string
                                        // "10000"; a missing code is compared as "" and fails,
                                        // leaving 0.
                                        if("10000".equals(result.has("code")?result.getString("code"):"")){
                                                String res = result.has("res")?result.getString("res"):"";
                                                if(!StringUtil.isBlank(res)){
                                                        // "res" must be a decimal integer string, e.g. "37"
                                                        // gives 37; a value such as "v2" throws
                                                        // NumberFormatException, which the catch turns into
                                                        // a return of 0.
                                                        version = Integer.valueOf(res);
                                                }
                                        }
                                }
                        }
                }catch (Exception e){
                        Log.e(TAG, "getSensitiveVersion: ",e );
                } finally {
                        // The body is opened only after execute succeeds, so it can be null here
                        // when the call itself threw.
                        if (body!=null){
                                body.close();
                        }
                }
                // 0 doubles as the value for every failure path, so callers cannot tell a real
                // version 0 from an error.
                return version;
        }

}
