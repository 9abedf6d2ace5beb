/*
 * Keeps one Socket.IO connection to the chat server and links it to local storage and the app's
 * event handling. Once the socket connects, it sends a login. When the server acknowledges the
 * login, it starts the friend sync and, each on its own timer, the group, family, lineal and
 * parent syncs, then a history sync. Incoming server events are unpacked and passed on to
 * EventProcessor under named events. Outgoing requests are sent as JSON carrying a protocol
 * version. Two pieces of state are shared by all methods: the socket field and the static
 * isChangeUser flag, which makes the next connect() build a new socket.
 */
package com.jalronex.tinsecret.chat.sdk.client;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.common.ConfigKey;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.MessageManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgStatus;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMMsgStatusObservable;
import com.jalronex.tinsecret.chat.sdk.utils.DateUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketClientManager {
    /**
     * Written once under the class lock in getInstance; volatile so the unlocked first check sees
     * a fully built instance.
     */
    private static volatile SocketClientManager ourInstance;
    /**
     * Stays null while no chat server address is known, or when socket creation fails; every
     * method that emits checks for null first and does nothing, or fails the message, instead.
     */
    private volatile Socket socket;
    public static final String TAG = SocketClientManager.class.getSimpleName() + "TAG";
    /**
     * Set by drop() and setIsChangeUser(), and cleared only in newSocket(); connect() reads it to
     * decide whether to throw the current socket away.
     */
    private static boolean isChangeUser = false;
    /**
     * Sent as the version field in every sync request and confirmation built in this class.
     */
    private static int version = 2;

    /**
     * Double-checked locking: the outer null test avoids taking the lock after the instance
     * exists, and the inner test stops two threads that both saw null from building two managers.
     */
    public static SocketClientManager getInstance() {
        if (ourInstance == null) {
            synchronized (SocketClientManager.class) {
                if (ourInstance == null) {
                    ourInstance = new SocketClientManager();
                }
            }
        }
        return ourInstance;
    }

    /**
     * The first socket is built without forceNew; if the server address is still blank at this
     * point, socket stays null and connect() tries again through newSocket().
     */
    private SocketClientManager() {
        initSocket(false);
    }

    /**
     * Only builds the socket and registers the listeners; nothing connects until connect() calls
     * socket.connect(). Any failure is logged and leaves the previous socket value in place.
     */
    private void initSocket(boolean forceNew) {
        try {
            if (!StringUtil.isBlank(AppStatusManager.getChatServerIp())) {
                IO.Options opts = new IO.Options();
                opts.forceNew = forceNew;//设置socket实例是否创建新的连接
                // The server's answer may carry a port (host:port); the default port is used only without one.
                String chatServerIp = AppStatusManager.getChatServerIp();
                socket = IO.socket("http://" + chatServerIp + (chatServerIp.contains(":") ? "" : ":" + AppStatusManager.CHAT_SERVER_PORT), opts);
                // Every listener registered here is removed again in offEvent(), so the two lists
                // must be kept in step.
                socket.on(Socket.EVENT_CONNECT, onConnect);
                socket.on("syncFriendRes", onSyncFriendRes);
                socket.on("syncGroupRes", onSyncGroupRes);
                socket.on("newMsg", onNewMsg);
                socket.on("syncMsgRes", onSyncMsgRes);
                socket.on("kickout", onKickout);
                socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
                socket.on(Socket.EVENT_RECONNECT, onReconnect);
                socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            Log.e(TAG, "initSocket: ", ex);
        }
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Synchronized with disconnect() and drop(), so socket replacement and the connect call are
     * not interleaved by two callers. Failures are logged and not thrown.
     */
    public synchronized void connect() {
        try {
            if (socket == null) {
                newSocket();
                // newSocket() leaves socket null when no server address is known, so there is
                // nothing to connect yet.
                if (socket == null) {
                    return;
                }
            }
            // When a user change is pending, the old socket is disconnected and its listeners are
            // removed before it is replaced. Otherwise its events could still reach the shared
            // listener objects.
            if (isChangeUser) {
                if (socket != null) {
                    socket.disconnect();
                    offEvent();
                }
                newSocket();
            }
            // Skips socket.connect() on a socket that is already connected, so repeated connect()
            // calls do nothing once the link is up.
            if (!socket.connected()) {
                socket.connect();
            }
            Log.d(TAG, "connect: " + socket.toString());
        } catch (Exception e) {
            Log.e(TAG, "connect: ", e);
        }
    }

    /**
     * Clears the flag after the rebuild, so later connect() calls reuse this socket instead of
     * building another one.
     */
    private synchronized void newSocket() {
        initSocket(true);
        isChangeUser = false;
    }

    /**
     * Unlike drop(), this keeps the listeners and the flag, so a later connect() reuses the same
     * socket and its handlers.
     */
    public synchronized void disconnect() {
        try {
            if (socket == null) {
                return;
            }

            socket.disconnect();
            Log.d(TAG, "discount");
        } catch (Exception e) {
            Log.e(TAG, "discount", e);
        }
    }

    public synchronized void drop() {
        try {
            // The flag is set before the early returns, so even without a socket, or with a socket
            // that is not connected, the next connect() builds a new one.
            isChangeUser = true;
            if (socket == null) {
                return;
            }
            // A socket that is not connected keeps its listeners here; connect() removes them
            // later, when it handles the pending user change.
            if (!socket.connected()) {
                return;
            }
            socket.disconnect();
            offEvent();
            Log.d(TAG, "drop");
        } catch (Exception e) {
            Log.e(TAG, "drop", e);
        }
    }

    /**
     * Sends the login, and does all post-login work in the acknowledgement callback, so every sync
     * starts only after the server has answered.
     */
    private void login(final JSONObject jsonObject) {
        if (socket == null)
            return;
        socket.emit("loginReq", jsonObject, new Ack() {
            @Override
            public void call(Object... args) {
                try {
                    Log.d(TAG, "登录返回");
                    // Observers hear "connected" only after the login is acknowledged, not on the
                    // raw socket connect.
                    IMConnectedStatusObservable.getInstance().notifyDataChange(true);
                    //拉取好友
                    syncFriend(AppStatusManager.userId);
                    //拉取官方群
                    String time = ConfigHelper.getConfigKey(ConfigKey.getGroupsynctime(AppStatusManager.userId));
                    // A blank stored time means groups were never synced for this user, so the
                    // sync runs at once.
                    if (StringUtil.isBlank(time)) {
                        syncGroupReq(AppStatusManager.userId);
                    } else {
                        Date date = DateUtils.parseDate(time, DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        // Integer division counts whole days. For example, 23 hours elapsed gives
                        // 0 and no sync, while 25 hours gives 1 and a sync.
                        long day = (System.currentTimeMillis() - date.getTime()) / 86400000L;
                        if (day >= 1) {
                            syncGroupReq(AppStatusManager.userId);
                        }
                    }

                    //家庭
                    String familytime = ConfigHelper.getConfigKey(ConfigKey.getFamilysynctime(AppStatusManager.userId));
                    // Family sync always starts at page 1; syncFamilyMembers then requests the
                    // following pages itself.
                    if (StringUtil.isBlank(familytime)) {
                        syncFamilyMembers(AppStatusManager.userId, 1L);
                    } else {
                        Date date = DateUtils.parseDate(familytime, DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        // 20 hours
                        long day = (System.currentTimeMillis() - date.getTime()) / 72000000L;
                        // With 20-hour units, 19 hours elapsed gives 0 and no sync, while 21 hours
                        // gives 1 and the pages are fetched again.
                        if (day >= 1) {
                            syncFamilyMembers(AppStatusManager.userId, 1L);
                        }
                    }

                    //直系
                    String linealtime = ConfigHelper.getConfigKey(ConfigKey.getLinealsynctime(AppStatusManager.userId));
                    // Lineal users and the parent user share one 24-hour stamp. Only
                    // syncLinealUsers writes it, once paging reaches an empty page. Lineal paging
                    // starts at page 1, 500 per page.
                    if (StringUtil.isBlank(linealtime)) {
                        syncLinealUsers(AppStatusManager.userId, 500, 1);
                        syncParentUser(AppStatusManager.userId);
                    } else {
                        Date date = DateUtils.parseDate(linealtime, DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        long day = (System.currentTimeMillis() - date.getTime()) / 86400000L;
                        if (day >= 1) {
                            syncLinealUsers(AppStatusManager.userId, 500, 1);
                            syncParentUser(AppStatusManager.userId);
                        }
                    }
                    // Runs last. An exception thrown by any earlier step goes to the catch below
                    // and skips the remaining steps, this one included.
                    syncHistoryMsgReq();
                } catch (JSONException e) {
                    Log.e(TAG, "异常", e);
                } catch (Exception ex) {
                    Log.e(TAG, "异常", ex);
                }
            }
        });
    }

    /**
     * Sends nothing over the socket: it dispatches the local NewMessageDidExist event with an
     * empty payload.
     */
    private void syncHistoryMsgReq() {
        EventProcessor.getInstance().handleEvent("NewMessageDidExist", new JSONObject());
    }

    /**
     * The stamp is written right after the request is emitted, before any syncGroupRes arrives, so
     * the 24-hour window is counted from the request.
     */
    private void syncGroupReq(final long userId) throws JSONException {
        syncGroup(userId);
        String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
        ConfigHelper.setConfig(ConfigKey.getGroupsynctime(AppStatusManager.userId), date);
    }

    /**
     * Each connect event builds and sends a new login payload.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "登录事件触发");
                JSONObject jsonObject = new JSONObject();
                // The user id is read from AppStatusManager when the event fires, so the login
                // uses whichever user is current at that moment. The pwd field is a fixed literal.
                jsonObject.put("userId", AppStatusManager.userId);
                jsonObject.put("pwd", "12312");
                login(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                Log.e(TAG, "call: ", ex);
            }

        }
    };

    /**
     * Only logs: it sends no login and notifies no observer.
     */
    private Emitter.Listener onReconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d(TAG, "onReconnect登录事件触发");
            } catch (Exception ex) {
                Log.e(TAG, "call: ", ex);
            }

        }
    };

    /**
     * Reports "disconnected" to connection observers, just as onDisconnect does.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d(TAG, "ConnectError事件触发");
                IMConnectedStatusObservable.getInstance().notifyDataChange(false);
            } catch (Exception ex) {
                Log.e(TAG, "call: ", ex);
            }

        }
    };

    /**
     * Observers are told "disconnected". The login ack sets the status back to connected after the
     * next successful login.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d(TAG, "断开事件触发");
                IMConnectedStatusObservable.getInstance().notifyDataChange(false);
            } catch (Exception ex) {
                Log.e(TAG, "call: ", ex);
            }

        }
    };

    /**
     * Expects a JSONObject as the first argument. An empty friends array dispatches nothing, and a
     * malformed payload is caught and logged.
     */
    private Emitter.Listener onSyncFriendRes = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            try {
                Log.d(TAG, "好友同步触发");
                JSONObject data = (JSONObject) objects[0];
                JSONArray friends = data.getJSONArray("friends");
                if (friends.length() == 0)
                    return;
                JSONObject json = new JSONObject();
                json.put("friends", friends);
                EventProcessor.getInstance().handleEvent("ContactListDidSync", json);
            } catch (Exception ex) {
                Log.e(TAG, "error", ex);
            }

        }
    };

    /**
     * Same pattern as onSyncFriendRes: the groups array is re-wrapped and dispatched only when it
     * is not empty.
     */
    private Emitter.Listener onSyncGroupRes = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Log.d(TAG, "官方群同步触发");
            JSONObject data = (JSONObject) objects[0];
            try {
                JSONArray groups = data.getJSONArray("groups");
                if (groups.length() == 0) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("groups", groups);
                EventProcessor.getInstance().handleEvent("GroupListDidSync", json);
            } catch (Exception ex) {
                Log.e(TAG, "error", ex);
            }
        }
    };

    /**
     * Passes each new message to EventProcessor and, when the server asked for an acknowledgement,
     * returns the handler's result code through it.
     */
    private Emitter.Listener onNewMsg = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            try {
                if (objects.length > 0) {
                    final JSONObject data = (JSONObject) objects[0];
                    // When the server requests an ack, Socket.IO passes the ack function as the
                    // last argument. With a single argument there is nothing to acknowledge and
                    // ack stays null.
                    final Ack ack = objects.length > 1 ? (Ack) objects[objects.length - 1] : null;
                    LogUtils.i(TAG, "onNewMsg: " + data.toString());
                    JSONObject msgBody = data.getJSONObject("msgBody");

                    // The ack is called from the ResultHandler, not here, so the server gets its
                    // reply whenever the event handler reports its result.
                    EventProcessor.getInstance().handleEvent("NewMessageArrival", msgBody, new EventProcessor.ResultHandler() {
                        @Override
                        public void handler(int result) {
                            try {
                                if (ack != null) {
                                    ack.call(result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "handler: ", e);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }
        }
    };

    /**
     * Answers syncMsg(); a non-empty msgs array is re-wrapped and dispatched as MessageDidSync.
     */
    private Emitter.Listener onSyncMsgRes = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Log.d(TAG, "消息同步触发");
            JSONObject data = (JSONObject) objects[0];
            try {
                JSONArray res = data.getJSONArray("msgs");
                if (res.length() == 0)
                    return;
                JSONObject json = new JSONObject();
                json.put("msgs", res);
                EventProcessor.getInstance().handleEvent("MessageDidSync", json);

            } catch (Exception ex) {
                Log.e(TAG, "error", ex);
            }

        }
    };

    /**
     * Only logs: the socket is not closed and no observer is notified.
     */
    private Emitter.Listener onKickout = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Log.d(TAG, "kickout下线");
        }
    };

    /**
     * Removes each of the nine listeners registered in initSocket(). Called after a disconnect, so
     * a replaced socket no longer drives the shared handlers.
     */
    private void offEvent() {
        if (socket != null) {
            if (socket.hasListeners("connect"))
                socket.off("connect", onConnect);
            if (socket.hasListeners("syncFriendRes"))
                socket.off("syncFriendRes", onSyncFriendRes);
            if (socket.hasListeners("syncGroupRes"))
                socket.off("syncGroupRes", onSyncGroupRes);
            if (socket.hasListeners("newMsg"))
                socket.off("newMsg", onNewMsg);
            if (socket.hasListeners("syncMsgRes"))
                socket.off("syncMsgRes", onSyncMsgRes);
            if (socket.hasListeners("kickout"))
                socket.off("kickout", onKickout);
            if (socket.hasListeners("reconnect"))
                socket.off("reconnect", onReconnect);
            if (socket.hasListeners("connect_error"))
                socket.off("connect_error", onConnectError);
            if (socket.hasListeners("disconnect"))
                socket.off("disconnect", onDisconnect);
        }
    }

    /**
     * Does nothing when there is no socket. The server's answer arrives later as syncMsgRes and is
     * handled by onSyncMsgRes.
     */
    public void syncMsg(long userId, long maxSyncKey) throws JSONException {
        if (socket == null)
            return;
        Log.d(TAG, "请求同步消息");
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("syncKey", maxSyncKey);
        json.put("version", version);
        socket.emit("syncMsgReq", json);
    }

    /**
     * Sends the same userId, syncKey and version fields as syncMsg(), under the syncMsgConfirm
     * event.
     */
    public void syncMsgConfirm(long userId, long maxSyncKey) throws JSONException {
        if (socket == null)
            return;
        Log.d(TAG, "消息同步确认");
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("syncKey", maxSyncKey);
        json.put("version", version);
        socket.emit("syncMsgConfirm", json);
    }

    /**
     * The server's answer arrives as syncFriendRes and is handled by onSyncFriendRes.
     */
    public void syncFriend(long userId) throws JSONException {
        if (socket == null)
            return;
        Log.d(TAG, "发起拉取好友请求");
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("version", version);
        socket.emit("syncFriendReq", json);
    }


    /**
     * The server's answer arrives as syncGroupRes. Callers going through syncGroupReq() also stamp
     * the group sync time.
     */
    public void syncGroup(long userId) throws JSONException {
        if (socket == null)
            return;
        Log.d(TAG, "发起拉取官方群请求");
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("version", version);
        socket.emit("syncGroupReq", json);
    }

    /**
     * 发送消息
     *
     */
    public void sendMessage(final JSONObject jsonObject) {
        // Without a socket, the message named by localId is marked ERROR in storage and observers
        // are told at once, just as on a timeout.
        if (socket == null) {
            try {
                Long localMsgId = jsonObject.getLong("localId");
                IMessage imMessage = new IMessage();
                imMessage.setMsgId(localMsgId);
                imMessage.setStatus(IMMsgStatus.ERROR.getStatus());
                MessageManager.updateMsgStatus(imMessage.getMsgId(), imMessage.getStatus());
                IMMsgStatusObservable.getInstance().notifyDataChange(imMessage);
            } catch (Exception e) {
                Log.e(TAG, "onTimeout: ", e);
            }
            return;
        }
        Log.d(TAG, "发送消息");
        // The status is set from whichever SocketTimeoutAck callback runs: onTimeout marks the
        // message ERROR, and callBack marks it SUCCESS.
        socket.emit("sndMsg", jsonObject, new SocketTimeoutAck() {
            // The localId is read back from the sent payload, so that field is what links the ack
            // to the stored message.
            @Override
            protected void onTimeout() {
                try {
                    Long localMsgId = jsonObject.getLong("localId");
                    IMessage imMessage = new IMessage();
                    imMessage.setMsgId(localMsgId);
                    imMessage.setStatus(IMMsgStatus.ERROR.getStatus());
                    MessageManager.updateMsgStatus(imMessage.getMsgId(), imMessage.getStatus());
                    IMMsgStatusObservable.getInstance().notifyDataChange(imMessage);
                } catch (Exception e) {
                    Log.e(TAG, "onTimeout: ", e);
                }

            }

            // Any acknowledgement counts as success; the values the server returns are not
            // inspected.
            @Override
            public void callBack(Object... objects) {
                //发送成功
                try {
                    Long localMsgId = jsonObject.getLong("localId");
                    IMessage imMessage = new IMessage();
                    imMessage.setMsgId(localMsgId);
                    imMessage.setStatus(IMMsgStatus.SUCCESS.getStatus());
                    MessageManager.updateMsgStatus(imMessage.getMsgId(), imMessage.getStatus());
                    IMMsgStatusObservable.getInstance().notifyDataChange(imMessage);
                } catch (Exception e) {
                    Log.e(TAG, "call: ", e);
                }
            }
        });
    }

    /**
     * Fetches family members page by page over HTTP. Each page's contacts are stored with the
     * family flag, and the stamp is written when paging ends. A network failure writes no stamp,
     * so the next login tries again.
     */
    private void syncFamilyMembers(final long userId, final long page) {
        // The current user is captured when the request is made, so the "me" flag compares each
        // member with the user who started this sync.
        final long self = AppStatusManager.userId;
        Call cal = ImApi.getFamilyMembers(userId, page);
        cal.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String result = body.string();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean status = json.getBoolean("status");
                    if (status) {
                        JSONObject data = json.getJSONObject("data");
                        // A count of 0 ends the paging and stamps the family sync time.
                        if (data.get("count") == null || data.getInt("count") == 0) {
                            String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                            ConfigHelper.setConfig(ConfigKey.getFamilysynctime(userId), date);
                            return;
                        }
                        if (data == null || !data.has("userInfoVo") || data.get("userInfoVo") == null) {
                            return;
                        }
                        // A userInfoVo that is not a JSON object skips the page loop and reaches
                        // the stamp write below, which also ends the paging.
                        if (data.get("userInfoVo") instanceof JSONObject) {
                            JSONObject userInfoVo = data.getJSONObject("userInfoVo");
                            if (userInfoVo.get("detailVos") instanceof JSONArray) {
                                JSONArray details = userInfoVo.getJSONArray("detailVos");
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject detail = details.getJSONObject(i);
                                    long friendId = detail.getLong("id");
                                    String firendName = "";
                                    String friendAvatar = "";
                                    if (!StrUtil.isNull(detail.getString("nickName"))) {
                                        firendName = detail.getString("nickName");
                                    }
                                    if (!StrUtil.isNull(detail.getString("avatar"))) {
                                        friendAvatar = detail.getString("avatar");
                                    }
                                    Contact friend = Contact.findByUserId(friendId);
                                    // With no nickname, the id is used as the name; for example,
                                    // id 42 with no nickname is stored as "42".
                                    String fname = StringUtil.isBlank(firendName) ? String.valueOf(friendId) : firendName;
                                    if (friend != null) {
                                        friend.setName(fname);
                                        friend.setRemarkName(fname);
                                        friend.setAvatar(friendAvatar);
                                        // Marks the member that is the logged-in user, so the same
                                        // list can tell self from relatives.
                                        if (self == friendId) {
                                            friend.setMe(true);
                                        }
                                        friend.setFamily(true);
                                        // An existing contact is updated through its row id. A new
                                        // one is saved by saveOrUpdate keyed on userId, so a
                                        // repeated id updates that row.
                                        friend.update(friend.getId());
                                    } else {
                                        Contact contact = Contact.initContact(friendId, fname, friendAvatar);
                                        if (self == friendId) {
                                            contact.setMe(true);
                                        }
                                        contact.setFamily(true);
                                        contact.saveOrUpdate(" userId=? ", String.valueOf(friendId));
                                    }
                                }
                            }
                            // Each page queues the next one as a new async request. Paging stops
                            // on a count of 0, on a non-object userInfoVo, when status is false,
                            // or on an exception.
                            syncFamilyMembers(userId, page + 1);
                            return;
                        }
                        // Reached only when status is true; a false status stores no stamp, so the
                        // sync runs again at the next login.
                        String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        ConfigHelper.setConfig(ConfigKey.getFamilysynctime(userId), date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // The stamp is written even after a parse or storage error, so a failing
                        // response is not retried until the 20-hour window passes.
                        String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        ConfigHelper.setConfig(ConfigKey.getFamilysynctime(userId), date);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    // The body is closed on every path through the try, the early returns
                    // included.
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }


    /**
     * Fetches lineal users page by page, starting from the page given by the caller. Each user is
     * stored or updated with the LINEAL role until the server returns an empty page.
     */
    private void syncLinealUsers(final long userId, final int pagesize, final int page) {
        Call cal = ImApi.getLinealUsers(userId, page, pagesize);
        cal.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String result = body.string();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean status = json.getBoolean("status");
                    if (status) {
                        JSONObject data = json.getJSONObject("data");
                        // Only the literal code "10000" continues. Any other code ends the paging
                        // without a stamp, so the next login tries again.
                        if ("10000".equals(data.getString("code"))) {
                            JSONArray array = data.getJSONArray("res");
                            // An empty page is the only place the lineal stamp is written, and it
                            // ends the paging.
                            if (array.length() == 0) {
                                String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                                ConfigHelper.setConfig(ConfigKey.getLinealsynctime(userId), date);
                                return;
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject detail = array.getJSONObject(i);
                                long friendId = detail.getLong("id");
                                String firendName = "";
                                String friendAvatar = "";
                                if (!StrUtil.isNull(detail.getString("nickName"))) {
                                    firendName = detail.getString("nickName");
                                }
                                if (!StrUtil.isNull(detail.getString("avatar"))) {
                                    friendAvatar = detail.getString("avatar");
                                }
                                // An existing contact only gets its role set; its name and avatar
                                // are left as they are. New contacts take the fetched nickname and
                                // avatar, which may be empty strings.
                                Contact contact = Contact.findByUserId(friendId);
                                if (contact != null) {
                                    contact.setRoleType(Contact.RoleType.LINEAL.getType());
                                    contact.update(contact.getId());
                                } else {
                                    Contact contact1 = Contact.initContact(friendId, firendName, friendAvatar);
                                    contact1.setRoleType(Contact.RoleType.LINEAL.getType());
                                    contact1.saveOrUpdate(" userId=? ", String.valueOf(friendId));
                                }
                            }
                            // Asks for the next page with the same page size; each call runs as a
                            // separate async request.
                            syncLinealUsers(userId, pagesize, page + 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }

    /**
     * Fetches the single parent user and stores it with the PARENT role. It writes no stamp, and
     * its timing relies on the lineal stamp checked in login.
     */
    private void syncParentUser(final long userId) {
        Call cal = ImApi.getParentUser(userId);
        cal.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String result = body.string();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean status = json.getBoolean("status");
                    if (status) {
                        JSONObject data = json.getJSONObject("data");
                        // As in syncLinealUsers, only code "10000" is processed; otherwise the
                        // response is dropped.
                        if ("10000".equals(data.getString("code"))) {
                            JSONObject obj = data.getJSONObject("res");
                            long friendId = obj.getLong("id");
                            String firendName = "";
                            String friendAvatar = "";
                            if (!StrUtil.isNull(obj.getString("nickName"))) {
                                firendName = obj.getString("nickName");
                            }
                            if (!StrUtil.isNull(obj.getString("avatar"))) {
                                friendAvatar = obj.getString("avatar");
                            }
                            // Same rule as the lineal sync: an existing contact only changes its
                            // role, and a new one is created from the fetched name and avatar.
                            Contact contact = Contact.findByUserId(friendId);
                            if (contact != null) {
                                contact.setRoleType(Contact.RoleType.PARENT.getType());
                                contact.update(contact.getId());
                            } else {
                                Contact contact1 = Contact.initContact(friendId, firendName, friendAvatar);
                                contact1.setRoleType(Contact.RoleType.PARENT.getType());
                                contact1.saveOrUpdate(" userId=? ", String.valueOf(friendId));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }

    /**
     * Only raises or lowers the flag. The socket is rebuilt at the next connect(), not here.
     */
    public static synchronized void setIsChangeUser(boolean isChangeUser) {
        SocketClientManager.isChangeUser = isChangeUser;
    }
}
