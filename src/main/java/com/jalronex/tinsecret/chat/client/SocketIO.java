/*
 * Keeps one socket.io connection to the chat server and turns its traffic into app events and
 * local Contact rows. A connect event logs in with AppStatusManager.userId. The login
 * acknowledgement requests friends and, when timestamps kept through ConfigHelper are blank or old
 * enough, requests groups over the socket and pages family members, lineal relatives and the
 * parent user over HTTP via ImApi. Socket sync responses are copied into React Native maps and
 * handed to EventProcessor under event names. drop() sets a static flag so that the next connect()
 * unregisters listeners and builds a fresh socket with forceNew.
 */
package com.jalronex.tinsecret.chat.client;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.chat.ImApi;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.common.ConfigKey;
import com.jalronex.tinsecret.chat.event.EventProcessor;
import com.jalronex.tinsecret.chat.sql.ConfigHelper;
import com.jalronex.tinsecret.chat.sql.model.Contact;
import com.jalronex.tinsecret.chat.sql.model.Groups;
import com.jalronex.tinsecret.chat.utils.DateUtils;
import com.jalronex.tinsecret.chat.utils.StrUtil;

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

public class SocketIO {
    /**
     * Set by drop() and read by connect(), which rebuilds the socket when it is true and then
     * clears it; being static, it outlives any single socket instance.
     */
    private static boolean isChangeUser=false;

    public static final String TAG = SocketIO.class.getName() + "TAG";
    static int no = 1;
    /**
     * Created eagerly during class initialization, after the static fields above. The constructor
     * calls initSocket(false), so the chat server address in AppStatusManager must already be set
     * when SocketIO is first touched; later address changes only take effect through a rebuild in
     * connect().
     */
    private static SocketIO ourInstance = new SocketIO();
    /**
     * Stays null if the first initSocket call fails, which is why each method that uses it checks
     * for null first; connect() replaces it after drop().
     */
    Socket socket;

    public static SocketIO getInstance() {
        return ourInstance;
    }

    /**
     * 登录事件1
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "登录事件触发");
                JSONObject jsonObject = new JSONObject();
                // Runs on every connect event the socket reports, so each new connection repeats
                // the whole login and sync sequence in login(); the payload carries the userId
                // read at event time plus a fixed pwd field.
                jsonObject.put("userId", AppStatusManager.userId);
                jsonObject.put("pwd", "12312");
                SocketIO.this.login(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }
        }
    };

    /**
     * 断线重连
     */
    private Emitter.Listener onReconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "onReconnect登录事件触发");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", AppStatusManager.userId);
                jsonObject.put("pwd", "12312");
                SocketIO.this.login(jsonObject);
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }
        }
    };
    /**
     * 连接错误
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "ConnectError事件触发");
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }
        }
    };
    /**
     * 同步好友事件2
     */
    private Emitter.Listener onSyncFriendRes = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("SOCKETIO", "通讯录同步触发");
                // args[0] must be a JSONObject with a friends array; a wrong type or a missing key
                // throws, the catch below logs it, and no event is sent.
                JSONObject jsonObject = (JSONObject) args[0];
                JSONArray jsonArray = jsonObject.getJSONArray("friends");
                int length = jsonArray.length();
                // An empty friends array returns before contactListDidSync is raised, so receivers
                // get no event at all rather than an empty list.
                if (length == 0) {
                    return;
                }
                WritableArray friends = new WritableNativeArray();
                // Each entry keeps only userId and name; {"userId":7,"name":"A","extra":1} becomes
                // {userId:7, name:"A"}. One malformed entry throws and drops the whole batch.
                for (int i = 0; i < length; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    WritableMap friendMap = new WritableNativeMap();
                    friendMap.putInt("userId", obj.getInt("userId"));
                    friendMap.putString("name", obj.getString("name"));
                    friends.pushMap(friendMap);
                }
                WritableMap outMap = new WritableNativeMap();
                outMap.putArray("friends", friends);
                // The whole batch goes to EventProcessor as a single event whose payload is
                // {friends:[...]}.
                EventProcessor.getInstance().handleEvent("contactListDidSync", outMap);

            } catch (Exception e) {
                Log.e("SOCKETIO", "error", e);
                e.printStackTrace();
            }

        }
    };
    /***
     * 同步群组
     */
    private Emitter.Listener onSyncGroupRes = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("SOCKETIO", "官方群同步触发");
            JSONObject jsonObject = (JSONObject) args[0];
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("groups");
                int length = jsonArray.length();
                // As with friends, an empty groups array raises no groupListDidSync event.
                if (length == 0) {
                    return;
                }
                WritableArray groups = new WritableNativeArray();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    WritableMap groupsMap = new WritableNativeMap();
                    groupsMap.putInt("groupId", obj.getInt("groupId"));
                    // Missing fields get defaults: isNull covers both an absent and a JSON-null
                    // name, giving an empty string; the server's type key is renamed groupType and
                    // falls back to Groups.GroupType.NORMAL; noDisturb falls back to 0. So
                    // {"groupId":3} becomes {groupId:3, name:"", groupType:NORMAL's value,
                    // noDisturb:0}.
                    groupsMap.putString("name", obj.isNull("name") ? "" : obj.getString("name"));
                    groupsMap.putInt("groupType", obj.has("type") ? obj.getInt("type") : Groups.GroupType.NORMAL.getType());
                    groupsMap.putInt("noDisturb", obj.has("noDisturb") ? obj.getInt("noDisturb") : 0);
                    groups.pushMap(groupsMap);
                }
                WritableMap outMap = new WritableNativeMap();
                outMap.putArray("groups", groups);
                EventProcessor.getInstance().handleEvent("groupListDidSync", outMap);
            } catch (Exception e) {
                Log.e("SOCKETIO", "error", e);
                e.printStackTrace();
            }
        }
    };
    /**
     * 收到新消息事件3
     */
    private Emitter.Listener onNewMsg = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args.length > 0) {
                    JSONObject jsonObject = (JSONObject) args[0];
                    WritableMap outMap = new WritableNativeMap();
                    // The incoming payload is not copied, so newMessageDidExist carries an empty
                    // map and only signals that a newMsg event arrived with at least one argument.
                    EventProcessor.getInstance().handleEvent("newMessageDidExist", outMap);
                }
            } catch (Exception e) {
                Log.e(TAG, "call: ", e);
            }

        }
    };
    /**
     * 消息同步事件
     */
    private Emitter.Listener onSyncMsgRes = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("SOCKETIO", "消息同步触发");
            JSONObject jsonObject = (JSONObject) args[0];
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("msgs");
                int length = jsonArray.length();
                if (length == 0) {
                    return;
                }
                WritableArray msgs = new WritableNativeArray();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    WritableMap messageMap = new WritableNativeMap();
                    // syncKey, localId, cType, to, msg, mType and ts are required: if any one is
                    // missing it throws, the catch logs it, and no messageDidSync is raised for
                    // the entire batch. ts is passed on as a string.
                    messageMap.putString("syncKey", obj.getString("syncKey"));
                    messageMap.putInt("localId", obj.getInt("localId"));
                    messageMap.putInt("cType", obj.getInt("cType"));
                    // Only from, fromName and at are optional, defaulting to 0, an empty string
                    // and 0 when the key is absent.
                    messageMap.putInt("from", obj.has("from") ? obj.getInt("from") : 0);
                    messageMap.putString("fromName", obj.has("fromName") ? obj.getString("fromName") : "");
                    messageMap.putInt("to", obj.getInt("to"));
                    messageMap.putString("msg", obj.getString("msg"));
                    messageMap.putInt("mType", obj.getInt("mType"));
                    messageMap.putString("ts", obj.getString("ts"));
                    messageMap.putInt("at", obj.has("at") ? obj.getInt("at") : 0);
                    msgs.pushMap(messageMap);
                }
                WritableMap outMap = new WritableNativeMap();
                outMap.putArray("msgs", msgs);
                // All messages of one response go out as a single messageDidSync event with
                // payload {msgs:[...]}.
                EventProcessor.getInstance().handleEvent("messageDidSync", outMap);
            } catch (Exception e) {
                Log.e("SOCKETIO", "error", e);
            }

        }
    };

    /**
     * 下线命令
     */
    private Emitter.Listener onKickout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("SOCKETIO", "kickout下线");
            try {
                JSONObject jsonObject = (JSONObject) args[0];
                // The value of type is not used; getInt only checks it. If type is absent or not
                // numeric it throws, and the catch then skips the disconnect.
                jsonObject.getInt("type");
                // Disconnects without setting isChangeUser, so a later connect() reconnects this
                // same socket with the same listeners.
                SocketIO.this.disconnect();
            } catch (Exception e) {
                Log.e("SOCKETIO", "kickout下线", e);
            }
        }
    };

    private SocketIO() {
        initSocket(false);
    }

    private void initSocket(boolean isOpen) {
        try {
            IO.Options opts = new IO.Options();
            // With forceNew true the socket.io client builds a new Manager instead of reusing the
            // one cached for this URL, which gives connect() a fresh connection after a user
            // change; the constructor passes false.
            opts.forceNew = isOpen;
            // Plain http URL built from the server IP and port read from AppStatusManager at the
            // time of this call.
            socket = IO.socket("http://" + AppStatusManager.CHAT_SERVER_IP + ":" + AppStatusManager.CHAT_SERVER_PORT, opts);

            // The same listener objects are attached to every socket this method builds, so
            // offEvent() must detach them from the old socket before a rebuild.
            socket.on(Socket.EVENT_CONNECT, onConnect);
            socket.on(SocketEvent.SYNC_FRIEND_RES, onSyncFriendRes);
            socket.on(SocketEvent.SYNC_GROUP_RES, onSyncGroupRes);
            socket.on(SocketEvent.NEW_MSG, onNewMsg);
            socket.on(SocketEvent.SYNC_MSG_RES, onSyncMsgRes);
            socket.on(SocketEvent.KICK_OUT, onKickout);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "initSocket: ", e);
        }
    }

    /**
     * connect() can replace the socket after drop(), so a reference a caller keeps goes stale at
     * that point.
     */
    public Socket getSocket() {
        return socket;
    }


    public void connect() {
        if (socket == null) return;
        // An already connected socket returns here even if isChangeUser is set; drop() disconnects
        // first, so after it the rebuild branch below is reached.
        if (socket.connected()) return;
        if(isChangeUser){
            // Listeners are detached and the old socket is disconnected before initSocket
            // overwrites the socket field, because after that the old instance can no longer be
            // reached.
            offEvent();
            socket.disconnect();
            initSocket(true);
            // Cleared only after the rebuild so later connects reuse the new socket; if initSocket
            // cannot build one, the old, disconnected socket remains in the field.
            isChangeUser=false;
        }
        socket.connect();
        Log.d("socket", "connect: " + socket.toString());
    }

    public void disconnect() {
        try {
            if (socket == null) return;
            if (!socket.connected()) return;
            // Does nothing for a missing or unconnected socket; unlike drop() it leaves
            // isChangeUser alone, so the next connect() reuses this socket.
            socket.disconnect();
            Log.d("SOCKETIO", "discount");
        } catch (Exception e) {
            Log.e("SOCKETIO", "discount", e);
        }
    }
    public void drop() {
        try {
            // The flag is set before the null and connected checks, so even when there is nothing
            // to disconnect the next connect() still rebuilds the socket.
            isChangeUser=true;
            if (socket == null) return;
            if (!socket.connected()) return;
            socket.disconnect();
            Log.d("SOCKETIO", "discount");
        } catch (Exception e) {
            Log.e("SOCKETIO", "discount", e);
        }
    }


    private void login(final JSONObject jsonObject) {
        if (socket == null) return;
        // loginReq is sent with a TimeoutAck. onTimeout re-emits the same payload and this code
        // keeps no retry count, so retries go on until an acknowledgement arrives.
        socket.emit(SocketEvent.LOGIN_REQ, jsonObject, new TimeoutAck() {
            @Override
            protected void onTimeout() {
                SocketIO.this.login(jsonObject);
            }

            @Override
            public void callBack(Object... args) {
                try {
                    Log.d("SOCKETIO", "登录返回");
                    // Friends are requested after every acknowledged login; the other syncs are
                    // gated by stored timestamps. All steps share one try, so an exception in any
                    // step skips every step after it.
                    SocketIO.this.syncFriend(AppStatusManager.userId);
                    String groupsyncTime = ConfigHelper.getConfigKey(ConfigKey.getGroupsynctime(AppStatusManager.userId));
                    // Group sync runs when no timestamp is stored or at least a whole day has
                    // passed. Integer division by 86400000 ms means 23 h 59 min elapsed gives 0
                    // and skips, while 24 h gives 1 and syncs.
                    if (StringUtil.isBlank(groupsyncTime)) {
                        SocketIO.this.syncGroupReq(AppStatusManager.userId);
                    } else {
                        // The stored time is parsed with the same pattern that syncGroupReq and
                        // the HTTP callbacks use when they write it.
                        Date date = DateUtils.parseDate(groupsyncTime,DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        // at least one day since the last group sync
                        if ((System.currentTimeMillis() - date.getTime()) / 86400000L >= 1L) {
                        SocketIO.this.syncGroupReq(AppStatusManager.userId);
                        }
                    }
                    String familysynctime = ConfigHelper.getConfigKey(ConfigKey.getFamilysynctime(AppStatusManager.userId));
                    if (StringUtil.isBlank(familysynctime)) {
                        SocketIO.this.syncFamilyMembers(AppStatusManager.userId, 1);
                    } else {
                        // The family check divides by 72000000 ms, so 19 h elapsed gives 0 and
                        // skips while 20 h gives 1 and syncs; family paging starts at page 1.
                        Date date = DateUtils.parseDate(familysynctime,DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        // at least 20 hours since the last family sync
                        if ((System.currentTimeMillis() - date.getTime()) / 72000000L >= 1L) {
                            SocketIO.this.syncFamilyMembers(AppStatusManager.userId, 1);
                        }
                    }
                    String linealsynctime = ConfigHelper.getConfigKey(ConfigKey.getLinealsynctime(AppStatusManager.userId));
                    // The parent user is only fetched together with the lineal list, so it shares
                    // the lineal timestamp and its daily interval; lineal paging starts at page 1
                    // with 500 entries per page.
                    if (StringUtil.isBlank(linealsynctime)) {
                        SocketIO.this.syncLinealUsers(AppStatusManager.userId, 500, 1);
                        SocketIO.this.syncParentUser(AppStatusManager.userId);
                    } else {
                        Date date = DateUtils.parseDate(linealsynctime,DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        if ((System.currentTimeMillis() - date.getTime()) / 86400000L >= 1L) {
                        SocketIO.this.syncLinealUsers(AppStatusManager.userId, 500, 1);
                        SocketIO.this.syncParentUser(AppStatusManager.userId);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("SOCKETIO", "异常", e);
                } catch (Exception e) {
                    Log.e("SOCKETIO", "异常", e);
                }
            }
        });
    }

    /**
     * Stamps the group sync time when the request is sent, not when groupListDidSync arrives, so a
     * request that never gets a response still counts as a sync for the next day. The key uses
     * AppStatusManager.userId rather than the parameter.
     */
    private  void  syncGroupReq(long userId) throws JSONException {
        syncGroup(userId);
        String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
        String groupKey = ConfigKey.getGroupsynctime(AppStatusManager.userId);
        ConfigHelper.setConfig(groupKey, date);
    }

    /***
     * 同步消息
     *
     * @param userId
     * @param syncKey
     * @throws JSONException
     */
    public void syncMsg(long userId, long syncKey) throws JSONException {
        // No ack is passed; the server's reply arrives as syncMsgRes and is handled by
        // onSyncMsgRes. syncKey is sent as given, with protocol version 1.
        if (socket == null) return;
        Log.d("SOCKETIO", "请求同步消息");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("syncKey", syncKey);
        jsonObject.put("version", 1);
        socket.emit("syncMsgReq", jsonObject);
    }

    /***
     * 同步好友
     *
     * @param userId
     * @throws JSONException
     */
    public void syncFriend(long userId) throws JSONException {
        // The reply arrives as syncFriendRes and is handled by onSyncFriendRes; nothing is sent
        // when no socket exists.
        if (socket == null) return;
        Log.d("SOCKETIO", "发起拉取好友请求");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("version", 1);
        socket.emit(SocketEvent.SYNC_FRIEND_REQ, jsonObject);
    }

    /**
     * 同步官方群组
     *
     * @param userId
     * @throws JSONException
     */
    public void syncGroup(long userId) throws JSONException {
        // The reply arrives as syncGroupRes and is handled by onSyncGroupRes. A direct call does
        // not update the group sync timestamp; only syncGroupReq does that.
        if (socket == null) return;
        Log.d("SOCKETIO", "发起拉取官方群请求");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("version", 1);
        socket.emit(SocketEvent.SYNC_GROUP_REQ, jsonObject);
    }

    /**
     * 发送消息
     *
     * @param jsonObject
     */
    public void sendMessage(JSONObject jsonObject) {
        // Emits sndMsg with the caller's object as given and no acknowledgement, so this method
        // cannot report whether the server received it.
        if (socket == null) return;
        Log.d("SOCKETIO", "发送消息");
        socket.emit("sndMsg", jsonObject);
    }

    /**
     * 同步家谱成员
     */
    private void syncFamilyMembers(long userId, long page) {
        // Captured so the entry matching the logged-in user can be flagged as me; the paging
        // recursion captures it again for each page.
        long selfUserId = AppStatusManager.userId;
        ImApi.getFamilyMembers(userId, page).enqueue(new Callback() {
            // A network failure writes no family timestamp, so the next acknowledged login tries
            // again.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody=response.body();
                // string() reads the whole body; the finally block below closes it on every path
                // out of the try.
                String responseBodyString = responseBody.string();
                try {
                    JSONObject res = new JSONObject(responseBodyString);
                    // A false status ends paging without stamping the time, so the next login
                    // retries.
                    if (!res.getBoolean("status")) {
                        return;
                    }
                    JSONObject data = res.getJSONObject("data");
                    // A count of 0 stamps the family sync time and ends paging. org.json get
                    // throws when count is missing, and that path goes to the catch, which also
                    // stamps the time.
                    if (data.get("count") == null || data.getInt("count") == 0) {
                        String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                       String familyKey = ConfigKey.getFamilysynctime(userId);
                        ConfigHelper.setConfig(familyKey, date);
                        return;
                    }
                    if (data == null || !data.has("userInfoVo") || data.get("userInfoVo") == null) {
                        return;
                    }
                    // Only an object userInfoVo continues paging; any other value, such as JSON
                    // null or an array, ends the sync and stamps the time.
                    if (data.get("userInfoVo") instanceof JSONObject) {
                        JSONObject userInfoVo = data.getJSONObject("userInfoVo");
                        if (userInfoVo.get("detailVos") instanceof JSONArray) {
                            JSONArray detailVos = userInfoVo.getJSONArray("detailVos");
                            for (int i = 0; i < detailVos.length(); i++) {
                                JSONObject detailObject = detailVos.getJSONObject(i);
                                long detailUserId = detailObject.getLong("id");
                                // nickName and avatar keys must exist, or getString throws and
                                // ends the sync; StrUtil.isNull decides when a present value
                                // counts as empty.
                                String nickName = !StrUtil.isNull(detailObject.getString("nickName")) ? detailObject.getString("nickName") : "";
                                String avatar = !StrUtil.isNull(detailObject.getString("avatar")) ? detailObject.getString("avatar") : "";
                                Contact contact = Contact.findByUserId(detailUserId);
                                // A blank nickname falls back to the user id, so id 42 with
                                // nickName "" is stored with name "42".
                                if(StringUtil.isBlank(nickName)){
                                    nickName=String.valueOf(detailUserId);
                                }
                                // An existing contact gets name and remark name overwritten with
                                // the nickname, its avatar replaced and the family flag set; me is
                                // only ever set to true here, never cleared.
                                if (contact != null) {
                                    contact.setName(nickName);
                                    contact.setRemarkName(nickName);
                                    contact.setAvatar(avatar);
                                    if (selfUserId == detailUserId) contact.setMe(true);
                                    contact.setFamily(true);
                                    contact.update(contact.getId());
                                } else {
                                    Contact item = Contact.initContact(detailUserId, nickName, avatar);
                                    if (selfUserId == detailUserId) item.setMe(true);
                                    item.setFamily(true);
                                    // New contacts are written through saveOrUpdate with the
                                    // condition userId=?, passing the id as text.
                                    item.saveOrUpdate(" userId=? ", String.valueOf(detailUserId));
                                }
                            }
                        }
                        // The next page is requested after every object userInfoVo, even when
                        // detailVos is missing or not an array. Paging ends only on count 0, a
                        // non-object userInfoVo, a false status or an error.
                        long nextPage = page + 1;

                        SocketIO.this.syncFamilyMembers(userId, nextPage);
                    } else {
                        String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        String familyKey = ConfigKey.getFamilysynctime(userId);
                        ConfigHelper.setConfig(familyKey, date);
                    }
                } catch (Exception e) {
                    // Any parse or database error still stamps the family time, so a failed sync
                    // is not retried until 20 hours have passed.
                    e.printStackTrace();
                    try {
                        String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        String familyKey = ConfigKey.getFamilysynctime(userId);
                        ConfigHelper.setConfig(familyKey, date);
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                } finally {
                    if(null != responseBody)
                        responseBody.close();
                }
            }
        });
    }

    /**
     * 同步直系亲人
     */
    private void syncLinealUsers(long userId, int pageSize, int page) {

        // ImApi takes page before pageSize, the reverse of this method's parameter order.
        ImApi.getLinealUsers(userId, page, pageSize).enqueue(new Callback() {
            // Failures are only printed and no timestamp is written, so the next login retries.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody=response.body();
                String responseBodyString = responseBody.string();
                try {
                    JSONObject res = new JSONObject(responseBodyString);
                    // A false status or a code other than "10000" ends paging with no timestamp
                    // written, so the next login retries from page 1.
                    if (!res.getBoolean("status")) {
                        return;
                    }

                    JSONObject data = res.getJSONObject("data");
                    if (!"10000".equals(data.getString("code"))) {
                        return;
                    }

                    JSONArray jsonArray = data.getJSONArray("res");
                    // A non-empty page updates contacts and requests the next page; the first
                    // empty page stamps the lineal time and ends the loop. With 1200 relatives at
                    // 500 per page, pages 1 to 3 carry data and page 4 is empty.
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            long detailUserId = json.getLong("id");
                            String nickName = !StrUtil.isNull(json.getString("nickName")) ? json.getString("nickName") : "";
                            String avatar = !StrUtil.isNull(json.getString("avatar")) ? json.getString("avatar") : "";
                            Contact contact = Contact.findByUserId(detailUserId);
                            // Existing contacts only get their role set to LINEAL and keep their
                            // name and avatar. New ones take nickname and avatar from the
                            // response, with no id fallback for a blank nickname.
                            if (contact != null) {
                                contact.setRoleType(Contact.RoleType.LINEAL.getType());
                                contact.update(contact.getId());
                            } else {
                                Contact item = Contact.initContact(detailUserId, nickName, avatar);
                                item.setRoleType(Contact.RoleType.LINEAL.getType());
                                item.saveOrUpdate(" userId=? ", String.valueOf(detailUserId));
                            }
                        }
                        int nextPage = page + 1;
                        SocketIO.this.syncLinealUsers(userId, pageSize, nextPage);
                    } else {
                        String date = DateUtils.format(new Date(), DateUtils.YYYY_MM_DD_HH_MM_SS.toPattern());
                        String key = ConfigKey.getLinealsynctime(userId);
                        ConfigHelper.setConfig(key, date);
                    }
                } catch (Exception e) {
                    // Errors are only printed; unlike the family sync, no timestamp is written, so
                    // the next login retries.
                    e.printStackTrace();
                } finally {
                    if(null != responseBody)
                        responseBody.close();
                }

            }
        });
    }

    /**
     * 同步上级
     */
    private void syncParentUser(long userId) {
        // A single request with no paging; the parent is one object under data.res, and no
        // timestamp is written here.
        ImApi.getParentUser(userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException  {
                ResponseBody responseBody=response.body();
                String responseBodyString = responseBody.string();
                try {
                    JSONObject res = new JSONObject(responseBodyString);
                    if (!res.getBoolean("status")) {
                        return;
                    }

                    JSONObject data = res.getJSONObject("data");
                    if (!"10000".equals(data.getString("code"))) {
                        return;
                    }

                    JSONObject json = data.getJSONObject("res");
                    long detailUserId = json.getLong("id");
                    String nickName = !StrUtil.isNull(json.getString("nickName")) ? json.getString("nickName") : "";
                    String avatar = !StrUtil.isNull(json.getString("avatar")) ? json.getString("avatar") : "";
                    Contact contact = Contact.findByUserId(detailUserId);
                    if (contact != null) {
                        // roleType holds one value, and this request runs alongside
                        // syncLinealUsers, so a user returned by both keeps whichever role is
                        // written last.
                        contact.setRoleType(Contact.RoleType.PARENT.getType());
                        contact.update(contact.getId());
                    } else {
                        Contact item = Contact.initContact(detailUserId, nickName, avatar);
                        item.setRoleType(Contact.RoleType.PARENT.getType());
                        item.saveOrUpdate(" userId=? ", String.valueOf(detailUserId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(null != responseBody)
                        responseBody.close();
                }
            }
        });
    }
    /**
     * Detaches every listener this class defines, including onReconnect and onConnectError,
     * checking hasListeners for each event first. It uses socket without a null check; connect()
     * only calls it after its own null check.
     */
    private void offEvent(){
        if(socket.hasListeners(Socket.EVENT_CONNECT)) {socket.off(Socket.EVENT_CONNECT, onConnect);}
        if(socket.hasListeners(SocketEvent.SYNC_FRIEND_RES)){ socket.off(SocketEvent.SYNC_FRIEND_RES,onSyncFriendRes);}
        if(socket.hasListeners(SocketEvent.SYNC_GROUP_RES)) { socket.off(SocketEvent.SYNC_GROUP_RES,onSyncGroupRes);}

        if(socket.hasListeners(SocketEvent.NEW_MSG)){ socket.off(SocketEvent.NEW_MSG,onNewMsg);}
        if(socket.hasListeners(SocketEvent.SYNC_MSG_RES)){ socket.off(SocketEvent.SYNC_MSG_RES,onSyncMsgRes);}
        if(socket.hasListeners(SocketEvent.KICK_OUT)){ socket.off(SocketEvent.KICK_OUT,onKickout);}
        if(socket.hasListeners(Socket.EVENT_RECONNECT)){ socket.off(Socket.EVENT_RECONNECT,onReconnect);}
        if(socket.hasListeners(Socket.EVENT_CONNECT_ERROR)){ socket.off(Socket.EVENT_CONNECT_ERROR,onConnectError);}

    }
}
