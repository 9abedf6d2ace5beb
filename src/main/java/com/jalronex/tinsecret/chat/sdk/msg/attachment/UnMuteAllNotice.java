/*
 * Represents the group notice that lifts a mute-all; its JSON holds only the type code. parseJson
 * rebuilds it without reading the content. displayNoticeMsg builds the chat line shown to the
 * user. executeNotice applies the change locally: it clears the stored group's mute flag and, for
 * members who are not managers, broadcasts a muteNotice intent with mute set to false.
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
 * 取消全员禁言通知
 */
public class UnMuteAllNotice extends NoticeAttachment {

    public UnMuteAllNotice() {

    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", NoticeType.UnMuteAll.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static UnMuteAllNotice parseJson(String content) {
        // The content is not read, since the notice carries no data beyond its fixed type.
        UnMuteAllNotice notice = new UnMuteAllNotice();
        try {
            notice.setType(NoticeType.UnMuteAll);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notice;
    }

    public String displayNoticeMsg(long userId, String nickName) {
        // The string is a format whose placeholder gets the localized word for "you" when the
        // operator is the current user. Otherwise it gets the operator's nickname in double
        // quotes.
        String displayMsg = UIUtils.getString(R.string.str_chat_unmuteall);

        StringBuffer name = new StringBuffer();

        if (userId == AppStatusManager.userId) {//自己操作
            name.append(UIUtils.getString(R.string.str_chat_you));
        } else {
            name.append("\"");
            name.append(nickName);
            name.append("\"");
        }
        return String.format(displayMsg, name.toString());
    }

    @Override
    public void executeNotice(Message noticeMsg) {
        //修改禁言状态
        Groups g = Groups.findByGroupId(noticeMsg.getSessionServerId());
        if (g != null) {
            g.setMute(false);
            g.save();
        }

        //如果自己是管理员，不用发送禁言广播
        boolean isManager = GroupMember.isManager(noticeMsg.getSessionServerId(), AppStatusManager.userId);

        // Managers get no broadcast. Listeners of muteNotice receive the group session id, the
        // group chat type and mute false.
        if (!isManager) {
            Intent intent = new Intent();
            intent.setAction("muteNotice");
            intent.putExtra("sessionServerId", noticeMsg.getSessionServerId());
            intent.putExtra("cType", ChatType.GROUP.getType());
            intent.putExtra("mute", false);
            LocalManager.getInstance().localBroadcastManager.sendBroadcast(intent);
        }
    }
}
