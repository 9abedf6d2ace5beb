/*
 * Runs session create and delete work on ThreadPoolFactory's normal pool, so callers return at
 * once. The create methods let SessionDao write the session, read it back as an IMSession, and
 * pass it in a one-item list to the observable matching its chat type. deleteServiceChat removes a
 * conversation's stored messages and then its Session row.
 */
package com.jalronex.tinsecret.chat.service;

import android.util.Log;

import com.jalronex.tinsecret.chat.ChatType;
import com.jalronex.tinsecret.chat.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.msg.model.IMServiceMember;
import com.jalronex.tinsecret.chat.msg.model.IMServicePlatformObservable;
import com.jalronex.tinsecret.chat.msg.model.IMSession;
import com.jalronex.tinsecret.chat.msg.model.IMSessionObservable;
import com.jalronex.tinsecret.chat.sql.dao.SessionDao;
import com.jalronex.tinsecret.chat.sql.model.Message;
import com.jalronex.tinsecret.chat.sql.model.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionService {

    public static final String TAG = SessionService.class.getName()+"TAG";

    /**
     * Observers of IMSessionObservable hear only about GROUP and P2P sessions; for any other chat
     * type the session is still created but no observer is notified. If the read-back finds
     * nothing, no notification is sent.
     */
    public static void createSession(final long toSessionServerId,final List<Long> members, final int groupType, final int chatType){

        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                SessionDao.createSession(toSessionServerId,members,groupType,chatType);

                IMSession session = SessionDao.queryIMSessionList(chatType,Long.valueOf(toSessionServerId));
                if(session == null){
                    return;
                }
                List<IMSession> sessions = new ArrayList<IMSession>();
                sessions.add(session);
                if(chatType == ChatType.GROUP.getType()){
                    IMSessionObservable.getInstance().notifyDataChange(sessions);
                }
                else if (chatType == ChatType.P2P.getType()){
                    IMSessionObservable.getInstance().notifyDataChange(sessions);
                }
            }
        });
    }

    /**
     * Same flow as createSession, but only SERVICE_PLATFORM sessions are announced, through
     * IMServicePlatformObservable.
     */
    public static void createServiceSession(final long createId, final String groupName, final Long serviceId, final long toSessionServerId, final List<IMServiceMember> members, final int groupType, final int chatType){

        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                SessionDao.createServiceSession(createId,groupName,serviceId,toSessionServerId,members,groupType,chatType);

                IMSession session = SessionDao.queryIMSessionList(chatType,Long.valueOf(toSessionServerId));
                if(session == null){
                    return;
                }
                List<IMSession> sessions = new ArrayList<IMSession>();
                sessions.add(session);
                if(chatType == ChatType.SERVICE_PLATFORM.getType()){
                    IMServicePlatformObservable.getInstance().notifyDataChange(sessions);
                }
            }
        });
    }

    public static void deleteServiceChat(final long sessionServerId,final int chatType){
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Messages are deleted before the session row. If the lookup or delete after
                    // this throws, the messages are already gone while the session stays, and the
                    // error is only logged.
                    Message.deleteBySessionServerIdAndChatType(sessionServerId, chatType);
                    Session session = Session.findBySessionServerIdAndChatType(sessionServerId,chatType);
                    if(session != null){
                        session.delete();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: ",e );
                }

            }
        });
    }
}
