/*
 * Carries a group announcement change as a notice payload: toJson writes the notice type and the
 * text, parseJson reads the text back, displayNoticeMsg builds the chat line, and executeNotice
 * copies the text, its sender and its time onto the local group row.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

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
        JSONObject json = new JSONObject();
        try {
            json.put("type", NoticeType.ModifyGroupAnnouncement.getType());
            // Android's JSONObject drops a key whose value is null, so an unset announcement is
            // sent without the key.
            json.put("announcement", announcement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static ModifyGroupAnnouceNotice parseJson(String data) {
        ModifyGroupAnnouceNotice notice = new ModifyGroupAnnouceNotice();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing key becomes "" rather than null; if data is not valid JSON, the catch
            // leaves both the announcement and the type null.
            notice.setAnnouncement(jsonObject.has("announcement") ? jsonObject.getString("announcement") : "");
            notice.setType(NoticeType.ModifyGroupAnnouncement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }

    public String displayNoticeMsg(long fromUserId, String fromName) {
        String stringFormat = UIUtils.getString(R.string.str_chat_modify_group_announce);

        StringBuffer fromBuffer = new StringBuffer();
        // The local user appears as the "you" string resource, and anyone else appears as fromName
        // wrapped in double quotes.
        if (fromUserId == AppStatusManager.userId) {
            fromBuffer.append(UIUtils.getString(R.string.str_chat_you));
        } else {
            fromBuffer.append("\"");
            fromBuffer.append(fromName);
            fromBuffer.append("\"");
        }

        StringBuffer announcementBuffer = new StringBuffer();
        announcementBuffer.append("\"");
        announcementBuffer.append(getAnnouncement());
        announcementBuffer.append("\"");

        return String.format(stringFormat, fromBuffer.toString(), announcementBuffer.toString());
    }

    @Override
    public void executeNotice(Message message) {
        // The session server id serves as the group id; if there is no local group row, the notice
        // changes nothing.
        Groups groups = Groups.findByGroupId(message.getSessionServerId());
        if(groups!=null){
            groups.setAnnouncement(this.announcement);
            // The notice message's sender and creation time become the announcer and the announce
            // time.
            groups.setAnnounceUser(message.getUserId());
            groups.setAnnounceTime(message.getCreatedDatetime());
            groups.save();
        }
    }
}
