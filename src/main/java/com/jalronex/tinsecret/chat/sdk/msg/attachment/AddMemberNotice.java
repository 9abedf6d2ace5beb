/*
 * Represents a group notice that users were added. It writes the added user ids to JSON under the
 * AddMember type, reads them back from JSON, and renders the notice text from each person's group
 * nickname. executeNotice passes the ids to GroupMember.addMembers for the message's
 * sessionServerId. It then sends a local "kickoutNotice" broadcast with kickout false, so
 * listeners can refresh the member list.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import android.content.Intent;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMemberNotice extends NoticeAttachment{

    List<Long> userIds = new ArrayList<>();

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", NoticeType.AddMember.getType());
            JSONArray userIdsJson = new JSONArray(getUserIds());
            json.put("userIds", userIdsJson);
        }catch (Exception e){
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Any parse failure is only printed; the returned notice then keeps its empty id list, and
     * this method does not set its type.
     */
    public static AddMemberNotice parseJson(String content){
        AddMemberNotice attachment = new AddMemberNotice();
        try {

            JSONObject json = new JSONObject(content);
            JSONArray userIdsJson = json.getJSONArray("userIds");
            List<Long> userIds = new ArrayList<>();
            for (int i = 0; i < userIdsJson.length(); i++) {
                userIds.add(userIdsJson.getLong(i));
            }
            attachment.setType(NoticeType.AddMember);
            attachment.setUserIds(userIds);
        }catch (Exception e){
            e.printStackTrace();
        }

        return attachment;
    }



    /**
     * The format string takes two arguments. The first is the operator: the current user shows as
     * the "you" label, anyone else as a quoted group nickname or the stranger label. The second is
     * the quoted, comma-joined list of added users. nickName is not read here.
     */
    public String displayNoticeMsg(long groupId, long userId, String nickName) {
        String notice_msg = UIUtils.getString(R.string.str_chat_add_member);
        StringBuffer noticeUser = new StringBuffer();
        if (userId == AppStatusManager.userId){
            noticeUser.append(UIUtils.getString(R.string.str_chat_you));
        }else {
            String groupNickName = GroupMember.getNickName(groupId, userId);
            if (StrUtil.isEmpty(groupNickName)){
                groupNickName = UIUtils.getString(R.string.str_chat_stranger);
            }

            noticeUser.append("\"").append(groupNickName).append("\"");
        }

        StringBuffer partyUser = new StringBuffer();
        partyUser.append("\"");
        for (int i=0; i<userIds.size(); i++){
            long uId = userIds.get(i);
            if (uId == AppStatusManager.userId){
                partyUser.append(UIUtils.getString(R.string.str_chat_you));
            }else {
                // The cap applies only to users other than the current one, at index 7 and up.
                // Example: ten added ids, none of them the current user, give names 0 to 6, then
                // ",等..." (the comma was added after index 6), and the loop stops.
                if (i > 6) {//只展示7个
                    partyUser.append("等...");
                    break;
                }
                String groupNickName = GroupMember.getNickName(groupId, uId);
                if (StrUtil.isEmpty(groupNickName)){
                    groupNickName = UIUtils.getString(R.string.str_chat_stranger);
                }
                partyUser.append(groupNickName);
            }
            if (i != userIds.size()-1){
                partyUser.append(",");
            }
        }

        partyUser.append("\"");

        notice_msg = String.format(notice_msg, noticeUser.toString(), partyUser.toString());

        return notice_msg;
    }

    @Override
    public void executeNotice(Message message) {
        GroupMember.addMembers(message.getSessionServerId(), userIds);

        //发送群成员变更广播
        Intent intent = new Intent();
        // The add and delete notices share this action; receivers tell them apart by the kickout
        // extra.
        intent.setAction("kickoutNotice");
        intent.putExtra("sessionServerId", message.getSessionServerId());
        intent.putExtra("cType", ChatType.GROUP.getType());
        intent.putExtra("kickout", false);
        LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
    }
}
