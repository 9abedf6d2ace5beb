/*
 * Builds chat-list view models from the local database and creates local session, group and member
 * rows for new conversations. The query methods read Session or Groups rows and turn each into an
 * IMSession. Members come from Contact for one-to-one chats and from GroupMember for all other
 * types. Most queries also add an unread count and a preview of the last Message. For non-P2P
 * sessions with no stored name, the name comes from the Groups row, which is written back to the
 * Session, or else from the joined member nicknames. The two create methods require a logged-in
 * user in AppStatusManager and insert rows only when no Session exists yet for that server id and
 * chat type.
 */
package com.jalronex.tinsecret.chat.sdk.db.entityManager;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApiUtils;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgRevertType;
import com.jalronex.tinsecret.chat.sdk.observable.IMServiceMember;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionMember;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionManager {
    /**
     * Log tag. Only queryChatIMSessionList uses it, when its loop throws.
     */
    private static final String TAG = SessionManager.class.getSimpleName();

    /**
     * Lists the non-deleted sessions of one chat type. A P2P session is dropped when no Contact
     * exists for its server id, because its member list stays empty. Every other type takes the
     * group path, which always yields at least one member. Unlike the other message-bearing
     * queries, this one does not copy the last message's audio-unread flag. Reading can also
     * write: a blank session name that the Groups row can supply is saved back.
     */
    public static List<IMSession> queryIMSessionList(int chatType) {
        Groups groups;
        List<IMSession> imSessionList = new ArrayList<>();
        // The chat type is a bound argument. deleted=0 hides rows marked deleted, and the order
        // puts pinned rows first, then the most recently updated.
        List<Session> sessionList = Session.where(" chatType=? and deleted=0 order by top desc, updatedDatetime desc ", String.valueOf(chatType)).find(Session.class);
        for (Session session : sessionList) {
            // For P2P this id is the other user's id, and for groups it is the group id. It
            // therefore keys both the Contact and the GroupMember lookups, as well as the message
            // queries below.
            long sessionServerId = session.getSessionServerId();
            String sessionName;
            sessionName = session.getName();
            IMSession imSession = new IMSession();
            List<IMSessionMember> memberList = new ArrayList<>();
            if (chatType == ChatType.P2P.getType()) {//单聊
                Contact contact = Contact.findByUserId(sessionServerId);
                if (contact != null) {
                    IMSessionMember member = new IMSessionMember();
                    member.setName(contact.getName());
                    member.setRemarkName(contact.getRemarkName());
                    member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                    memberList.add(member);
                }
            } else {//群聊
                // The member list and the fallback name built below contain only the rows this
                // call returns, in the order it returns them.
                List<GroupMember> list = GroupMember.getByGroupId(sessionServerId, 9, "userId");
                // Collects display names joined with 、 to serve as the session name when neither
                // the session nor its group has one. For example, members Ann, then the current
                // user Me, then Bo give "Ann、Me、Bo".
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    GroupMember groupMember = list.get(i);
                    Contact contact = Contact.findByUserId(groupMember.getUserId());
                    IMSessionMember member = new IMSessionMember();
                    String tmp = "";
                    // The current user's row always shows AppStatusManager.userName rather than
                    // any stored nickname or contact name. A null userId never matches, so every
                    // member then goes through getNickName.
                    if (AppStatusManager.userId != null && AppStatusManager.userId.longValue() == groupMember.getUserId()) {
                        member.setRemarkName(AppStatusManager.userName);
                        member.setName(AppStatusManager.userName);
                        tmp = AppStatusManager.userName;
                    } else {
                        // Other members are named by GroupMember.getNickName, given both the
                        // member row and its Contact, which may be null. A blank result is stored
                        // on the member as "".
                        tmp = GroupMember.getNickName(groupMember, contact);
                        member.setName(StringUtil.isBlank(tmp) ? "" : tmp);
                        member.setRemarkName(StringUtil.isBlank(tmp) ? "" : tmp);
                    }
                    // Names that are empty are left out of the joined title. The separator goes
                    // only between entries, so the title never starts with 、 or doubles it.
                    if (!StringUtil.isEmpty(tmp)) {
                        if (buffer.length() > 0) {

                            buffer.append("、");
                        }
                        buffer.append(tmp);
                    }
                    // A member without a Contact keeps the avatar IMSessionMember starts with. A
                    // known contact with a null avatar gets "".
                    if (contact!=null){
                        member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                    }
                    // userId is set for group members only. The P2P member built above carries no
                    // user id.
                    member.setUserId(groupMember.getUserId());
                    memberList.add(member);
                }
                // A group with no member rows still gets one blank placeholder member. This means
                // the size check after this branch never drops a non-P2P session.
                if (list.isEmpty()) {
                    IMSessionMember member = new IMSessionMember();
                    member.setName("");
                    member.setRemarkName("");
                    member.setAvatar("");
                    memberList.add(member);
                }
                groups = Groups.findByGroupId(sessionServerId);
                // Name resolution order: first the stored session name, then the group's name,
                // then the joined member names. The group name is persisted onto the Session
                // through update, so later reads stop here. The joined names are not persisted and
                // may be an empty string when no member has a name.
                if (StringUtil.isBlank(sessionName)) {
                    if (groups != null && !StringUtil.isEmpty(groups.getName())) {
                        sessionName = groups.getName();
                        session.setName(sessionName);
                        session.update(session.getId());
                    } else {
                        sessionName = buffer.toString();
                    }
                }
                // Do-not-disturb comes from the group row and stays at the IMSession default when
                // the group is unknown. Top is copied only on this non-P2P path, so P2P entries
                // keep the default even though the query sorts them by their stored top value.
                if (groups != null) {
                    imSession.setNoDisturb(groups.isNoDisturb());
                }
                imSession.setTop(session.isTop());
            }
            // Only P2P sessions without a Contact reach this skip. They are left out before any
            // message query runs.
            if (memberList.size() == 0) {
                continue;
            }
            // The unread count and last message are looked up by the same server id and chat type
            // pair that identifies the session.
            int unreadCount = Message.countUnRead(sessionServerId, chatType);
            String msgContent = "";
            Message message = Message.findLast(sessionServerId, chatType);
            if (message != null) {
                // A last message with any revert type other than NORMAL is shown as the bracketed
                // notice string. Otherwise a TEXT message shows its raw content, and any other
                // type shows its type name in brackets.
                if(message.getRevertType()!= IMMsgRevertType.NORMAL.getType()){
                    msgContent=String.format("[%s]", UIUtils.getString(R.string.str_chat_notice));
                }else {
                    int msgType = message.getMessageType();
                    String content = message.getContent();
                    msgContent = message.getMessageType() == ChatMsgType.TEXT ? content : String.format("[%s]", ChatMsgType.getMsgTypeName(msgType));
                }
                imSession.setLastMsg(msgContent);
                // The timestamp is the last message's creation time in epoch milliseconds. With no
                // message, lastMsg and ts stay at the IMSession defaults.
                imSession.setTs(message.getCreatedDatetime().getTime());
            }
            // The user id falls back to 0 when no user id is set.
            imSession.setUserId(AppStatusManager.userId == null ? 0L : AppStatusManager.userId.longValue());
            imSession.setSessionServerId(sessionServerId);
            imSession.setChatType(chatType);
            imSession.setMemberList(memberList);
            imSession.setSessionName(sessionName);
            imSession.setUnReadCount(unreadCount);
            imSessionList.add(imSession);
        }
        return imSessionList;
    }

    /**
     * Does the same assembly as queryIMSessionList, but covers P2P and group sessions together,
     * each row handled by its own stored chat type. It also copies the last message's audio-unread
     * flag. The loop is inside a try: if any row throws, the error is logged and the sessions
     * built so far are returned, so callers get a shorter list rather than an exception.
     */
    public static List<IMSession> queryChatIMSessionList() {
        Groups groups;
        List<IMSession> imSessionList = new ArrayList<>();
        try{
            // Both type values are concatenated into the SQL as integers, so this query has no
            // bound arguments. The order is the same: pinned first, then most recently updated.
            List<Session> sessionList = Session.where(" chatType in(" + ChatType.P2P.getType() + "," + ChatType.GROUP.getType() + ") and  deleted=0 order by top desc, updatedDatetime desc ").find(Session.class);
            for (Session session : sessionList) {
                long sessionServerId = session.getSessionServerId();
                // The chat type is read per row because the query mixes types. It picks the member
                // path and keys the unread and last-message lookups.
                int chatType = session.getChatType();
                String sessionName;
                sessionName = session.getName();
                IMSession imSession = new IMSession();
                List<IMSessionMember> memberList = new ArrayList<>();
                if (chatType == ChatType.P2P.getType()) {//单聊
                    Contact contact = Contact.findByUserId(sessionServerId);
                    if (contact != null) {
                        IMSessionMember member = new IMSessionMember();
                        member.setName(contact.getName());
                        member.setRemarkName(contact.getRemarkName());
                        member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                        memberList.add(member);
                    }
                } else {//群聊
                    List<GroupMember> list = GroupMember.getByGroupId(sessionServerId, 9, "userId");
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < list.size(); i++) {
                        GroupMember groupMember = list.get(i);
                        Contact contact = Contact.findByUserId(groupMember.getUserId());
                        IMSessionMember member = new IMSessionMember();
                        String tmp = "";
                        if (AppStatusManager.userId != null && AppStatusManager.userId.longValue() == groupMember.getUserId()) {
                            member.setRemarkName(AppStatusManager.userName);
                            member.setName(AppStatusManager.userName);
                            tmp = AppStatusManager.userName;
                        } else {
                            tmp = GroupMember.getNickName(groupMember, contact);
                            member.setName(StringUtil.isBlank(tmp) ? "" : tmp);
                            member.setRemarkName(StringUtil.isBlank(tmp) ? "" : tmp);
                        }
                        if (!StringUtil.isEmpty(tmp)) {
                            if (buffer.length() > 0) {

                                buffer.append("、");
                            }
                            buffer.append(tmp);
                        }
                        if (contact!=null){
                            member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                        }
                        member.setUserId(groupMember.getUserId());
                        memberList.add(member);
                    }
                    if (list.isEmpty()) {
                        IMSessionMember member = new IMSessionMember();
                        member.setName("");
                        member.setRemarkName("");
                        member.setAvatar("");
                        memberList.add(member);
                    }
                    groups = Groups.findByGroupId(sessionServerId);
                    // Here too, a blank name that Groups can fill causes a database write during
                    // this read. A group without its own name falls back to the joined nicknames,
                    // and that fallback is not saved.
                    if (StringUtil.isBlank(sessionName)) {
                        if (groups != null && !StringUtil.isEmpty(groups.getName())) {
                            sessionName = groups.getName();
                            session.setName(sessionName);
                            session.update(session.getId());
                        } else {
                            sessionName = buffer.toString();
                        }
                    }
                    if (groups != null) {
                        imSession.setNoDisturb(groups.isNoDisturb());
                    }
                    imSession.setTop(session.isTop());
                }
                // Reached only by P2P rows whose contact is missing. Such rows are omitted
                // silently, not returned with empty members.
                if (memberList.size() == 0) {
                    continue;
                }
                int unreadCount = Message.countUnRead(sessionServerId, chatType);
                String msgContent = "";
                Message message = Message.findLast(sessionServerId, chatType);
                if (message != null) {

                    if(message.getRevertType()!= IMMsgRevertType.NORMAL.getType()){
                        msgContent=String.format("[%s]", UIUtils.getString(R.string.str_chat_notice));
                    }else {
                        int msgType = message.getMessageType();
                        String content = message.getContent();
                        msgContent = message.getMessageType() == ChatMsgType.TEXT ? content : String.format("[%s]", ChatMsgType.getMsgTypeName(msgType));
                    }
                    // The audio-unread flag is taken from the last message only, so an unplayed
                    // voice message earlier in the chat is not reflected here.
                    imSession.setAudioUnread(message.isAudioUnread());
                    imSession.setLastMsg(msgContent);
                    imSession.setTs(message.getCreatedDatetime().getTime());
                }
                imSession.setUserId(AppStatusManager.userId == null ? 0L : AppStatusManager.userId.longValue());
                imSession.setSessionServerId(sessionServerId);
                imSession.setChatType(chatType);
                imSession.setMemberList(memberList);
                imSession.setSessionName(sessionName);
                imSession.setUnReadCount(unreadCount);
                imSessionList.add(imSession);
            }
        }catch (Exception e){
            // The failure is reported twice: the stack trace goes to standard error, and Log.e
            // writes it under TAG.
            e.printStackTrace();
            Log.e(TAG, "queryChatIMSessionList: ",e );
        }

        // Never returns null. On failure the list holds every session completed before the
        // throwing row.
        return imSessionList;
    }

    /**
     * 可选择的会话列表，跳过已被踢出或禁言的群
     */
    public static List<IMSession> queryChatIMSessionSelectedList() {
        // Builds a lighter entry than the other queries: only identity, members, name and top,
        // with no unread count, last message, timestamp or do-not-disturb flag. Service-platform
        // sessions are included alongside P2P and group sessions, and they take the group member
        // path.
        Groups groups;
        List<IMSession> imSessionList = new ArrayList<>();
        // Three type values are concatenated into the SQL. The order is pinned first, then most
        // recently updated.
        List<Session> sessionList = Session.where(" chatType in(" + ChatType.P2P.getType() + "," + ChatType.GROUP.getType()+","+ChatType.SERVICE_PLATFORM.getType() + ") and  deleted=0 order by top desc, updatedDatetime desc ").find(Session.class);
        for (Session session : sessionList) {
            long sessionServerId = session.getSessionServerId();
            int chatType = session.getChatType();
            String sessionName;
            sessionName = session.getName();
            IMSession imSession = new IMSession();
            List<IMSessionMember> memberList = new ArrayList<>();
            if (chatType == ChatType.P2P.getType()) {//单聊
                Contact contact = Contact.findByUserId(sessionServerId);
                if (contact != null) {
                    IMSessionMember member = new IMSessionMember();
                    member.setName(contact.getName());
                    member.setRemarkName(contact.getRemarkName());
                    member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                    memberList.add(member);
                }
            } else {//群聊
                List<GroupMember> list = GroupMember.getByGroupId(sessionServerId, 9, "userId");
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    GroupMember groupMember = list.get(i);
                    Contact contact = Contact.findByUserId(groupMember.getUserId());
                    IMSessionMember member = new IMSessionMember();
                    String tmp = "";
                    if (AppStatusManager.userId != null && AppStatusManager.userId.longValue() == groupMember.getUserId()) {
                        member.setRemarkName(AppStatusManager.userName);
                        member.setName(AppStatusManager.userName);
                        tmp = AppStatusManager.userName;
                    } else {
                        tmp = GroupMember.getNickName(groupMember, contact);
                        member.setName(StringUtil.isBlank(tmp) ? "" : tmp);
                        member.setRemarkName(StringUtil.isBlank(tmp) ? "" : tmp);
                    }
                    if (!StringUtil.isEmpty(tmp)) {
                        if (buffer.length() > 0) {

                            buffer.append("、");
                        }
                        buffer.append(tmp);
                    }
                    if (contact!=null){
                        member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                    }
                    member.setUserId(groupMember.getUserId());
                    memberList.add(member);
                }
                if (list.isEmpty()) {
                    IMSessionMember member = new IMSessionMember();
                    member.setName("");
                    member.setRemarkName("");
                    member.setAvatar("");
                    memberList.add(member);
                }
                groups = Groups.findByGroupId(sessionServerId);
                // && binds tighter than ||, so this reads as (groups != null && kicked out) ||
                // muted. The mute check runs even when groups is null and receives that null. It
                // unboxes AppStatusManager.userId directly, so this path needs a user id to be
                // set. The skip comes before the name fallback, so excluded groups never get their
                // session name written back.
                if(groups!=null&&groups.isKickout()||Groups.isMute(groups,AppStatusManager.userId.longValue())){
                    continue;
                }
                if (StringUtil.isBlank(sessionName)) {
                    if (groups != null && !StringUtil.isEmpty(groups.getName())) {
                        sessionName = groups.getName();
                        session.setName(sessionName);
                        session.update(session.getId());
                    } else {
                        sessionName = buffer.toString();
                    }
                }
                // Top is the only per-session display flag this query copies.
                imSession.setTop(session.isTop());
            }
            // Reached by P2P sessions whose contact is missing. Those sessions cannot be selected.
            if (memberList.size() == 0) {
                continue;
            }

            imSession.setUserId(AppStatusManager.userId == null ? 0L : AppStatusManager.userId.longValue());
            imSession.setSessionServerId(sessionServerId);
            imSession.setChatType(chatType);
            imSession.setMemberList(memberList);
            imSession.setSessionName(sessionName);
            imSessionList.add(imSession);
        }
        return imSessionList;
    }

    /**
     * Lists only service-platform sessions, with the same fields as queryChatIMSessionList,
     * including audio-unread. Every row carries the service chat type, so rows take the group
     * path: members come from GroupMember, and the name comes from the session, the group, or the
     * joined nicknames.
     */
    public static List<IMSession> queryServiceIMSessionList() {
        Groups groups;
        List<IMSession> imSessionList = new ArrayList<>();
        // The service type value is concatenated into the SQL. The order is pinned first, then
        // most recently updated.
        List<Session> sessionList = Session.where(" chatType = "+ChatType.SERVICE_PLATFORM.getType()+" and  deleted=0 order by top desc, updatedDatetime desc ").find(Session.class);
        for (Session session : sessionList) {
            long sessionServerId = session.getSessionServerId();
            int chatType = session.getChatType();
            String sessionName;
            sessionName = session.getName();
            IMSession imSession = new IMSession();
            List<IMSessionMember> memberList = new ArrayList<>();
            if (chatType == ChatType.P2P.getType()) {//单聊
                Contact contact = Contact.findByUserId(sessionServerId);
                if (contact != null) {
                    IMSessionMember member = new IMSessionMember();
                    member.setName(contact.getName());
                    member.setRemarkName(contact.getRemarkName());
                    member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                    memberList.add(member);
                }
            } else {//群聊
                List<GroupMember> list = GroupMember.getByGroupId(sessionServerId, 9, "userId");
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    GroupMember groupMember = list.get(i);
                    Contact contact = Contact.findByUserId(groupMember.getUserId());
                    IMSessionMember member = new IMSessionMember();
                    String tmp = "";
                    if (AppStatusManager.userId != null && AppStatusManager.userId.longValue() == groupMember.getUserId()) {
                        member.setRemarkName(AppStatusManager.userName);
                        member.setName(AppStatusManager.userName);
                        tmp = AppStatusManager.userName;
                    } else {
                        tmp = GroupMember.getNickName(groupMember, contact);
                        member.setName(StringUtil.isBlank(tmp) ? "" : tmp);
                        member.setRemarkName(StringUtil.isBlank(tmp) ? "" : tmp);
                    }
                    if (!StringUtil.isEmpty(tmp)) {
                        if (buffer.length() > 0) {

                            buffer.append("、");
                        }
                        buffer.append(tmp);
                    }
                    if (contact!=null){
                        member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                    }
                    member.setUserId(groupMember.getUserId());
                    memberList.add(member);
                }
                if (list.isEmpty()) {
                    IMSessionMember member = new IMSessionMember();
                    member.setName("");
                    member.setRemarkName("");
                    member.setAvatar("");
                    memberList.add(member);
                }
                // The group row found by the session id supplies both the fallback name and the
                // do-not-disturb flag, the same three-step name fallback as the other queries.
                groups = Groups.findByGroupId(sessionServerId);
                if (StringUtil.isBlank(sessionName)) {
                    if (groups != null && !StringUtil.isEmpty(groups.getName())) {
                        sessionName = groups.getName();
                        session.setName(sessionName);
                        session.update(session.getId());
                    } else {
                        sessionName = buffer.toString();
                    }
                }
                if (groups != null) {
                    imSession.setNoDisturb(groups.isNoDisturb());
                }
                imSession.setTop(session.isTop());
            }
            if (memberList.size() == 0) {
                continue;
            }
            // Unread messages are counted under the service chat type itself, not the group type.
            int unreadCount = Message.countUnRead(sessionServerId, chatType);
            String msgContent = "";
            Message message = Message.findLast(sessionServerId, chatType);
            if (message != null) {
                if(message.getRevertType()!= IMMsgRevertType.NORMAL.getType()){
                    msgContent=String.format("[%s]", UIUtils.getString(R.string.str_chat_notice));
                }else {
                    int msgType = message.getMessageType();
                    String content = message.getContent();
                    msgContent = message.getMessageType() == ChatMsgType.TEXT ? content : String.format("[%s]", ChatMsgType.getMsgTypeName(msgType));
                }
                imSession.setAudioUnread(message.isAudioUnread());
                imSession.setLastMsg(msgContent);
                imSession.setTs(message.getCreatedDatetime().getTime());
            }
            imSession.setUserId(AppStatusManager.userId == null ? 0L : AppStatusManager.userId.longValue());
            imSession.setSessionServerId(sessionServerId);
            imSession.setChatType(chatType);
            imSession.setMemberList(memberList);
            imSession.setSessionName(sessionName);
            imSession.setUnReadCount(unreadCount);
            imSessionList.add(imSession);
        }
        return imSessionList;
    }
    /**
     * Builds one IMSession for the given chat type and server id, or returns null when no matching
     * Session row is found. Unlike the list queries it never drops the entry: a P2P session with
     * no Contact comes back with an empty member list. The caller's boxed sessionserverId drives
     * the Session and Groups lookups, and the row's primitive id drives everything else.
     */
    public static IMSession queryIMSessionList(int chatType,Long sessionserverId) {
        Session session = Session.findBySessionServerIdAndChatType(sessionserverId,chatType);
        if(session!=null){
            Groups groups;
            long sessionServerId = session.getSessionServerId();
            String sessionName;
            sessionName = session.getName();
            IMSession imSession = new IMSession();
            List<IMSessionMember> memberList = new ArrayList<>();
            if (chatType == ChatType.P2P.getType()) {//单聊
                Contact contact = Contact.findByUserId(sessionServerId);
                if (contact != null) {
                    IMSessionMember member = new IMSessionMember();
                    member.setName(contact.getName());
                    member.setRemarkName(contact.getRemarkName());
                    member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                    memberList.add(member);
                }
            } else {//群聊
                List<GroupMember> list = GroupMember.getByGroupId(sessionServerId, 9, "userId");
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    GroupMember groupMember = list.get(i);
                    IMSessionMember member = new IMSessionMember();
                    Contact contact = Contact.findByUserId(groupMember.getUserId());
                    String tmp = "";
                    if (AppStatusManager.userId != null && AppStatusManager.userId.longValue() == groupMember.getUserId()) {
                        member.setRemarkName(AppStatusManager.userName);
                        member.setName(AppStatusManager.userName);
                        tmp = AppStatusManager.userName;
                    } else {
                        tmp = GroupMember.getNickName(groupMember, contact);
                        member.setName(StringUtil.isBlank(tmp) ? "" : tmp);
                        member.setRemarkName(StringUtil.isBlank(tmp) ? "" : tmp);
                    }
                    if (!StringUtil.isEmpty(tmp)) {
                        if (buffer.length() > 0) {
                            buffer.append("、");
                        }
                        buffer.append(tmp);
                    }
                    if (contact!=null){
                        member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                    }
                    member.setUserId(groupMember.getUserId());
                    memberList.add(member);
                }
                if (list.isEmpty()) {
                    IMSessionMember member = new IMSessionMember();
                    member.setName("");
                    member.setRemarkName("");
                    member.setAvatar("");
                    memberList.add(member);
                }
                // The group is looked up by the argument rather than the row's stored id. For the
                // matched row the two hold the same value.
                groups = Groups.findByGroupId(sessionserverId);
                if (StringUtil.isBlank(sessionName)) {
                    if (groups != null && !StringUtil.isEmpty(groups.getName())) {
                        sessionName = groups.getName();
                        session.setName(sessionName);
                        session.update(session.getId());
                    } else {
                        sessionName = buffer.toString();
                    }
                }
                if (groups != null) {
                    imSession.setNoDisturb(groups.isNoDisturb());
                }
                imSession.setTop(session.isTop());
            }
            // No empty-member check comes before this, so message data is filled in even for a P2P
            // session with no contact.
            int unreadCount = Message.countUnRead(sessionServerId, chatType);
            String msgContent = "";
            Message message = Message.findLast(sessionServerId, chatType);
            if (message != null) {
                if(message.getRevertType()!= IMMsgRevertType.NORMAL.getType()){
                    msgContent=String.format("[%s]", UIUtils.getString(R.string.str_chat_notice));
                }else {
                    int msgType = message.getMessageType();
                    String content = message.getContent();
                    msgContent = message.getMessageType() == ChatMsgType.TEXT ? content : String.format("[%s]", ChatMsgType.getMsgTypeName(msgType));
                }
                imSession.setAudioUnread(message.isAudioUnread());
                imSession.setLastMsg(msgContent);
                imSession.setTs(message.getCreatedDatetime().getTime());
            }
            imSession.setUserId(AppStatusManager.userId == null ? 0L : AppStatusManager.userId.longValue());
            imSession.setSessionServerId(sessionServerId);
            imSession.setChatType(chatType);
            imSession.setMemberList(memberList);
            imSession.setSessionName(sessionName);
            imSession.setUnReadCount(unreadCount);
            // Any name write-back above has already happened by the time the entry is returned.
            return imSession;
        }
        return null;
    }

    /**
     * Creates the local rows for a new conversation. It does nothing unless a user is logged in
     * with an id and a non-blank name, the target id is non-zero and members is non-empty. All
     * work happens only when no Session exists for the id and chat type. An existing session means
     * no group or member rows are added, not even for new members. A null members list throws at
     * isEmpty.
     */
    public static void createSession(long toSessionServerId, List<Long> members, int groupType,int chatType) {
        if (!AppStatusManager.userLogin) {
            return;
        }
        if (AppStatusManager.userId == null) {
            return;
        }
        if (StringUtil.isBlank(AppStatusManager.userName)) {
            return;
        }
        if (toSessionServerId == 0) {
            return;
        }
        if(members.isEmpty()){
            return;
        }
            // The null check above guarantees a value for this unboxing.
            long userId = AppStatusManager.userId;
            Session session = Session.findBySessionServerIdAndChatType(toSessionServerId, chatType);
            if (session == null) {
                session = new Session();
                session.setSessionServerId(toSessionServerId);
                session.setChatType(chatType);
                // An empty name makes the query methods fall back to the group name or the joined
                // member nicknames when the session is listed.
                session.setName("");
                session.setCreatedDatetime(new Date());
                session.setUpdatedDatetime(new Date());
                // saveIfNotExist uses the same server id and chat type condition as the lookup, so
                // it inserts only when no matching row exists at save time.
                session.saveIfNotExist(" sessionServerId=? and chatType=? ", String.valueOf(toSessionServerId), String.valueOf(chatType));
                // Only the group chat type gets group and member rows. For P2P and any other type,
                // just the Session is created.
                if (chatType == ChatType.GROUP.getType()) {
                    Groups groups = Groups.findByGroupId(toSessionServerId);
                    if (groups == null) {
                        groups = new Groups();
                        groups.setGroupId(toSessionServerId);
                        groups.setName("");
                        // The creator becomes owner, and the group name starts empty, like the
                        // session's.
                        groups.setOwner(userId);
                        groups.setGroupType(groupType);
                        groups.setCreateDateTime(new Date());
                        groups.saveIfNotExist(" groupId=? ", String.valueOf(toSessionServerId));
                    }

                    // The creator is added as a member flagged as me, with OWNER type and userName
                    // as nickname, unless a row for them already exists.
                    GroupMember groupMember = GroupMember.getByGroupIdAndUserId(toSessionServerId, userId);
                    if (groupMember == null) {
                        groupMember = new GroupMember();
                        groupMember.setGroupId(toSessionServerId);
                        groupMember.setMe(true);
                        groupMember.setMemberType(GroupMember.MemberType.OWNER.getType());
                        groupMember.setUserId(userId);
                        groupMember.setNickName(AppStatusManager.userName);
                        groupMember.saveIfNotExist(" groupId=? and userId=? ", String.valueOf(toSessionServerId), String.valueOf(userId));
                    }

                        // Each listed user who is not yet in the group gets a row. The pre-check
                        // plus saveIfNotExist keep a user listed twice from producing two rows. If
                        // members includes the creator, the creator's row already exists and is
                        // skipped. The nickname is the Contact name when one is known and is
                        // otherwise left unset.
                        for (int i = 0; i < members.size(); i++) {
                            long memberUserId = members.get(i);
                            if (GroupMember.getByGroupIdAndUserId(toSessionServerId, memberUserId) == null) {
                                GroupMember tempGroupMember = new GroupMember();
                                tempGroupMember.setGroupId(toSessionServerId);
                                tempGroupMember.setUserId(memberUserId);
                                Contact contact = Contact.findByUserId(memberUserId);
                                if (contact != null) {
                                    tempGroupMember.setNickName(contact.getName());
                                }
                                tempGroupMember.saveIfNotExist(" groupId=? and userId=? ", String.valueOf(toSessionServerId), String.valueOf(memberUserId));
                            }
                    }
                }
            }
    }
    /**
     * Service-platform variant of createSession, with the same guards and the same rule of acting
     * only when no session exists. The session and group both take the given sessionName. The
     * group records serviceId and uses createId as owner. Members carry the display names supplied
     * in the list. Unlike createSession, the current user is added only if listed in members.
     */
    public static void createServiceSession(long createId,String sessionName,long serviceId,long toSessionServerId, List<IMServiceMember> members, int groupType,int chatType) {
        if (!AppStatusManager.userLogin) {
            return;
        }
        if (AppStatusManager.userId == null) {
            return;
        }
        if (StringUtil.isBlank(AppStatusManager.userName)) {
            return;
        }
        if (toSessionServerId == 0) {
            return;
        }
        if(members.isEmpty()){
            return;
        }
        Session session = Session.findBySessionServerIdAndChatType(toSessionServerId, chatType);
        if (session == null) {
            session = new Session();
            session.setSessionServerId(toSessionServerId);
            session.setChatType(chatType);
            session.setName(sessionName);
            session.setCreatedDatetime(new Date());
            session.setUpdatedDatetime(new Date());
            session.saveIfNotExist(" sessionServerId=? and chatType=? ", String.valueOf(toSessionServerId), String.valueOf(chatType));
            // Group and member rows are created only for the service-platform chat type. Any other
            // type gets just the Session.
            if (chatType == ChatType.SERVICE_PLATFORM.getType()) {
                Groups groups = Groups.findByGroupId(toSessionServerId);
                if (groups == null) {
                    groups = new Groups();
                    groups.setGroupId(toSessionServerId);
                    groups.setName(sessionName);
                    groups.setGroupType(groupType);
                    groups.setServiceId(serviceId);
                    groups.setOwner(createId);
                    groups.setCreateDateTime(new Date());
                    groups.saveIfNotExist(" groupId=? ", String.valueOf(toSessionServerId));
                }
                for (int i = 0; i < members.size(); i++) {
                    IMServiceMember memberUser = members.get(i);
                    long memberUserId = memberUser.getId();
                    String nick = memberUser.getName();
                    if (GroupMember.getByGroupIdAndUserId(toSessionServerId, memberUserId) == null) {
                        GroupMember tempGroupMember = new GroupMember();
                        tempGroupMember.setGroupId(toSessionServerId);
                        tempGroupMember.setUserId(memberUserId);
                        tempGroupMember.setNickName(nick);
                        Contact contact = Contact.findByUserId(memberUserId);
                        // For a member with no local Contact, ImApiUtils.getUserInfoAndSave is
                        // called with the member id. The nickname from IMServiceMember is stored
                        // on the member row in either case.
                        if(contact==null){
                            ImApiUtils.getUserInfoAndSave(memberUserId);
                        }

                        tempGroupMember.saveIfNotExist(" groupId=? and userId=? ", String.valueOf(toSessionServerId), String.valueOf(memberUserId));
                    }
                }
            }
        }
    }
    /**
     * Lists every non-deleted group as an IMSession carrying only server id, name and members.
     * Chat type, user id, top, unread count and last message stay at their defaults. Entries come
     * straight from Groups rows, in query order, whether or not a Session row exists.
     */
    public static List<IMSession> queryGroupSession(int groupType) {
       List<IMSession> data=new ArrayList<>();
        List<Groups> groupList=Groups.where(" deleted =0 ").find(Groups.class);
        for (Groups groups:
             groupList) {
            String name=groups.getName();
            long id=groups.getGroupId();
            IMSession imSession=new IMSession();
            List<IMSessionMember> memberList = new ArrayList<>();
            List<GroupMember> list = GroupMember.getByGroupId(id, 9, "userId");
            for (int i = 0; i < list.size(); i++) {
                GroupMember groupMember = list.get(i);
                IMSessionMember member = new IMSessionMember();
                if (AppStatusManager.userId != null && AppStatusManager.userId.longValue() == groupMember.getUserId()) {
                    member.setRemarkName(AppStatusManager.userName);
                    member.setName(AppStatusManager.userName);
                } else {
                    // Here the nickname lookup takes the group id and user id, instead of the
                    // member row and contact used by the session queries. No joined name is built,
                    // so the fallback below is a fixed label.
                    String tmp = GroupMember.getNickName(id, groupMember.getUserId());
                    member.setName(StringUtil.isBlank(tmp) ? "" : tmp);
                    member.setRemarkName(StringUtil.isBlank(tmp) ? "" : tmp);
                }
                // The Contact is fetched only for the avatar. It is looked up after the name,
                // unlike in the session queries.
                Contact contact = Contact.findByUserId(groupMember.getUserId());
                if (contact != null) {
                    member.setAvatar(contact.getAvatar() == null ? "" : contact.getAvatar());
                }
                member.setUserId(groupMember.getUserId());
                memberList.add(member);
            }
            if (list.isEmpty()) {
                IMSessionMember member = new IMSessionMember();
                member.setName("");
                member.setRemarkName("");
                member.setAvatar("");
                memberList.add(member);
            }
            imSession.setSessionServerId(id);
            // An empty group name is shown as 群聊 ("group chat") instead of any member names. The
            // default is not saved back to the group.
            if(StrUtil.isEmpty(name)){
                name="群聊";
            }
            imSession.setSessionName(name);
            imSession.setMemberList(memberList);
            data.add(imSession);
        }

        return data;
    }
}
