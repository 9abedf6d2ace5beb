/*
 * Carries a group notice that members were removed. It mirrors the add notice: toJson and
 * parseJson move a typed userIds array, displayNoticeMsg builds localized text naming who removed
 * whom, and executeNotice kicks the listed members out of the group and then broadcasts. userIds
 * must be filled by setUserIds or parseJson before display or execute.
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

public class DelMemberNotice extends NoticeAttachment {

    /**
     * Empty by default. setUserIds stores the caller's list reference as is.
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
            json.put("type", NoticeType.DelMember.getType());
            JSONArray array = new JSONArray(getUserIds());
            json.put("userIds", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static DelMemberNotice parseJson(String data) {
        DelMemberNotice attachment = new DelMemberNotice();
        try {
            JSONObject json = new JSONObject(data);

            // A missing array throws, and the catch returns a notice with no type and no members.
            // A bad element also skips setType.
            JSONArray arr = json.getJSONArray("userIds");
            List<Long> temp = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                temp.add(arr.getLong(i));
            }
            attachment.setType(NoticeType.DelMember);

            attachment.setUserIds(temp);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }


    public String displayNoticeMsg(long sessionServerId, long from, String fromName) {

        String noticeFormat = UIUtils.getString(R.string.str_chat_del_member);

        StringBuffer sb = new StringBuffer();
        // The current user becomes the "you" string; any other remover is shown quoted.
        if(from == AppStatusManager.userId){
            sb.append(UIUtils.getString(R.string.str_chat_you));
        }else{
            String displayName = GroupMember.getNickName(sessionServerId,from);
            // Unlike the add notice, a missing nickname falls back to the passed fromName through
            // StrUtil.init rather than to the "stranger" string.
            fromName = StrUtil.isEmpty(displayName) ? StrUtil.init(fromName) : displayName;
            sb.append("\"").append(fromName).append("\"");
        }


        StringBuffer sb2 = new StringBuffer();
        sb2.append("\"");
        // Builds one quoted, comma-joined list. For example, ids [7, 9] with nickname Bo for 7 and
        // none for 9 give "Bo,<stranger>".
        for(int i=0;i<userIds.size();i++){
            long userId = userIds.get(i);
            if(userId == AppStatusManager.userId){
                sb2.append(UIUtils.getString(R.string.str_chat_you));
            }else{
                String nickName = GroupMember.getNickName(sessionServerId, userId);
                if(StrUtil.isEmpty(nickName)){
                    nickName = UIUtils.getString(R.string.str_chat_stranger);
                }
                sb2.append(nickName);
            }

            if(i!=userIds.size()-1){
                sb2.append(",");
            }
        }

        sb2.append("\"");


        // The format resource takes the remover first, then the removed members.
        return String.format(noticeFormat,sb.toString(),sb2.toString());
    }




    public void executeNotice(Message msg) {
        // Members are removed before the broadcast, so listeners reading the group afterwards no
        // longer see them.
        GroupMember.kickoutMembers(msg.getSessionServerId(),userIds);

        Intent intent = new Intent();
        intent.setAction("kickoutNotice");
        intent.putExtra("sessionServerId",msg.getSessionServerId());
        intent.putExtra("cType", ChatType.GROUP.getType());
        // The kickout extra set to true separates this from the add notice, which uses the same
        // action name.
        intent.putExtra("kickout", true);

        LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
    }

}
