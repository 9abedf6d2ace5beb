/*
 * Carries a group notice that members were added. toJson writes the notice type and a userIds
 * array, and parseJson reads the array back. displayNoticeMsg turns the ids into localized text
 * naming who added whom. executeNotice stores the new members for the group and then sends a local
 * broadcast. Both display and execute read userIds, so setUserIds or parseJson has to fill it
 * first.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import android.content.Intent;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.NoticeType;
import com.jalronex.tinsecret.chat.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.GroupMember;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.utils.StrUtil;
import com.jalronex.tinsecret.chat.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMemberNotice extends NoticeAttachment {

    /**
     * Starts empty, so display and execute work on zero members if nothing is set. setUserIds
     * swaps in the caller's list without copying it.
     */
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
            // The JSONArray is built from the list, so each Long is written as a JSON number.
            JSONArray array = new JSONArray(getUserIds());
            json.put("userIds", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static AddMemberNotice parseJson(String data) {
        AddMemberNotice attachment = new AddMemberNotice();
        try {
            JSONObject json = new JSONObject(data);

            // getJSONArray throws when "userIds" is missing. The exception is caught, so the
            // notice comes back with no type set and an empty member list. setType runs after the
            // loop, so one non-numeric element also leaves the type unset.
            JSONArray arr = json.getJSONArray("userIds");
            List<Long> temp = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                temp.add(arr.getLong(i));
            }
            attachment.setType(NoticeType.AddMember);
            attachment.setUserIds(temp);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }


    public String displayNoticeMsg(long sessionServerId, long from, String fromName) {

        String noticeFormat = UIUtils.getString(R.string.str_chat_add_member);

        StringBuffer fromSb = new StringBuffer();
        // The current user is shown with the localized "you" string, without quotes. Anyone else
        // is shown by quoted group nickname.
        if (from == AppStatusManager.userId) {
            fromSb.append(UIUtils.getString(R.string.str_chat_you));
        } else {
            String nickName = GroupMember.getNickName(sessionServerId,from);
            // The fromName argument is overwritten here and never read. A missing nickname falls
            // back to the "stranger" string.
            fromName = StrUtil.isEmpty(nickName) ? UIUtils.getString(R.string.str_chat_stranger):nickName;
            fromSb.append("\"").append(fromName).append("\"");
        }



        StringBuffer memberSb = new StringBuffer();
        memberSb.append("\"");
        // For the ids [current user, 42], where 42 has the nickname Ann, this builds one quoted
        // list: "<you>,Ann". An empty list gives just two quote marks.
        for (int i = 0; i < userIds.size(); i++) {
            long userId = userIds.get(i);
            if (userId == AppStatusManager.userId) {
                memberSb.append(UIUtils.getString(R.string.str_chat_you));
            } else {
                String nickName = GroupMember.getNickName(sessionServerId, userId);
                if(StrUtil.isEmpty(nickName)){
                    nickName = UIUtils.getString(R.string.str_chat_stranger);
                }

                memberSb.append(nickName);
            }

            if (i != userIds.size() - 1) {
                memberSb.append(",");
            }
        }

        memberSb.append("\"");
        // The format resource takes two string arguments, in order: the adder, then the member
        // list.
        return String.format(noticeFormat, fromSb.toString(), memberSb.toString());
    }


    public void executeNotice(Message msg) {
        // Members are stored before the broadcast, so receivers that reload the group already see
        // them.
        GroupMember.addMembers(msg.getSessionServerId(),userIds);

        Intent intent = new Intent();
        // Uses the same action name as member removal; the kickout extra set to false is what
        // tells receivers this is an addition.
        intent.setAction("kickoutNotice");
        intent.putExtra("sessionServerId",msg.getSessionServerId());
        intent.putExtra("cType", ChatType.GROUP.getType());
        intent.putExtra("kickout", false);

        LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
    }



}
