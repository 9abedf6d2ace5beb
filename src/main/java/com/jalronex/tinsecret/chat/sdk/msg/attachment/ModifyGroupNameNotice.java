/*
 * Carries a group rename as a notice payload: the name travels under "name" in the JSON,
 * displayNoticeMsg builds the chat line from the actor and the new name, and executeNotice applies
 * the name to local data.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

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
        JSONObject json = new JSONObject();
        try {
            json.put("type", NoticeType.ModifyGroupName.getType());
            json.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static ModifyGroupNameNotice parseJson(String data) {
        ModifyGroupNameNotice notice = new ModifyGroupNameNotice();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing key becomes ""; if data is not valid JSON, the catch leaves both name and
            // type null.
            notice.setName(jsonObject.has("name") ? jsonObject.getString("name") : "");
            notice.setType(NoticeType.ModifyGroupName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }

    public String displayNoticeMsg(long fromUserId, String fromName) {
        String stringFormat = UIUtils.getString(R.string.str_chat_modify_group_name);

        StringBuffer fromBuffer = new StringBuffer();
        // Comparing with AppStatusManager.userId decides whether the actor reads as the "you"
        // resource or as the quoted sender name.
        if (fromUserId == AppStatusManager.userId) {
            fromBuffer.append(UIUtils.getString(R.string.str_chat_you));
        } else {
            fromBuffer.append("\"");
            fromBuffer.append(fromName);
            fromBuffer.append("\"");
        }

        StringBuffer nameBuffer = new StringBuffer();
        nameBuffer.append("\"");
        nameBuffer.append(getName());
        nameBuffer.append("\"");

        // Both arguments arrive already wrapped in double quotes, except when the actor is the
        // "you" label.
        return String.format(stringFormat, fromBuffer.toString(), nameBuffer.toString());
    }

    @Override
    public void executeNotice(Message message) {
        // The name is written to two rows, the group row and the GROUP-type session with the same
        // server id; each write is skipped if its row is missing, and neither write depends on the
        // other.
        Groups group = Groups.findByGroupId(message.getSessionServerId());
        if(group!=null){
            group.setName(this.name);
            group.save();
        }

        Session session = Session.findBySessionServerIdAndChatType(message.getSessionServerId(), ChatType.GROUP.getType());
        if(session!=null){
            session.setName(this.name);
            session.save();
        }
    }
}
