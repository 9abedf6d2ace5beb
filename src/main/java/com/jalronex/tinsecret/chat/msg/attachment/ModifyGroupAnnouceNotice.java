/*
 * Carries a new group announcement: it serializes the announcement text with its type, restores it
 * from JSON, renders who changed the announcement and to what, and stores the new text in the
 * local group row. The announcement field is the state shared by these steps; the setter fills it
 * before sending, and parseJson fills it on receipt.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.NoticeType;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.Groups;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.utils.UIUtils;

import org.json.JSONObject;

public class ModifyGroupAnnouceNotice extends NoticeAttachment {

    private String announcement;

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put("type", NoticeType.ModifyGroupAnnouncement.getType());
            // With a null announcement org.json drops the key, so the receiving parseJson reads it
            // back as an empty string.
            jsonObject.put("announcement", announcement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static ModifyGroupAnnouceNotice parseJson(String content) {
        ModifyGroupAnnouceNotice noticeAttachment = new ModifyGroupAnnouceNotice();
        // A missing key gives an empty announcement. If the content fails to parse, the exception
        // is printed and the object keeps a null type and announcement; content arriving through
        // NoticeAttachment.parseJson has already parsed once.
        try {
            //将公告赋值
            JSONObject jsonObject = new JSONObject(content);
            noticeAttachment.setAnnouncement(jsonObject.has("announcement")?jsonObject.getString("announcement"):"");
            noticeAttachment.setType(NoticeType.ModifyGroupAnnouncement);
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
    public String displayNoticeMsg(long fromId, String fromName) {
        String msgContent = UIUtils.getString(R.string.str_chat_modify_group_announce);
        StringBuffer uName = new StringBuffer();
        //如果是当前用户，则显示"您"
        if(fromId== AppStatusManager.userId) {
            uName.append(UIUtils.getString(R.string.str_chat_you));
        }else{
            uName.append("\"").append(fromName).append("\"");
        }
        StringBuffer announce = new StringBuffer();
        announce.append("\"").append(this.getAnnouncement()).append("\"");
        // The format string takes two arguments in order: the actor, then the quoted announcement.
        return String.format(msgContent,uName.toString(),announce.toString());
    }

    public void executeNotice(Message message) {
        Groups groups = Groups.findByGroupId( message.getSessionServerId());
        //更新到本地
        if(groups != null) {
            groups.setAnnouncement(this.announcement);
            groups.setAnnounceUser(message.getUserId());
            groups.setAnnounceTime(message.getCreatedDatetime());
            groups.save();
        }
    }
}
