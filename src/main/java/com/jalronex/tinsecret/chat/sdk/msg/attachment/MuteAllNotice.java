/*
 * Turns on whole-group mute. The payload is just the notice type, and displayNoticeMsg names who
 * muted the group. executeNotice marks the local group as muted and, when the local user is not a
 * manager, broadcasts a local intent so that listeners can refresh the ability to speak.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import android.content.Intent;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import org.json.JSONObject;

/**
 * 全体禁言通知
 */
public class MuteAllNotice extends NoticeAttachment {

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", NoticeType.MuteAll.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The payload carries no fields, so data is never read and only the type is set.
     */
    public static MuteAllNotice parseJson(String data) {
        MuteAllNotice notice = new MuteAllNotice();
        try {
            notice.setType(NoticeType.MuteAll);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }

    public String displayNoticeMsg(long fromUserId, String fromName) {
        String stringFormat = UIUtils.getString(R.string.str_chat_muteall);

        StringBuffer fromBuffer = new StringBuffer();
        if (fromUserId == AppStatusManager.userId) {
            fromBuffer.append(UIUtils.getString(R.string.str_chat_you));
        } else {
            fromBuffer.append("\"");
            fromBuffer.append(fromName);
            fromBuffer.append("\"");
        }

        // Only one argument is passed: the actor, shown as the "you" resource or as the quoted
        // sender name.
        return String.format(stringFormat, fromBuffer.toString());
    }

    @Override
    public void executeNotice(Message message) {
        // The mute flag is saved before the broadcast, so a receiver that reads the group row sees
        // it set; if there is no local group row, the broadcast can still happen.
        Groups group = Groups.findByGroupId(message.getSessionServerId());
        if(group!=null){
            group.setMute(true);
            group.save();
        }

        //如果自己不是管理员或者群主,则发送禁言通知到UI,刷新发言状态
        if(!GroupMember.isManager(message.getSessionServerId(), AppStatusManager.userId)){
            // Receivers match on the "muteNotice" action and read sessionServerId, cType and mute
            // from the extras.
            Intent intent = new Intent();
            intent.setAction("muteNotice");
            intent.putExtra("sessionServerId", message.getSessionServerId());
            intent.putExtra("cType", ChatType.GROUP.getType());
            intent.putExtra("mute", true);
            LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
        }
    }

}
