/*
 * Manages one app-wide Socket.IO connection to the lesson chat server, built from the host, port
 * and room id in AppStatusManager. The constructor builds the socket and registers the listeners,
 * and connect() opens it. On each connect event, onConnect logs in with the current userId, and
 * the login ack reports connected status through IMConnectedStatusObservable. Incoming newMsg
 * payloads are copied into a map and forwarded to EventProcessor as lessonMessageDidSync. Outgoing
 * messages go through sendMessage, whose ack or timeout marks the message SUCCESS or ERROR. drop()
 * detaches the listeners, disconnects, and flags that the next connect() must rebuild the socket
 * with forceNew.
 */
package com.jalronex.tinsecret.chat.client.lesson;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.chat.client.msg.SocketTimeoutAck;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.event.EventProcessor;
import com.jalronex.tinsecret.chat.msg.IMMsgStatus;
import com.jalronex.tinsecret.chat.msg.Message;
import com.jalronex.tinsecret.chat.msg.model.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.msg.model.IMMsgStatusObservable;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonSocketIO {

    public static final String TAG = LessonSocketIO.class.getName() + "TAG";
    /**
     * Set by drop() and cleared by connect(): while it is true, the next connect() builds a fresh
     * socket before connecting.
     */
    private static boolean isChangeUser = false;

    static int no = 1;

    /**
     * Created eagerly when the class loads, so the URI is read from AppStatusManager at that
     * moment. Later changes to IP, port or room id only take effect after drop() forces a rebuild.
     */
    private static LessonSocketIO ourInstance = new LessonSocketIO();

    public static LessonSocketIO getInstance() {
        return ourInstance;
    }

    Socket  socket;

    private LessonSocketIO() {
        initSocket(false);
    }

    /**
     * Builds the socket and attaches the listeners without connecting. isNew becomes forceNew,
     * which asks the client library for a new manager instead of a cached one for the same
     * address. If building fails, the error is logged and socket keeps its previous value, which
     * is null on the first call.
     */
    private void initSocket(boolean isNew) {
        try {
            IO.Options options = new IO.Options();
            options.forceNew = isNew;
            socket = IO.socket("http://" + AppStatusManager.CHAT_LESSON_SERVER_IP + ":" +AppStatusManager.CHAT_LESSON_SERVER_PORT + "/" + AppStatusManager.CHAT_LESSON_SERVER_ROOMID, options);
            socket.on(Socket.EVENT_CONNECT, onConnect);
            socket.on("newMsg", onNewMsg);
            socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            socket.on(Socket.EVENT_RECONNECT, onReconnect);
            socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, "initSocket: ", e);
        }
    }

    /**
     * Returns early when there is no socket or it is already connected. After drop(), the old
     * socket has lost its listeners, so it is rebuilt here before connecting, and the flag is
     * cleared so later calls reuse the new socket.
     */
    public void connect(){

        try {
            if (socket == null){
                return;
            }
            if (socket.connected()) {
                return;
            }
            if (isChangeUser){
                initSocket(true);
                isChangeUser = false;
            }
            socket.connect();
            Log.d("socket","connect: " + socket.toString());
        }catch (Exception e) {
            Log.e(TAG, "connect: ", e);
        }

    }


    /**
     * Plain disconnect that keeps the socket and its listeners, so a later connect() reuses the
     * same socket and onDisconnect still fires; it is skipped when not connected.
     */
    public void disconnect(){

        try {
            if (socket == null){
                return;
            }
            if (!socket.connected()) {
                return;
            }
            socket.disconnect();
            Log.d("LESSON_SOCKETIO","discount" );
        } catch (Exception e) {
            Log.e("LESSON_SOCKETIO","discount" , e );
        }
    }

    /**
     * Used when the user changes. The flag is set before the null check, so the next connect()
     * always rebuilds. Listeners are removed before disconnecting, so this disconnect never
     * reaches onDisconnect and no disconnected status is published.
     */
    public void drop(){

        try {
            isChangeUser = true;
            if (socket == null){
                return;
            }
            offEvent();

            socket.disconnect();
            Log.d("LESSON_SOCKETIO","discount" );
        } catch (Exception e) {
            Log.e("LESSON_SOCKETIO","discount" , e );
        }



    }


    /**
     * Emits loginReq and resends the same payload every time the ack timer runs out, until an ack
     * arrives; only that ack publishes connected=true.
     */
    private void login(final JSONObject jsonObject) {

        if (socket == null) {
            return ;
        }

        socket.emit("loginReq", jsonObject, new SocketTimeoutAck() {
            @Override
            protected void onTimeout() {
                login(jsonObject);
            }

            @Override
            public void callBack(Object... args) {
                try {
                    Log.d("LESSON_SOCKETIO","登录返回");
                    IMConnectedStatusObservable.getInstance()
                            .notifyDataChange(true);
                } catch (Exception e) {
                    Log.e("LESSON_SOCKETIO","异常" , e);
                  }
            }
        });
    }

    /**
     * Each off call passes the same listener object that initSocket registered, so exactly those
     * listeners are detached.
     */
    private void offEvent() {
        if (socket.hasListeners(Socket.EVENT_CONNECT))
            socket.off(Socket.EVENT_CONNECT, onConnect);
        if (socket.hasListeners("newMsg"))
            socket.off("newMsg", onNewMsg);
        if (socket.hasListeners(Socket.EVENT_DISCONNECT))
            socket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        if (socket.hasListeners(Socket.EVENT_RECONNECT))
            socket.off(Socket.EVENT_RECONNECT, onReconnect);
        if (socket.hasListeners(Socket.EVENT_CONNECT_ERROR))
            socket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
    }



    /**
     * Runs on each connect event and builds the login payload at that moment, so it always uses
     * the current AppStatusManager.userId.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "Lesson登录事件触发");
                JSONObject jsonObject = new JSONObject();
                // userId is read when the connect event fires, so it must be set in
                // AppStatusManager before connect().
                jsonObject.put("userId", AppStatusManager.userId);
                jsonObject.put("pwd", "12312");
                login(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                Log.e(TAG, "call: ", e );
            }
        }
    };

    /**
     * Copies the server payload field by field into a map and passes it to EventProcessor under
     * lessonMessageDidSync.
     */
    private Emitter.Listener onNewMsg = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // An event with no arguments is ignored.
                if (args.length > 0){
                    // The first argument must be a JSONObject. A missing required key (syncKey,
                    // msg, mType, to, cType or ts) throws, gets logged, and the message is
                    // dropped.
                    JSONObject jsonObject = (JSONObject) args[0];
                    Map<String , Object> map = new HashMap<>();
                    map.put("syncKey", jsonObject.getLong("syncKey"));
                    map.put("msg", jsonObject.getString("msg"));
                    map.put("mType", jsonObject.getInt("mType"));
                    // Optional keys get defaults so consumers always see them. The 0 fallback is
                    // promoted to long in the ternary, so "from" is stored as a Long either way,
                    // and localId below works the same way.
                    map.put("from", jsonObject.has("from") ? jsonObject.getLong("from") : 0);
                    map.put("to", jsonObject.getLong("to"));
                    map.put("cType", jsonObject.getInt("cType"));
                    map.put("at", jsonObject.has("at") ? jsonObject.getInt("at") : 0);
                    map.put("ts", jsonObject.getLong("ts"));
                    map.put("fromName", jsonObject.has("fromName") ? jsonObject.getString("fromName") : "");
                    // localId
                    map.put("localId",jsonObject.has("localId") ? jsonObject.getLong("localId") : 0);
                    EventProcessor.getInstance().handleEvent("lessonMessageDidSync", map);
                }
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }
        }
    };


    /**
     * Publishes disconnected status for every disconnect that reaches this listener, including one
     * caused by disconnect().
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "Lesson断开事件触发");
                IMConnectedStatusObservable.getInstance().notifyDataChange(false);
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }
        }
    };

    /**
     * Only logs; connected status comes back through onConnect's login ack.
     */
    private Emitter.Listener onReconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "Lesson重连Reconnect事件触发");
            } catch (Exception e){
                Log.e(TAG, "call: ", e );
            }
        }
    };

    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "Lesson连接error事件触发");
                IMConnectedStatusObservable.getInstance().notifyDataChange(false);
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }
        }
    };

    /**
     * A failed connection attempt also publishes disconnected status.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "Lesson连接ConnectError事件触发");
                IMConnectedStatusObservable.getInstance().notifyDataChange(false);
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }
        }
    };


    /**
     * Sends a message and reports its delivery state keyed by localId, so the payload must carry
     * localId and mType or no status is published.
     */
    public void sendMessage(final JSONObject jsonObject) {
        if (socket == null) {
            return ;
        }
        Log.d("LESSON_SOCKETIO","发送消息");
        socket.emit("sndMsg", jsonObject, new SocketTimeoutAck() {
            @Override
            protected void onTimeout() {
                try {
                    Long localId = jsonObject.getLong("localId");
                    // Messages with mType 7 get no status update, either here or in callBack.
                    if ( jsonObject.getInt("mType") != 7 ) {
                        Message message = new Message();
                        message.setMsgId(localId);
                        message.setStatus(IMMsgStatus.ERROR.getStatus());
                        IMMsgStatusObservable.getInstance()
                                .notifyDataChange(message);
                    }
                } catch (Exception e) {
                    Log.e(TAG,"onTimeout: ");
                }
            }

            // An ack inside the 20000 timer window marks the message SUCCESS. An ack after the
            // timeout is discarded by SocketTimeoutAck, so the message stays ERROR.
            @Override
            public void callBack(Object... args) {
                try {
                    Long localId = jsonObject.getLong("localId");
                    if ( jsonObject.getInt("mType") != 7 ) {
                        Message message = new Message();
                        message.setMsgId(localId);
                        message.setStatus(IMMsgStatus.SUCCESS.getStatus());
                        IMMsgStatusObservable.getInstance()
                                .notifyDataChange(message);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "call: ", e);
                }
            }
        });
    }
 }
