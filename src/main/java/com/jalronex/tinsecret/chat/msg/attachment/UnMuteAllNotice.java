/*
 * Handles the notice that a group's mute has been lifted, mirroring MuteAllNotice. It writes JSON
 * holding only its type, parses without reading the content, renders a line naming who unmuted,
 * and updates local state. executeNotice clears the group's mute flag and notifies the
 * conversation screen through the shared muteNotice broadcast with mute set to false.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import android.content.Intent;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.NoticeType;
import com.jalronex.tinsecret.chat.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.GroupMember;
import com.jalronex.tinsecret.chat.sql.model.Groups;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.utils.UIUtils;

import org.json.JSONObject;

public class UnMuteAllNotice extends NoticeAttachment {


    @Override
    public String toJson() {
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put("type", NoticeType.UnMuteAll.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static UnMuteAllNotice parseJson(String content) {
        // The content is not read; only the type is set.
        UnMuteAllNotice unMuteAllNotice = new UnMuteAllNotice();
        try {
            unMuteAllNotice.setType(NoticeType.UnMuteAll);
        }catch(Exception e){
            e.printStackTrace();
        }
        return unMuteAllNotice;
    }

    /**
     * 显示通知信息
     * @param fromId
     * @param fromName
     * @return
     */
    public String displayNoticeMsg(long fromId, String fromName) {
        String msgContent =UIUtils.getString(R.string.str_chat_unmuteall);
        StringBuffer uName = new StringBuffer();
        //如果是当前用户，则显示"您"
        if(fromId == AppStatusManager.userId) {
            uName.append(UIUtils.getString(R.string.str_chat_you));
        }else{
            uName.append("\"").append(fromName).append("\"");
        }
        // There is a single format argument: the 'you' string for the current user, otherwise the
        // quoted sender name, for example "Ann".
        return String.format(msgContent,uName.toString());
    }

    public void executeNotice(Message message) {
        // Without a local group row the flag is not written, yet the broadcast below may still be
        // sent.
        Groups groups = Groups.findByGroupId(message.getSessionServerId());
        if(groups != null){
            groups.setMute(false);
            groups.save();
        }
        //如果不是群管理人员，则需要更新会话界面
        boolean isManager = GroupMember.isManager(message.getSessionServerId(),AppStatusManager.userId);
        if(!isManager){
            Intent intent = new Intent();
            intent.setAction("muteNotice");// 发送的动作
            intent.putExtra("sessionServerId", message.getSessionServerId());
            intent.putExtra("cType",  ChatType.GROUP.getType());
            // The false value is what separates this from the mute notice, which uses the same
            // action and extras.
            intent.putExtra("mute",false);
            LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
        }
    }
}
