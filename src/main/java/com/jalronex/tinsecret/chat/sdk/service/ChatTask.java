/*
 * Ensures a local session exists for a group chat the user enters, with all database and network
 * work done on a shared pool thread. enterChatTask acts only for the GROUP chat type, and only
 * when no Session matches the server id and chat type. In that case it stores the session, then
 * either resets the kickout flag on the locally stored group or, when no group row exists, asks
 * ImApiUtils for the group. Errors are logged, not thrown to the caller.
 */
package com.jalronex.tinsecret.chat.sdk.service;

import android.util.Log;

import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApiUtils;

import java.util.Date;

public class ChatTask {

    private static final String TAG = "ChatTask";

    public void enterChatTask(final Long sessionServerId, final int chatType, final String sessionName) {
        // The class lock covers only handing the task to the pool; the lookup and inserts inside
        // run() happen later on the pool thread without it.
        synchronized (ChatTask.class) {
            try {
                ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ChatType.GROUP.getType() == chatType) {
                                Session session = Session.findBySessionServerIdAndChatType(sessionServerId, chatType);
                                // An existing session ends the task: nothing is renamed and the
                                // kickout flag is left alone.
                                if (null == session) {
                                    session = new Session();
                                    session.setSessionServerId(sessionServerId);
                                    session.setChatType(chatType);
                                    // The session is saved first with just its server id and chat
                                    // type, then saved again below once the name and timestamps
                                    // are set.
                                    session.save();

                                    session.setName(sessionName);
                                    session.setCreatedDatetime(new Date());
                                    session.setUpdatedDatetime(new Date());
                                    session.save();

                                    Groups groups = Groups.findByGroupId(sessionServerId);
                                    if (null != groups) {
                                        groups.setKickout(false);
                                        groups.setToDefault("kickout");
                                        // Clears the flag on the stored group row, matched by its
                                        // groupId column.
                                        groups.saveOrUpdate(" groupId=?", String.valueOf(sessionServerId));
                                    } else {
                                        ImApiUtils.getGroupByGroupId(sessionServerId);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "ThreadPoolFactory execute: ", e);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "sendMsg", e);
            }
        }
    }

}
