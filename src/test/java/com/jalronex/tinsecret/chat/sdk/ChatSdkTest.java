package com.jalronex.tinsecret.chat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.MessageManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.SessionManager;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgStatus;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.NoticeAttachment;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMMsgStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMUnreadCountObservable;
import com.jalronex.tinsecret.chat.sdk.sensitive.SensitiveUtils;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.service.SessionService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The chat SDK's jobs as the app joins them: InitChatUtil on the main screen, "Login" and
 * "ChatOpen" from the login screen, the IM address from the backend, the socket to the stand-in
 * IM server, the event handlers and MessageTask.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {

    private static final AtomicInteger PHONE = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Application app;
    private Socket peer;
    private final List<Observer> observers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InitChatUtil.getInstance().initMain(app, app);
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.disconnect();
        }
        for (Observer observer : observers) {
            IMConnectedStatusObservable.getInstance().deleteObserver(observer);
            IMMsgStatusObservable.getInstance().deleteObserver(observer);
            IMUnreadCountObservable.getInstance().deleteObserver(observer);
        }
        EventProcessor.getInstance().handleEvent("Logout", new JSONObject());
        // The next test starts like a new process: no socket yet.
        try {
            java.lang.reflect.Field instance = SocketClientManager.class.getDeclaredField("ourInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---------- jobs ----------

    @Test
    public void loginConnectsAndReceivesAMessageFromAnotherUser() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        loginAndOpenChat(a[0], "A");

        peer = peerSocket(b[0]);
        JSONObject msg = new JSONObject().put("localId", 1).put("cType", 1).put("from", b[0]).put("fromName", "B")
                .put("to", a[0]).put("msg", "hello A").put("mType", 1).put("me", 1).put("version", 1);
        peer.emit("sndMsg", msg);

        waitFor(() -> !Message.where("content=?", "hello A").find(Message.class).isEmpty());
        Message stored = Message.where("content=?", "hello A").find(Message.class).get(0);
        assertEquals(b[0], (long) stored.getUserId());
        assertEquals(0, (int) stored.getMe());
        assertTrue(stored.isUnread());
        // The session is keyed by the peer.
        assertNotNull(Session.findBySessionServerIdAndChatType(b[0], ChatType.P2P.getType()));
    }

    @Test
    public void sentMessageIsStoredAcknowledgedAndDelivered() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        final List<Object> peerGot = new CopyOnWriteArrayList<>();
        peer = peerSocket(b[0]);
        peer.on("newMsg", args -> peerGot.add(args[0]));
        loginAndOpenChat(a[0], "A");
        final List<IMessage> statuses = observe(IMMsgStatusObservable.getInstance());

        new MessageTask().sendMsg(outgoing(b[0], "hi B"));

        waitFor(() -> !statuses.isEmpty());
        assertEquals(IMMsgStatus.SUCCESS.getStatus(), statuses.get(0).getStatus());
        Message stored = Message.findById(statuses.get(0).getMsgId());
        assertEquals("hi B", stored.getContent());
        assertEquals(IMMsgStatus.SUCCESS.getStatus(), (int) stored.getStatus());
        // No contact for the peer: the new session gets the default name.
        assertEquals("好友", Session.findBySessionServerIdAndChatType(b[0], ChatType.P2P.getType()).getName());
        waitFor(() -> !peerGot.isEmpty());
        JSONObject body = ((JSONObject) peerGot.get(0)).getJSONObject("msgBody");
        assertEquals("hi B", body.getString("msg"));
        assertEquals(a[0], body.getLong("from"));
    }

    @Test
    public void createdGroupGetsSessionAndMembers() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        long[] c = register("C");
        login(a[0], "A");

        Response response = ImApi.postNewGroup("", Arrays.asList(String.valueOf(b[0]), String.valueOf(c[0])), a[0]).execute();
        JSONObject json = new JSONObject(response.body().string());
        assertTrue(json.getBoolean("status"));
        final long groupId = json.getLong("data");
        SessionService.createSession(groupId, Arrays.asList(b[0], c[0]), Groups.GroupType.NORMAL.getType(),
                ChatType.GROUP.getType());

        waitFor(() -> GroupMember.getByGroupId(groupId).size() >= 2);
        assertNotNull(Session.findBySessionServerIdAndChatType(groupId, ChatType.GROUP.getType()));
        assertEquals(a[0], Groups.findByGroupId(groupId).getOwner());
        assertNotNull(GroupMember.getByGroupIdAndUserId(groupId, b[0]));
        assertNotNull(GroupMember.getByGroupIdAndUserId(groupId, c[0]));
        // Created twice (e.g. a second tap): still one session.
        SessionService.createSession(groupId, Arrays.asList(b[0], c[0]), Groups.GroupType.NORMAL.getType(),
                ChatType.GROUP.getType());
        Thread.sleep(300);
        assertEquals(1, Session.where("sessionServerId=? and chatType=?", String.valueOf(groupId), "2").count(Session.class));
    }

    @Test
    public void groupRenameNoticeRenamesTheGroupAndShowsATip() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // B creates a group with A; A learns of it from the group sync on login.
        JSONObject created = new JSONObject(ImApi.postNewGroup("", Arrays.asList(String.valueOf(a[0])), b[0])
                .execute().body().string());
        final long groupId = created.getLong("data");
        loginAndOpenChat(a[0], "A");
        waitFor(() -> Groups.findByGroupId(groupId) != null);

        JSONObject renamed = new JSONObject(ImApi.putModifyGroupName(groupId, b[0], "周末").execute().body().string());
        assertTrue(renamed.toString(), renamed.getBoolean("status"));

        waitFor(() -> "周末".equals(Groups.findByGroupId(groupId).getName()));
        // The group's creation (AddMember) came first, then the rename.
        List<Message> notices = Message.where("sessionServerId=? and messageType=5", String.valueOf(groupId)).find(Message.class);
        assertEquals(2, notices.size());
        String tip = NoticeAttachment.getDisplayMsg(Message.toChatMsg(notices.get(1)));
        assertTrue(tip, tip.contains("周末") && tip.contains("修改群名"));
    }

    @Test
    public void offlineMessagesSyncIntoTheSessionListWithUnreadCount() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // B writes while A is offline; A's login syncs friends (B is a chat peer) and the messages.
        peer = peerSocket(b[0]);
        final List<Object> acks = new CopyOnWriteArrayList<>();
        for (String text : new String[]{"one", "two"}) {
            peer.emit("sndMsg", new JSONObject().put("localId", text.length()).put("cType", 1).put("from", b[0])
                    .put("fromName", "B").put("to", a[0]).put("msg", text).put("mType", 1).put("me", 1).put("version", 1),
                    (Ack) args -> acks.add(args));
        }
        waitFor(() -> acks.size() == 2);
        loginAndOpenChat(a[0], "A");
        waitFor(() -> Message.countUnRead(b[0], ChatType.P2P.getType()) == 2 && !SessionManager.queryChatIMSessionList().isEmpty());

        List<IMSession> sessions = SessionManager.queryChatIMSessionList();
        assertEquals(1, sessions.size());
        assertEquals(b[0], sessions.get(0).getSessionServerId());
        assertEquals(2, sessions.get(0).getUnReadCount());
        assertEquals("two", sessions.get(0).getLastMsg());
        final List<Integer> badge = observe(IMUnreadCountObservable.getInstance());
        EventProcessor.getInstance().handleEvent("UnReadCount", new JSONObject());
        assertEquals(Integer.valueOf(2), badge.get(badge.size() - 1));

        MessageManager.clearUnReadCount(b[0], ChatType.P2P.getType(), true);
        assertEquals(0, SessionManager.queryChatIMSessionList().get(0).getUnReadCount());
        EventProcessor.getInstance().handleEvent("UnReadCount", new JSONObject());
        assertEquals(Integer.valueOf(0), badge.get(badge.size() - 1));
    }

    @Test
    public void loginLoadsTheSensitiveWordsAndMarksThem() throws Exception {
        long[] a = register("A");
        login(a[0], "A");
        // The word list comes from the server on login (im/sensitive/words).
        waitFor(() -> "true".equals(SensitiveUtils.getInstance().checkSensitive("不要赌博").get(SensitiveUtils.CONTAINS)));
        Map<String, String> hit = SensitiveUtils.getInstance().checkSensitive("不要赌博呀");
        assertEquals("不要<sensitive>赌博</sensitive>呀", hit.get(SensitiveUtils.WORDS));
        Map<String, String> clean = SensitiveUtils.getInstance().checkSensitive("你好");
        assertEquals("false", clean.get(SensitiveUtils.CONTAINS));
        assertEquals("你好", clean.get(SensitiveUtils.WORDS));
    }

    // ---------- rules and error paths ----------

    @Test
    public void messageSentWithoutChatServerFailsAndStaysStored() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // Logged in, but the chat was never opened, so no IM address was fetched and no socket exists.
        login(a[0], "A");
        final List<IMessage> statuses = observe(IMMsgStatusObservable.getInstance());

        new MessageTask().sendMsg(outgoing(b[0], "lost"));

        waitFor(() -> !statuses.isEmpty());
        assertEquals(IMMsgStatus.ERROR.getStatus(), statuses.get(0).getStatus());
        assertEquals(IMMsgStatus.ERROR.getStatus(), (int) Message.findById(statuses.get(0).getMsgId()).getStatus());
    }

    @Test
    public void messageToAnUnknownUserTimesOutAsFailed() throws Exception {
        long[] a = register("A");
        loginAndOpenChat(a[0], "A");
        final List<IMessage> statuses = observe(IMMsgStatusObservable.getInstance());

        // The server refuses it and never acknowledges: the send times out (20 s) as failed.
        new MessageTask().sendMsg(outgoing(987654321L, "nobody"));

        waitFor(() -> !statuses.isEmpty(), 30000);
        assertEquals(IMMsgStatus.ERROR.getStatus(), statuses.get(0).getStatus());
    }

    @Test
    public void logoutDropsTheConnectionAndForgetsTheUser() throws Exception {
        long[] a = register("A");
        loginAndOpenChat(a[0], "A");
        final Socket socket = SocketClientManager.getInstance().getSocket();
        assertTrue(socket.connected());

        EventProcessor.getInstance().handleEvent("Logout", new JSONObject());

        waitFor(() -> !socket.connected());
        assertFalse(AppStatusManager.userLogin);
        assertEquals("", ConfigHelper.getConfigKey("USER_ID"));
        // The next start restores nobody.
        EventProcessor.getInstance().handleEvent("AppDidBecomeActive", new JSONObject());
        assertFalse(AppStatusManager.userLogin);
    }

    // ---------- helpers ----------

    /** Registers an account on the stand-in backend; returns {userId}. */
    private static long[] register(String nickName) throws Exception {
        String phone = "139" + String.format("%08d", PHONE.incrementAndGet() % 100000000);
        post(UrlUtils.GetCode_Phone, new FormBody.Builder().add("phoneNumber", phone).add("type", "1").build());
        JSONArray outbox = get(UrlConfig.SERVER + "/standin/outbox?to=" + phone).getJSONArray("data");
        String code = outbox.getJSONObject(outbox.length() - 1).getString("code");
        JSONObject registered = post(UrlUtils.Register_Phone, new FormBody.Builder().add("phoneNumber", phone)
                .add("password", "secret1").add("validateCode", code).build());
        assertTrue(registered.toString(), registered.getBoolean("status"));
        return new long[]{Long.parseLong(registered.getJSONObject("data").getString("uid"))};
    }

    private static JSONObject post(String url, FormBody body) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private static JSONObject get(String url) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** What the login screen dispatches for a distributor account. */
    private void login(long userId, String userName) throws Exception {
        EventProcessor.getInstance().handleEvent("Login", new JSONObject().put("userId", String.valueOf(userId))
                .put("userName", userName).put("accountToken", "t").put("distributorAccount", "1"));
    }

    /** Login, then the chat switch; waits until the socket's login is acknowledged. */
    private void loginAndOpenChat(long userId, String userName) throws Exception {
        final List<Boolean> connected = observe(IMConnectedStatusObservable.getInstance());
        login(userId, userName);
        EventProcessor.getInstance().handleEvent("ChatOpen", new JSONObject().put("chatOpen", "1"));
        waitFor(() -> connected.contains(Boolean.TRUE));
    }

    /** The other user, on a plain socket.io client at the address the backend names. */
    private Socket peerSocket(long userId) throws Exception {
        Response response = ImApi.fetchImSocketIp(userId).execute();
        String address = new JSONObject(response.body().string()).getString("data");
        IO.Options options = new IO.Options();
        options.forceNew = true;
        final Socket socket = IO.socket("http://" + address, options);
        final List<Object> acked = new CopyOnWriteArrayList<>();
        socket.on(Socket.EVENT_CONNECT, args -> {
            try {
                socket.emit("loginReq", new JSONObject().put("userId", userId).put("pwd", "12312"),
                        (Ack) ackArgs -> acked.add(Boolean.TRUE));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        socket.connect();
        waitFor(() -> !acked.isEmpty());
        return socket;
    }

    private static IMessage outgoing(long to, String text) {
        IMessage message = new IMessage();
        message.setcType(ChatType.P2P.getType());
        message.setTo(to);
        message.setmType(1);
        message.setContent(text);
        message.setMe(1);
        message.setAts(new HashSet<Long>());
        return message;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> observe(java.util.Observable observable) {
        final List<T> seen = new CopyOnWriteArrayList<>();
        Observer observer = (o, arg) -> seen.add((T) arg);
        observable.addObserver(observer);
        observers.add(observer);
        return seen;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 8000);
    }

    private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            Thread.sleep(50);
        }
    }
}
