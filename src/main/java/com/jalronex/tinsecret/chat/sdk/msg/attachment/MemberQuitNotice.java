/*
 * Represents the notice that a user left a group. Its JSON carries only the MemberQuit type, and
 * parseJson ignores the content. displayNoticeMsg renders the quitter's name. executeNotice marks
 * that member deleted locally and, when the member was the owner or an admin, calls
 * ImApiUtils.getGroupByGroupId for the group.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.NoticeType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApiUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import org.json.JSONObject;

public class MemberQuitNotice extends NoticeAttachment{

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", NoticeType.MemberQuit.getType());

        }catch (Exception e){
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * The content string is never read, so any input, even malformed JSON, yields the same notice.
     */
    public static MemberQuitNotice parseJson(String content){
        MemberQuitNotice attachment = new MemberQuitNotice();
        try {
            attachment.setType(NoticeType.MemberQuit);
        }catch (Exception e){
            e.printStackTrace();
        }

        return attachment;
    }



    /**
     * For anyone other than the current user, the name is chosen in this order: the name from
     * Contact.findByUserId, then the passed nickName, then the stranger label, wrapped in quotes.
     */
    public String displayNoticeMsg(long userId, String nickName) {
        String notice_msg = UIUtils.getString(R.string.str_chat_member_quit);
        StringBuffer noticeUser = new StringBuffer();
        if (userId == AppStatusManager.userId){
            noticeUser.append(UIUtils.getString(R.string.str_chat_you));
        }else {
            Contact contact = Contact.findByUserId(userId);
            if (contact!=null && !StrUtil.isEmpty(contact.getName())) {
                nickName = contact.getName();
            }
            if (StrUtil.isEmpty(nickName)){
                nickName = UIUtils.getString(R.string.str_chat_stranger);
            }

            noticeUser.append("\"").append(nickName).append("\"");
        }

        notice_msg = String.format(notice_msg, noticeUser.toString());

        return notice_msg;
    }

    @Override
    public void executeNotice(Message message) {
        //退群
        GroupMember groupMember = GroupMember.getByGroupIdAndUserId(message.getSessionServerId(), message.getUserId());
        if (groupMember != null) {
            // The row is flagged deleted and saved by its id rather than removed, and unlike the
            // add and delete notices no broadcast is sent.
            groupMember.setDeleted(true);
            groupMember.update(groupMember.getId());
            //退群的是管理员或群主时刷新群信息
            boolean ownerAndAdmin = GroupMember.MemberType.OWNER.getType() == groupMember.getMemberType() ||
                    GroupMember.MemberType.ADMIN.getType() == groupMember.getMemberType();
            if (ownerAndAdmin){//刷新群信息
                ImApiUtils.getGroupByGroupId(message.getSessionServerId());
            }
        }


    }
}
