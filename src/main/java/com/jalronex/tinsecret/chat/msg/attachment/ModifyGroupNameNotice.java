/*
 * Carries a group rename: it writes the new name and its type to JSON, reads it back, renders who
 * renamed the group and the new name, and applies the name locally. executeNotice updates both the
 * group row and the group's session row, since the session row holds its own name.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.NoticeType;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.Groups;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.sql.model.Session;
import com.jalronex.tinsecret.chat.utils.UIUtils;

import org.json.JSONObject;

public class ModifyGroupNameNotice extends NoticeAttachment {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put("type", NoticeType.ModifyGroupName.getType());
            // A null name leaves the key out of the JSON, and parseJson then yields an empty
            // string.
            jsonObject.put("name", this.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static ModifyGroupNameNotice parseJson(String content) {
        ModifyGroupNameNotice noticeAttachment = new ModifyGroupNameNotice();
        // A missing name key becomes an empty name; a parse failure is printed and leaves both
        // type and name null.
        try {
            //将名称赋值
            JSONObject jsonObject = new JSONObject(content);
            noticeAttachment.setName(jsonObject.has("name")?jsonObject.getString("name"):"");
            noticeAttachment.setType( NoticeType.ModifyGroupName );
        } catch (Exception e) {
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
    public String displayNoticeMsg(long fromId,String fromName) {
        String msgContent = UIUtils.getString(R.string.str_chat_modify_group_name);
        StringBuffer uName = new StringBuffer();
        //如果是当前用户，则显示"您"
        if(fromId == AppStatusManager.userId) {
            uName.append(UIUtils.getString(R.string.str_chat_you));
        }else{
            uName.append("\"").append(fromName).append("\"");
        }
        StringBuffer gName = new StringBuffer();
        gName.append("\"").append(this.getName()).append("\"");
        // There are two format arguments in order: the actor (the 'you' string or the quoted
        // sender name), then the quoted new name, so the name Team is passed as "Team".
        return String.format(msgContent,uName.toString(),gName.toString());
    }

    public void executeNotice(Message message) {
        Groups groups = Groups.findByGroupId( message.getSessionServerId());
        // Each table is updated on its own: a missing group row does not stop the session update,
        // and the reverse holds too.
        if(groups != null) {
            //更新到本地群表
            groups.setName(this.name);
            groups.save();
        }
        //更新会话表对应的名称
        Session session = Session.findBySessionServerIdAndChatType(message.getSessionServerId(), ChatType.GROUP.getType());
        if(session != null) {
            session.setName(this.name);
            session.save();
        }
    }
}
