/*
 * Handles the notice that a whole group has been muted. It writes JSON holding only its type,
 * parses without reading the content, renders a line naming who muted, and updates local state.
 * executeNotice flags the group as muted and, when the current user is not a manager, sends a
 * local broadcast for the conversation screen. UnMuteAllNotice sends the same action with the flag
 * cleared.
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

/**
 *Description: 禁言通知
 */
public class MuteAllNotice extends NoticeAttachment {


    @Override
    public String toJson() {
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put("type", NoticeType.MuteAll.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static MuteAllNotice parseJson(String content) {
        // The content is not read, and the returned object is the same whether or not the try
        // block returns early.
        MuteAllNotice muteAllNotice = new MuteAllNotice();
        try{
            muteAllNotice.setType(NoticeType.MuteAll);
            return muteAllNotice;
        }catch(Exception e){
            e.printStackTrace();
        }
        return muteAllNotice;
    }

    /**
     * 显示通知信息
     * @param fromId
     * @param fromName
     * @return
     */
    public String displayNoticeMsg(long fromId, String fromName) {
        String msgContent =UIUtils.getString(R.string.str_chat_muteall);
        StringBuffer uName = new StringBuffer();
        //如果是当前用户，则显示"您"
        if(fromId == AppStatusManager.userId) {
            uName.append(UIUtils.getString(R.string.str_chat_you));
        }else{
            uName.append("\"").append(fromName).append("\"");
        }
        // There is one format argument: the 'you' string for the current user, otherwise the
        // sender name in double quotes.
        return String.format(msgContent,uName.toString());
    }

    //执行通知
    public void executeNotice(Message message) {
        Groups groups = Groups.findByGroupId(message.getSessionServerId());
        if(groups != null){
            groups.setMute(true);
            groups.save();
        }
        //如果不是群管理人员，则需要更新会话界面
        boolean isManager = GroupMember.isManager(message.getSessionServerId(),AppStatusManager.userId);
        if(!isManager){
            Intent intent = new Intent();
            // The muteNotice action is shared with the unmute notice; the mute extra, true here,
            // tells the two apart, and the extras also carry the group's server id and the group
            // chat type.
            intent.setAction("muteNotice");// 发送的动作
            intent.putExtra("sessionServerId", message.getSessionServerId());
            intent.putExtra("cType",  ChatType.GROUP.getType());
            intent.putExtra("mute",true);
            LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
        }
    }
}
