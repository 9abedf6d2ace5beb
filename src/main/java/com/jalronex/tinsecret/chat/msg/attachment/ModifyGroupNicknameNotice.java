/*
 * Carries a change of a member's nickname inside a group: it serializes the nickname with its
 * type, parses it back, renders who set which nickname, and saves the nickname on that member's
 * local row. The nickname field is shared state; the setter fills it for sending and parseJson
 * fills it on receipt, and toJson, displayNoticeMsg and executeNotice read it.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.NoticeType;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.GroupMember;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.utils.UIUtils;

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
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put("type", NoticeType.ModifyGroupNickName.getType());
            // The JSON key is nickName with a capital N, and parseJson reads the same key.
            jsonObject.put("nickName", nickName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static ModifyGroupNicknameNotice parseJson(String content){
        ModifyGroupNicknameNotice noticeAttachment = new  ModifyGroupNicknameNotice();
        // A missing nickName key becomes an empty string; on a parse error the exception is
        // printed and the type stays null.
        try{
            //将名称赋值
            JSONObject jsonObject = new JSONObject(content);
            noticeAttachment.setNickName(jsonObject.has("nickName")?jsonObject.getString("nickName"):"");
            noticeAttachment.setType( NoticeType.ModifyGroupNickName );
        }catch(Exception e){
            e.printStackTrace();
        }
        return noticeAttachment;
    }

    /**
     * 显示通知信息
     * @param fromId
     * @param fromName
     * @return
     */
    public String displayNoticeMsg(long fromId, String fromName) {
        String msgContent =UIUtils.getString(R.string.str_chat_modify_group_nickname);
        StringBuffer uName = new StringBuffer();
        //如果是当前用户，则显示"您"
        if(fromId == AppStatusManager.userId) {
            uName.append(UIUtils.getString(R.string.str_chat_you));
        }else{
            uName.append("\"").append(fromName).append("\"");
        }
        StringBuffer uNickName = new StringBuffer();
        uNickName.append("\"").append(this.getNickName()).append("\"");
        // The arguments are the actor, then the quoted nickname; with an empty nickname the second
        // argument is just two quotes.
        return String.format(msgContent,uName.toString(),uNickName.toString());
    }

    public void executeNotice(Message message) {
        // The changed member is the message's sender in that group; if that row is not stored
        // locally, the notice is ignored.
        GroupMember groupMember = GroupMember.getByGroupIdAndUserId(message.getSessionServerId(), message.getUserId());
        if(groupMember != null) {
            //更新群昵称
            groupMember.setNickName(this.nickName);
            groupMember.save();
        }
    }
}
