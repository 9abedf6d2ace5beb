/*
 * Keeps one socket.io connection to the lesson room namespace on the chat server and turns its
 * events into EventProcessor events. On connect it sends a login whose 20-second ack retries on
 * timeout; the reply marks the connection up, sets syncHistoryMsging and fires
 * LessonNewMessageDidExist. Incoming messages are copied into LessonMessageDidSync, and history
 * pages from syncMsgRes go to LessonHistoryMessageDidSync until an empty page clears the flag.
 * drop marks a user change so the next connect builds a new socket, and sendMessage records each
 * message's success or error through MessageManager and the status observable.
 */
package com.jalronex.tinsecret.chat.sdk.client.lesson;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.chat.sdk.client.SocketEvent;
import com.jalronex.tinsecret.chat.sdk.client.SocketTimeoutAck;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.MessageManager;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgStatus;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMMsgStatusObservable;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonSocketClientManager {
    private static final String TAG = "LessonSocketClientManag";
    private static int version = 2;
    /**
     * Set by drop and cleared by connect once it has built a fresh socket for the new user.
     */
    private static boolean isChangeUser = false;
    //获取实例
    private static volatile LessonSocketClientManager ourInstance;

    //提供了一个供外部访问本class的静态方法，可以直接访问
    public static LessonSocketClientManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (ourInstance == null) {
            synchronized (LessonSocketClientManager.class) {
                if (ourInstance == null) {
                    ourInstance = new LessonSocketClientManager();
                }
            }
        }
        return ourInstance;
    }

    private LessonSocketClientManager() {
        // The socket is only built here, not opened; connect() must be called to open it.
        initSocket(false);
    }

    Socket socket;

    private void initSocket(boolean forceNew) {
        try {
            IO.Options options = new IO.Options();
            // forceNew true makes IO.socket create its own manager instead of reusing a cached one
            // for the same host, which the user-change rebuild relies on.
            options.forceNew = forceNew;
            // Lesson rooms are namespaces on the chat server the backend names (host or host:port).
            String chatServerIp = AppStatusManager.getChatServerIp();
            String url = "http://" + (chatServerIp.contains(":") ? chatServerIp : chatServerIp + ":" + AppStatusManager.CHAT_LESSON_SERVER_PORT) + "/" + AppStatusManager.CHAT_LESSON_SERVER_ROOMID;
            // On the first build, a failure in IO.socket leaves socket null, which makes the
            // public methods return early.
            socket = IO.socket(url, options);
            socket.on(SocketEvent.CONNECT, onConnect);
            socket.on(SocketEvent.NEW_MSG, onNewMsg);
            socket.on(SocketEvent.SYNC_MSG_RES, onSyncMsgRes);
            socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            socket.on(Socket.EVENT_RECONNECT, onReconnect);
            socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "initSocket: ", e);
        }
    }

    /**********************************************事件监听************************************************/
    /*连接事件*/
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d(TAG, "Lesson登录事件触发");
                JSONObject jsonObject = new JSONObject();
                // Runs on every connect, including after an automatic reconnect, so each
                // reconnection logs in again with the current userId.
                jsonObject.put("userId", AppStatusManager.userId);
                jsonObject.put("pwd", "12312");
                login(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }
        }
    };

    /*新消息事件*/
    private Emitter.Listener onNewMsg = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.i(TAG, "call: onNewMsg");
                // Missing syncKey, msg, mType, to, cType or ts throws JSONException and the
                // message is dropped after logging; from, at and localId default to 0 and fromName
                // to an empty string.
                if (args.length > 0) {
                    JSONObject jsonOb = (JSONObject) args[0];
                    JSONObject data = new JSONObject();
                    data.put("syncKey", jsonOb.getLong("syncKey"));
                    data.put("msg", jsonOb.getString("msg"));
                    data.put("mType", jsonOb.getInt("mType"));
                    data.put("from", jsonOb.has("from") ? jsonOb.getLong("from") : 0);
                    data.put("to", jsonOb.getLong("to"));
                    data.put("cType", jsonOb.getInt("cType"));
                    data.put("at", jsonOb.has("at") ? jsonOb.getInt("at") : 0);
                    data.put("ts", jsonOb.getLong("ts"));
                    data.put("fromName", jsonOb.has("fromName") ? jsonOb.getString("fromName") : "");
                    data.put("localId", jsonOb.has("localId") ? jsonOb.getLong("localId") : 0);
                    EventProcessor.getInstance().handleEvent("LessonMessageDidSync", data);
                }
            } catch (Exception e) {
                Log.e(TAG, "onNewMsg: ", e);
            }
        }
    };
    /**
     * True from a successful login until an empty history page or syncMsgConfirm; volatile so
     * writes from the socket thread are seen by other readers.
     */
    public static volatile boolean syncHistoryMsging;//正在同步历史消息
    private Emitter.Listener onSyncMsgRes = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG, "消息同步触发onSyncMsgRes");
            JSONObject jsonOb = (JSONObject) args[0];
            try {
                JSONArray jsonArray = jsonOb.getJSONArray("msgs");
                // Each non-empty page is forwarded whole; only an empty page clears the sync flag
                // here.
                if (jsonArray.length() == 0) {
                    //如果没有消息了，就不再执行这个逻辑了
                    syncHistoryMsging = false;
                    return;
                }
                JSONObject data = new JSONObject();
                data.put("msgs", jsonArray);
                EventProcessor.getInstance().handleEvent("LessonHistoryMessageDidSync", data);

            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d(TAG, "Lesson断开事件触发");
                // Disconnect and connect errors both report the connection as down to observers,
                // while a login reply reports it up.
                IMConnectedStatusObservable.getInstance().notifyDataChange(false);
            } catch (Exception e) {
                Log.e(TAG, "onDisconnect: ", e);
            }
        }
    };

    /**
     * Only logs. The connect event that also fires after a reconnect sends the login.
     */
    private Emitter.Listener onReconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d(TAG, "Lesson重连Reconnect事件触发");
            } catch (Exception e) {
                Log.e(TAG, "onReconnect: ", e);
            }
        }
    };

    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d(TAG, "Lesson连接error事件触发");
                IMConnectedStatusObservable.getInstance().notifyDataChange(false);
            } catch (Exception e) {
                Log.e(TAG, "onError: ", e);
            }
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d(TAG, "Lesson连接ConnectError事件触发");
                IMConnectedStatusObservable.getInstance().notifyDataChange(false);
            } catch (Exception e) {
                Log.e(TAG, "onConnectError: ", e);
            }

        }
    };

    /***********************************************主动事件************************************************/
    /*同步消息请求*/
    private void syncHistoryMsgReq() {
        // The flag is set before the event so it already reads true while the event is handled.
        syncHistoryMsging = true;
        EventProcessor.getInstance().handleEvent("LessonNewMessageDidExist", new JSONObject());
    }

    /**
     * Emits syncMsgReq with userId, syncKey, protocol version and room id; returns silently while
     * socket is null, and a JSONException from building the payload reaches the caller.
     */
    public void syncMsg(long userId, long syncKey) throws JSONException {
        if (socket == null) {
            return;
        }
        Log.d(TAG, "请求同步消息");
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        data.put("syncKey", syncKey);
        data.put("version", version);
        data.put("roomId", AppStatusManager.CHAT_LESSON_SERVER_ROOMID);
        socket.emit("syncMsgReq", data);
    }

    public void syncMsgConfirm() {//没有消息了，不需要重复调用
        syncHistoryMsging = false;
    }

    /**
     * Cases: no socket and no user change does nothing; an already connected socket does nothing;
     * after drop a new socket is built with forceNew, the flag is cleared, then it connects;
     * otherwise the existing socket reconnects.
     */
    public void connect() {
        try {
            if (socket == null && !isChangeUser) return;
            if (socket != null && socket.connected()) return;
            if (isChangeUser) { //如果用户不一样，就需要重新创建socket
                initSocket(true);
                isChangeUser = false;
            }
            if (socket == null) return;
            socket.connect();
            Log.d(TAG, "connect: " + socket.toString());
        } catch (Exception e) {
            Log.e(TAG, "connect: ", e);
        }
    }

    /**
     * Keeps the listeners and isChangeUser as they are, so a later connect reuses the same socket;
     * drop is the path for switching users.
     */
    public void disconnect() {
        try {
            if (socket == null) return;
            if (!socket.connected()) return;
            socket.disconnect();
            Log.d(TAG, "discount");
        } catch (Exception e) {
            Log.e(TAG, "discount", e);
        }
    }

    public void drop() {
        try {
            // Set even when there is no socket, so the next connect still builds one for the new
            // user.
            isChangeUser = true;
            if (socket == null) return;
            // Removing listeners first means events from the old socket, including its disconnect,
            // no longer reach the observers or the event processor.
            offEvent();
            socket.disconnect();
            Log.d(TAG, "drop");
        } catch (Exception e) {
            Log.e(TAG, "drop", e);
        }
    }

    /**
     * 登录请求，超时后重试
     */
    private void login(final JSONObject jsonObject) {
        if (socket == null) {
            return;
        }
        // Each timeout emits a fresh loginReq with a new 20-second ack, so login repeats until the
        // server answers; a late reply to an earlier attempt is ignored by its timed-out ack.
        socket.emit(SocketEvent.LOGIN_REQ, jsonObject, new SocketTimeoutAck() {
            @Override
            protected void onTimeout() {
                login(jsonObject);
            }

            @Override
            public void callBack(Object... args) {
                try {
                    Log.d(TAG, "登录返回");
                    IMConnectedStatusObservable.getInstance().notifyDataChange(true);
                    syncHistoryMsgReq();
                } catch (Exception e) {
                    Log.e(TAG, "login", e);
                }
            }
        });
    }

    private void offEvent() {
        // Each off call is guarded by hasListeners and removes only this manager's own listener
        // object for that event.
        if (socket.hasListeners(SocketEvent.CONNECT)) {
            socket.off(SocketEvent.CONNECT, onConnect);
        }
        if (socket.hasListeners(SocketEvent.NEW_MSG)) {
            socket.off(SocketEvent.NEW_MSG, onNewMsg);
        }

        if (socket.hasListeners(Socket.EVENT_DISCONNECT)) {
            socket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        }

        if (socket.hasListeners(Socket.EVENT_RECONNECT)) {
            socket.off(Socket.EVENT_RECONNECT, onReconnect);
        }

        if (socket.hasListeners(Socket.EVENT_CONNECT_ERROR)) {
            socket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
        }
    }

    /**
     * The outcome is written back by localId: an ack within 20 seconds marks SUCCESS and no ack
     * marks ERROR, each saved through MessageManager and pushed to IMMsgStatusObservable; with no
     * socket nothing is sent or updated.
     */
    public void sendMessage(final JSONObject jsonObject) {
        if (socket == null) {
            return;
        }
        Log.d(TAG, "发送消息");
        socket.emit("sndMsg", jsonObject, new SocketTimeoutAck() {
            @Override
            protected void onTimeout() {
                try {
                    // A payload without localId or mType throws JSONException, which is caught and
                    // logged, leaving the stored status unchanged.
                    Long localId = jsonObject.getLong("localId");
                    // mType 7 messages carry no local status
                    if (jsonObject.getInt("mType") != 7) {
                        IMessage message = new IMessage();
                        message.setMsgId(localId);
                        message.setStatus(IMMsgStatus.ERROR.getStatus());
                        MessageManager.updateMsgStatus(message.getMsgId(), message.getStatus());
                        IMMsgStatusObservable.getInstance().notifyDataChange(message);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sendMessage onTimeout: ");
                }
            }

            @Override
            public void callBack(Object... args) {
                try {
                    Long localId = jsonObject.getLong("localId");
                    // This is the same mType 7 exclusion as the timeout path, so those messages
                    // get no status update on either outcome.
                    if (jsonObject.getInt("mType") != 7) {
                        IMessage message = new IMessage();
                        message.setMsgId(localId);
                        message.setStatus(IMMsgStatus.SUCCESS.getStatus());
                        MessageManager.updateMsgStatus(message.getMsgId(), message.getStatus());
                        IMMsgStatusObservable.getInstance().notifyDataChange(message);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sendMessage handler: ", e);
                }
            }
        });
    }
}
