/*
 * Base type for group notices carried as JSON inside notice messages. The static parseJson reads
 * the integer type key and passes the content to the matching subclass parser, falling back to
 * UnknownNotice. notice then applies a received notice to local storage, and getDisplayMsg turns
 * one into display text; both switch on the parsed type and cast to the subclass. For outgoing
 * notices, a subclass instance is filled in and sendNoticeMsg wraps its toJson output in a group
 * message. The type field is set by each subclass parser and drives both switches.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.NoticeType;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.service.MessageTask;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.utils.UIUtils;

import org.json.JSONObject;

public abstract class NoticeAttachment implements MsgAttachment{

    /**
     * Null until a parser sets it; a switch on a null enum value throws NullPointerException.
     */
    private NoticeType type;

    public NoticeType getType() {
        return type;
    }

    public void setType(NoticeType type) {
        this.type = type;
    }

    /**
     * 执行通知
     * @param message
     */
    public static void notice(Message message) {
        // Any failure, from parsing through the database work in executeNotice, is printed and
        // swallowed, so it never reaches the caller.
        try {
            NoticeAttachment noticeAttachment = NoticeAttachment.parseJson(message.getContent());
            switch (noticeAttachment.getType()) {
                case ModifyGroupName:
                    ((ModifyGroupNameNotice) noticeAttachment).executeNotice(message);
                    break;
                case ModifyGroupAnnouncement:
                    ((ModifyGroupAnnouceNotice) noticeAttachment).executeNotice(message);
                    break;
                case ModifyGroupNickName:
                    ((ModifyGroupNicknameNotice) noticeAttachment).executeNotice(message);
                    break;
                case MemberQuit:
                    ((MemberQuitNotice) noticeAttachment).executeNotice(message);
                    break;
                case DelMember:
                    ((DelMemberNotice) noticeAttachment).executeNotice(message);
                    break;
                case AddMember:
                    ((AddMemberNotice) noticeAttachment).executeNotice(message);
                    break;
                case MuteAll:
                    ((MuteAllNotice) noticeAttachment).executeNotice(message);
                    break;
                case UnMuteAll:
                    ((UnMuteAllNotice) noticeAttachment).executeNotice(message);
                    break;
                // UnknownNotice and any other unlisted type have no local effect.
                default:
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取显示信息
     * @param msg
     * @return
     */
    public static String getDisplayMsg(com.jalronex.tinsecret.chat.msg.Message msg) {
        // Unlike notice, this method has no try block; parseJson catches its own JSON errors and
        // falls back to UnknownNotice.
        NoticeAttachment attach = (NoticeAttachment) NoticeAttachment.parseJson(msg.getContent());
        String content = "";
        switch (attach.getType()){
            case ModifyGroupName:
                content = ((ModifyGroupNameNotice)attach).displayNoticeMsg( msg.getFrom(),msg.getFromName());
                break;
            case ModifyGroupAnnouncement:
                content = ((ModifyGroupAnnouceNotice)attach).displayNoticeMsg( msg.getFrom(),msg.getFromName());
                break;
            case ModifyGroupNickName:
                content= ((ModifyGroupNicknameNotice)attach).displayNoticeMsg( msg.getFrom(),msg.getFromName());
                break;
            case MemberQuit:
                content =((MemberQuitNotice)attach).displayNoticeMsg( msg.getFrom(),msg.getFromName());
                break;
            // The member-list notices also take the group's server id, unlike the others.
            case DelMember:
                content =((DelMemberNotice)attach).displayNoticeMsg( msg.getSessionServerId(),msg.getFrom(),msg.getFromName());
                break;
            case AddMember:
                content =((AddMemberNotice)attach).displayNoticeMsg( msg.getSessionServerId(),msg.getFrom(),msg.getFromName());
                break;
            case MuteAll:
                content =((MuteAllNotice)attach).displayNoticeMsg( msg.getFrom(),msg.getFromName());
                break;
            case UnMuteAll:
                content =((UnMuteAllNotice)attach).displayNoticeMsg( msg.getFrom(),msg.getFromName());
                break;
            // Unrecognised notices, including UnknownNotice, show the upgrade tip string.
            default:
                content  = UIUtils.getString(R.string.str_chat_upgrade_tips);
                break;
        }
        return content;
    }


    /**
     * 转换json对象
     * @param content
     * @return
     */
    public static NoticeAttachment parseJson(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing type key becomes -1, and a non-numeric value makes getInt throw, which the
            // catch below maps to UnknownNotice.
            int type = jsonObject.has("type") ? jsonObject.getInt("type") : -1;
            // The content is parsed here once for the type and again by the chosen subclass
            // parser.
            if (NoticeType.ModifyGroupName.getType() == type) {
                return ModifyGroupNameNotice.parseJson(content);
            }
            if (NoticeType.ModifyGroupAnnouncement.getType()  == type) {
                return ModifyGroupAnnouceNotice.parseJson(content);
            }
            if (NoticeType.MuteAll.getType()  == type) {
                return MuteAllNotice.parseJson(content);
            }
            if (NoticeType.UnMuteAll.getType()  == type) {
                return UnMuteAllNotice.parseJson(content);
            }
            if (NoticeType.ModifyGroupNickName.getType()  == type) {
                return ModifyGroupNicknameNotice.parseJson(content);
            }
            if (NoticeType.MemberQuit.getType()  == type) {
                return MemberQuitNotice.parseJson(content);
            }
            if (NoticeType.DelMember.getType()  == type) {
                return DelMemberNotice.parseJson(content);
            }
            if (NoticeType.AddMember.getType()  == type) {
                return AddMemberNotice.parseJson(content);
            }
            // Any type value that matches none of the checks above produces an UnknownNotice whose
            // type is Unknown.
            return UnknownNotice.parseJson(content);
        } catch (Exception e) {
            return UnknownNotice.parseJson(content);
        }
    }

    /**
     * Subclasses that carry data override this; UnknownNotice does not, so it inherits this null
     * result.
     */
    @Override
    public String  toJson(){
        return null;
    }


    /**
     * 发送通知信息
     * @param sessionId
     */
    public void sendNoticeMsg(long sessionId) {
        // The message is built as a group chat message addressed to sessionId, with the notice's
        // JSON as content and the current user's name as sender name, and then MessageTask sends
        // it. Only subclasses that override toJson give non-null content.
        com.jalronex.tinsecret.chat.msg.Message msg = new  com.jalronex.tinsecret.chat.msg.Message();
        msg.setMe(1);
        msg.setmType(ChatMsgType.NOTICE);
        //将通知字段包装为json格式转换发送
        msg.setContent(this.toJson());
        msg.setTo(sessionId);
        msg.setcType( ChatType.GROUP.getType());
        msg.setFromName(AppStatusManager.userName);
        MessageTask messageTask = new MessageTask();
        messageTask.sendMsg(msg);
    }
}
