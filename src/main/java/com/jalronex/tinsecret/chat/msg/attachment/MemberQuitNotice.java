/*
 * Handles the notice that a member has left a group. It writes itself as JSON holding only its
 * type, rebuilds itself from such JSON, renders the quit line for the chat view, and applies the
 * quit to local storage. NoticeAttachment.parseJson hands it the content, then getDisplayMsg calls
 * displayNoticeMsg and notice calls executeNotice. Both methods take the leaving member from the
 * message's sender fields.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.NoticeType;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.sql.model.GroupMember;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.utils.ImApiUtils;
import com.jalronex.tinsecret.chat.utils.StrUtil;
import com.jalronex.tinsecret.chat.utils.UIUtils;

import org.json.JSONObject;

/**
 *Description:退群通知
 */
public class MemberQuitNotice  extends NoticeAttachment{

    @Override
    public String toJson() {
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put("type", NoticeType.MemberQuit.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static MemberQuitNotice parseJson(String content){
        // The content is not read; the type alone identifies this notice, so any content gives the
        // same object.
        MemberQuitNotice  memberQuitNotice = new MemberQuitNotice();
        try{
            memberQuitNotice.setType(NoticeType.MemberQuit);
        }catch(Exception e){
            e.printStackTrace();
        }
        return memberQuitNotice;
    }

    /**
     * 显示通知信息
     * @param userId
     * @param fromName
     * @return
     */
    public String displayNoticeMsg(long userId,String fromName) {
        String msgContent =UIUtils.getString(R.string.str_chat_member_quit);
        StringBuffer uName = new StringBuffer();
        //如果是当前用户，则不需要查联系人名称或者显示陌生人
        if(userId == AppStatusManager.userId) {
            uName.append(UIUtils.getString(R.string.str_chat_you));
        }else{
            // For another user the name is chosen in this order: a non-empty local contact name,
            // then the given fromName, then the stranger string. Example: a contact named Bob with
            // fromName B gives "Bob", while no contact and an empty fromName gives the stranger
            // text in quotes.
            Contact contact= Contact.findByUserId(userId);
            if(contact != null && !StrUtil.isEmpty(contact.getName())){
                //用户名称优先按联系人名称显示
                fromName =contact.getName();
            }
            if(StrUtil.isEmpty(fromName)){
                fromName = UIUtils.getString(R.string.str_chat_stranger);
            }
            uName.append("\"").append(fromName).append("\"");
        }
        return String.format(msgContent,uName.toString());
    }

    public void executeNotice(Message message) {
        // The member row is found by the group's server id and the sender's user id; if it is not
        // stored locally, nothing happens.
        GroupMember groupMember = GroupMember.getByGroupIdAndUserId(message.getSessionServerId(),message.getUserId());
        if(groupMember != null){
            // The row is flagged deleted and written by its id rather than removed, and the member
            // type read next is left unchanged.
            groupMember.setDeleted(true);
            groupMember.update(groupMember.getId());
            boolean isManager = (GroupMember.MemberType.OWNER.getType() ==groupMember.getMemberType()
                    || GroupMember.MemberType.ADMIN.getType() ==groupMember.getMemberType());
            // Only when the leaver was owner or admin is the group fetched again from the server.
            if(isManager){
                //管理人员退群时重新获取群信息
                ImApiUtils.getGroupByGroupId(message.getSessionServerId());
            }
        }
    }
}
