/*
 * Represents a group notice that users were removed, in the same shape as the add-member notice:
 * JSON with the DelMember type and a userIds array, notice text built from group nicknames, and a
 * local effect. executeNotice passes the ids to GroupMember.kickoutMembers for the message's
 * sessionServerId. It then sends the shared "kickoutNotice" broadcast with kickout true.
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

public class DelMemberNotice extends NoticeAttachment{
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
            json.put("type", NoticeType.DelMember.getType());
            JSONArray uIdsArr = new JSONArray(getUserIds());
            json.put("userIds", uIdsArr);
        }catch (Exception e){
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * On any exception only a stack trace is printed; the returned notice keeps its empty userIds
     * list, and this method sets no type.
     */
    public static DelMemberNotice parseJson(String content){
        DelMemberNotice attachment = new DelMemberNotice();
        try {

            JSONObject json = new JSONObject(content);
            JSONArray uIdsArr = json.getJSONArray("userIds");
            List<Long> userIds = new ArrayList<>();
            for (int i = 0; i < uIdsArr.length(); i++) {
                userIds.add(uIdsArr.getLong(i));
            }
            attachment.setType(NoticeType.DelMember);
            attachment.setUserIds(userIds);
        }catch (Exception e){
            e.printStackTrace();
        }

        return attachment;
    }



    /**
     * Unlike the add notice, an operator without a group nickname falls back to the passed
     * nickName, run through StrUtil.init, instead of the stranger label. Every removed user is
     * listed, with no limit on count.
     */
    public String displayNoticeMsg(long groupId, long userId, String nickName) {
        String notice_msg = UIUtils.getString(R.string.str_chat_del_member);
        StringBuffer noticeUser = new StringBuffer();
        if (userId == AppStatusManager.userId){
            noticeUser.append(UIUtils.getString(R.string.str_chat_you));
        }else {
            String groupNickName = GroupMember.getNickName(groupId, userId);
            if (StrUtil.isEmpty(groupNickName)) {
                groupNickName = StrUtil.init(nickName);
            }

            noticeUser.append("\"").append(groupNickName).append("\"");
        }

        StringBuffer partyUser = new StringBuffer();
        partyUser.append("\"");
        // Each removed id becomes the "you" label, its group nickname or the stranger label, with
        // commas between entries; an empty list renders as just two quotes.
        for (int i=0; i<userIds.size(); i++){
            long uId = userIds.get(i);
            if (uId == AppStatusManager.userId){
                partyUser.append(UIUtils.getString(R.string.str_chat_you));
            }else {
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
        // The member store call runs before the broadcast is sent, so listeners react only after
        // the removal has been applied.
        GroupMember.kickoutMembers(message.getSessionServerId(), userIds);

        //发送群成员变更广播
        Intent intent = new Intent();
        intent.setAction("kickoutNotice");
        intent.putExtra("sessionServerId", message.getSessionServerId());
        intent.putExtra("cType", ChatType.GROUP.getType());
        intent.putExtra("kickout", true);
        LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
    }
}
