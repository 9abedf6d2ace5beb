/*
 * Base for group notice payloads that are sent as NOTICE chat messages. parseJson reads the
 * integer "type" from the JSON and hands the same string to the matching subclass parser, falling
 * back to UnknownNotice. notice applies a received notice to local data through executeNotice,
 * getDisplayMsg turns a notice into display text, and sendNoticeMsg serialises the current object
 * with toJson and sends it to a group. The subclass parsers shown set type, and the switch in
 * notice depends on that.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import org.json.JSONObject;

public abstract class NoticeAttachment implements MsgAttachment {

    /**
     * Set by each subclass parser; stays null for an object built directly until setType is
     * called.
     */
    private NoticeType type;

    public NoticeType getType() {
        return type;
    }

    public void setType(NoticeType type) {
        this.type = type;
    }

    /**
     * Applies a received notice to local storage or UI; notice calls it after parsing.
     */
    public abstract void executeNotice(Message message);

    public static NoticeAttachment parseJson(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing "type" reads as -1. An unparsable body or a non-integer type throws and
            // goes to the catch, which also yields an UnknownNotice.
            int type = jsonObject.has("type") ? jsonObject.getInt("type") : -1;
            if (NoticeType.ModifyGroupName.getType() == type) {
                return ModifyGroupNameNotice.parseJson(data);
            }else if(NoticeType.ModifyGroupAnnouncement.getType() == type) {
                return ModifyGroupAnnouceNotice.parseJson(data);
            }else if (NoticeType.MuteAll.getType() == type) {
                return MuteAllNotice.parseJson(data);
            }else if (NoticeType.UnMuteAll.getType() == type) {
                return UnMuteAllNotice.parseJson(data);
            }else if (NoticeType.ModifyGroupNickName.getType() == type) {
                return ModifyGroupNicknameNotice.parseJson(data);
            }else if (NoticeType.MemberQuit.getType() == type) {
                return MemberQuitNotice.parseJson(data);
            }else if (NoticeType.DelMember.getType() == type) {
                return DelMemberNotice.parseJson(data);
            }else if (NoticeType.AddMember.getType() == type) {
                return AddMemberNotice.parseJson(data);
            }else if (NoticeType.ViolationRevert.getType() == type) {
                return ViolationRevertNotice.parseJson(data);
            }else if (NoticeType.RedPacketACK.getType() == type) {
                return RedPacketACKNotice.parseJson(data);
            }else{
                // Any value not matched above becomes an UnknownNotice.
                return UnknownNotice.parseJson(data);
            }
        } catch (Exception e) {
            return UnknownNotice.parseJson(data);
        }
    }


    /**
     * 发送提示消息
     */
    public void sendNoticeMsg(long sessionServerId){
        // The content is this object's own toJson, so the subclass fields must be filled before
        // the call. The message goes to the group whose server id is sessionServerId, with me set
        // to 1 and the local user name as the sender name.
        IMessage send = new IMessage();
        send.setMe(1);
        send.setmType(ChatMsgType.NOTICE);
        send.setContent(this.toJson());
        send.setTo(sessionServerId);
        send.setcType(ChatType.GROUP.getType());
        send.setFromName(AppStatusManager.userName);

        //发送消息
        MessageTask task = new MessageTask();
        // Sending is handed to a new MessageTask on every call.
        task.sendMsg(send);

    }


    public static void notice(Message message){
        try {
            // Any exception, including a null type reaching the switch, is caught and printed, so
            // a bad notice is skipped without stopping the caller.
            NoticeAttachment notice = NoticeAttachment.parseJson(message.getContent());
            // Each case casts to the class that parseJson builds for that type; types without a
            // case fall to default and change nothing.
            switch (notice.getType()){
                case ModifyGroupName:
                    ((ModifyGroupNameNotice)notice).executeNotice(message);
                    break;
                case ModifyGroupAnnouncement:
                    ((ModifyGroupAnnouceNotice)notice).executeNotice(message);
                    break;
                case MuteAll:
                    ((MuteAllNotice)notice).executeNotice(message);
                    break;
                case UnMuteAll:
                    ((UnMuteAllNotice)notice).executeNotice(message);
                    break;
                case ModifyGroupNickName:
                    ((ModifyGroupNicknameNotice)notice).executeNotice(message);
                    break;
                case MemberQuit:
                    ((MemberQuitNotice)notice).executeNotice(message);
                    break;
                case DelMember:
                    ((DelMemberNotice)notice).executeNotice(message);
                    break;
                case AddMember:
                    ((AddMemberNotice)notice).executeNotice(message);
                    break;
                case ViolationRevert:
                    ((ViolationRevertNotice)notice).executeNotice(message);
                    break;
                case RedPacketACK:
                    ((RedPacketACKNotice)notice).executeNotice(message);
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDisplayMsg(IMessage message){
        String content = "";
        // Dispatch here goes by runtime class, not by type. DelMember, AddMember and RedPacketACK
        // also receive the session server id so they can look up names, ViolationRevert takes no
        // arguments, and all the others take the sender id and name.
        NoticeAttachment attachment = NoticeAttachment.parseJson(message.getContent());
        if(attachment instanceof  ModifyGroupNameNotice){
            content = ((ModifyGroupNameNotice) attachment).displayNoticeMsg(message.getFrom(), message.getFromName());
        }else if(attachment instanceof  ModifyGroupAnnouceNotice){
            content = ((ModifyGroupAnnouceNotice) attachment).displayNoticeMsg(message.getFrom(), message.getFromName());
        }else if(attachment instanceof  MuteAllNotice){
            content = ((MuteAllNotice) attachment).displayNoticeMsg(message.getFrom(), message.getFromName());
        }else if(attachment instanceof  UnMuteAllNotice){
            content = ((UnMuteAllNotice) attachment).displayNoticeMsg(message.getFrom(), message.getFromName());
        }else if(attachment instanceof  ModifyGroupNicknameNotice){
            content = ((ModifyGroupNicknameNotice) attachment).displayNoticeMsg(message.getFrom(), message.getFromName());
        }else if(attachment instanceof  MemberQuitNotice){
            content = ((MemberQuitNotice) attachment).displayNoticeMsg(message.getFrom(), message.getFromName());
        }else if(attachment instanceof  DelMemberNotice){
            content = ((DelMemberNotice) attachment).displayNoticeMsg(message.getSessionServerId(), message.getFrom(), message.getFromName());
        }else if(attachment instanceof  AddMemberNotice){
            content = ((AddMemberNotice) attachment).displayNoticeMsg(message.getSessionServerId(), message.getFrom(), message.getFromName());
        }else if(attachment instanceof  ViolationRevertNotice){
            content = ((ViolationRevertNotice) attachment).displayNoticeMsg();
        }else if(attachment instanceof  RedPacketACKNotice){
            content = ((RedPacketACKNotice) attachment).displayNoticeMsg(message.getSessionServerId(), message.getFrom(), message.getFromName());
        }else {
            // Any other class gets the upgrade tip string.
            content = UIUtils.getString(R.string.str_chat_upgrade_tips);
        }
        return content;
    }

    @Override
    public String toJson() {
        // The base class has no payload of its own and returns null; the notice classes here
        // override it.
        return null;
    }
}
