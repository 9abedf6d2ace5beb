/*
 * Static helpers that run session work on ThreadPoolFactory's normal pool and then tell observers
 * about the result. Both create methods let SessionManager write the session, read it back as an
 * IMSession, wrap it in a one-element list and notify an observable picked by chat type.
 * deleteServiceChat removes a chat's stored messages and then its Session row. Every method
 * returns before its work is done, so callers see the outcome only through the observables.
 */
package com.jalronex.tinsecret.chat.sdk.service;

import android.util.Log;

import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.SessionManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.observable.IMServiceMember;
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatformObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionObservable;

import java.util.ArrayList;
import java.util.List;

public class SessionService {

    /**
     * The class's full name with "TAG" appended, for example
     * "com.jalronex.tinsecret.chat.sdk.service.SessionServiceTAG".
     */
    public final static String TAG = SessionService.class.getName() + "TAG";

    /**
     * 创建会话
     *
     * @param groupType         群类型
     * @param chatType          会话类型
     */
    public static void createSession(final long toSessionServerId, final List<Long> members, final int groupType,
                                     final int chatType) {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                SessionManager.createSession(toSessionServerId, members, groupType, chatType);
                // The session is read back after creation; a null result means no observer is
                // notified.
                IMSession session = SessionManager.queryIMSessionList(chatType, Long.valueOf(toSessionServerId));
                if (null == session) {
                    return;
                }
                List<IMSession> list = new ArrayList<>();
                list.add(session);
                // Only GROUP and P2P notify, both through IMSessionObservable; any other chat type
                // is created silently.
                if (chatType == ChatType.GROUP.getType()) {
                    IMSessionObservable.getInstance().notifyDataChange(list);
                } else if (chatType == ChatType.P2P.getType()) {
                    IMSessionObservable.getInstance().notifyDataChange(list);
                }
            }
        });
    }

    /**
     * Service-platform version of createSession, which also passes the creator id, group name,
     * service id and member details to SessionManager.
     */
    public static void createServiceSession(final long createId, final String groupName, final Long serviceId, final long
            toSessionServerId, final List<IMServiceMember> members, final int groupType, final int chatType) {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                SessionManager.createServiceSession(createId, groupName, serviceId, toSessionServerId, members,
                        groupType, chatType);
                IMSession session = SessionManager.queryIMSessionList(chatType, Long.valueOf(toSessionServerId));
                if (null == session) {
                    return;
                }
                List<IMSession> list = new ArrayList<>();
                list.add(session);
                // Only SERVICE_PLATFORM sessions are announced, and to IMServicePlatformObservable
                // rather than IMSessionObservable.
                if (chatType == ChatType.SERVICE_PLATFORM.getType()) {
                    IMServicePlatformObservable.getInstance().notifyDataChange(list);
                }
            }
        });
    }

    /**
     * 删除服务号聊天的会话和消息
     */
    public static void deleteServiceChat(final long sessionServerId, final int chatType) {
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Messages are deleted first, so a failure after this line leaves the session
                    // without messages; any exception is only logged.
                    Message.deleteBySessionServerIdAndChatType(sessionServerId, chatType);
                    Session session = Session.findBySessionServerIdAndChatType(sessionServerId, chatType);
                    // A missing session is not an error; only the messages are removed then.
                    if (null != session) {
                        session.delete();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        });
    }


}
