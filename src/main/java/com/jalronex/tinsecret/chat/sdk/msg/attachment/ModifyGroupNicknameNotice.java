/*
 * Carries a member's group nickname change as a notice payload: the nickname travels under
 * "nickName" in the JSON, displayNoticeMsg turns it into a chat line, and executeNotice saves it
 * on the sender's member row.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import org.json.JSONObject;

public class ModifyGroupNicknameNotice extends NoticeAttachment {

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", NoticeType.ModifyGroupNickName.getType());
            // The key is "nickName" with a capital N, and parseJson reads the same key.
            json.put("nickName", nickName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static ModifyGroupNicknameNotice parseJson(String data) {
        ModifyGroupNicknameNotice notice = new ModifyGroupNicknameNotice();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing key becomes ""; if data is not valid JSON, the catch leaves both the
            // nickname and the type null.
            notice.setNickName(jsonObject.has("nickName") ? jsonObject.getString("nickName") : "");
            notice.setType(NoticeType.ModifyGroupNickName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }

    public String displayNoticeMsg(long fromUserId, String fromName) {
        String stringFormat = UIUtils.getString(R.string.str_chat_modify_group_nickname);

        StringBuffer fromBuffer = new StringBuffer();
        if (fromUserId == AppStatusManager.userId) {
            fromBuffer.append(UIUtils.getString(R.string.str_chat_you));
        } else {
            fromBuffer.append("\"");
            fromBuffer.append(fromName);
            fromBuffer.append("\"");
        }

        StringBuffer nickNameBuffer = new StringBuffer();
        nickNameBuffer.append("\"");
        nickNameBuffer.append(getNickName());
        nickNameBuffer.append("\"");

        // Example: if the local user sent it with nickname abc, the format receives the "you"
        // string and "abc" wrapped in quotes.
        return String.format(stringFormat, fromBuffer.toString(), nickNameBuffer.toString());
    }

    @Override
    public void executeNotice(Message message) {
        // The row updated is the one for the notice's sender in the group given by the session
        // server id; if no such member row exists, nothing is saved.
        GroupMember groupMember = GroupMember.getByGroupIdAndUserId(message.getSessionServerId(), message.getUserId());
        if(groupMember!=null){
            groupMember.setNickName(this.nickName);
            groupMember.save();
        }
    }
}
