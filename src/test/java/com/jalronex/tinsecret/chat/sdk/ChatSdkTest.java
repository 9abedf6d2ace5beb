/*
 * Exercises the chat SDK as the app drives it: EventProcessor events such as Login, ChatOpen,
 * Logout and UnReadCount, socket connections through SocketClientManager and
 * LessonSocketClientManager, MessageTask sends, and the local tables read through Message,
 * Session, Groups and GroupMember. Each test registers users, logs in through ChatTestBase with or
 * without opening the chat, acts through the SDK or a peer socket, and polls with waitFor because
 * storage, socket traffic and server calls finish on other threads. Observers attached with
 * observe collect the published values so assertions can read the first or the last one. The
 * second half covers the rules: who may connect, restart, vibration under no-disturb, failed sends
 * and logout.
 */
package com.jalronex.tinsecret.chat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.os.Vibrator;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.SettingActivity;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.client.lesson.LessonSocketClientManager;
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
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.OssUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

/**
 * The chat SDK's jobs as the app joins them: InitChatUtil on the main screen, "Login" and
 * "ChatOpen" from the login screen, the IM address from the backend, the socket to the stand-in
 * IM server, the event handlers and MessageTask.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest extends ChatTestBase {

    // ---------- jobs ----------

    @Test
    public void loginConnectsAndReceivesAMessageFromAnotherUser() throws Exception {
        // register returns an array whose first element is the new user's id.
        long[] a = register("A");
        long[] b = register("B");
        loginAndOpenChat(a[0], "A");

        peer = peerSocket(b[0]);
        // A P2P text message (cType 1, mType 1) from B to A, emitted from B's own socket.
        JSONObject msg = new JSONObject().put("localId", 1).put("cType", 1).put("from", b[0]).put("fromName", "B")
                .put("to", a[0]).put("msg", "hello A").put("mType", 1).put("me", 1).put("version", 1);
        peer.emit("sndMsg", msg);

        waitFor(() -> !Message.where("content=?", "hello A").find(Message.class).isEmpty());
        Message stored = Message.where("content=?", "hello A").find(Message.class).get(0);
        // The row is stored from A's side, so me is 0 for a received message and the row starts
        // out unread.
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
        peer = peerSocket(b[0]);
        // The collector is attached before A logs in, so nothing delivered to B can be missed.
        final List<Object> peerGot = newMessages(peer);
        loginAndOpenChat(a[0], "A");
        final List<IMessage> statuses = observe(IMMsgStatusObservable.getInstance());

        // outgoing builds a text message addressed to B. sendMsg stores it, emits it and publishes
        // its status through the observable read below.
        new MessageTask().sendMsg(outgoing(b[0], "hi B"));

        waitFor(() -> !statuses.isEmpty());
        // The first published status must be SUCCESS, and the stored row must carry the same
        // status.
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

        // B and C are passed as members and A as the last argument; A must then be recorded as the
        // group's owner.
        Response response = ImApi.postNewGroup("", Arrays.asList(String.valueOf(b[0]), String.valueOf(c[0])), a[0]).execute();
        JSONObject json = new JSONObject(response.body().string());
        assertTrue(json.getBoolean("status"));
        final long groupId = json.getLong("data");
        SessionService.createSession(groupId, Arrays.asList(b[0], c[0]), Groups.GroupType.NORMAL.getType(),
                ChatType.GROUP.getType());

        // The session, the group and each member are written one after another.
        waitFor(() -> Session.findBySessionServerIdAndChatType(groupId, ChatType.GROUP.getType()) != null
                && Groups.findByGroupId(groupId) != null && GroupMember.getByGroupIdAndUserId(groupId, b[0]) != null
                && GroupMember.getByGroupIdAndUserId(groupId, c[0]) != null);
        assertEquals(a[0], Groups.findByGroupId(groupId).getOwner());
        // Created twice (e.g. a second tap): still one session.
        SessionService.createSession(groupId, Arrays.asList(b[0], c[0]), Groups.GroupType.NORMAL.getType(),
                ChatType.GROUP.getType());
        Thread.sleep(300);
        // The count queries chatType "2" as a string; 2 is also the cType the group message
        // carries later in this file. A repeated createSession must leave the count at 1.
        assertEquals(1, Session.where("sessionServerId=? and chatType=?", String.valueOf(groupId), "2").count(Session.class));
    }

    @Test
    public void groupSyncOnLoginStoresTheOwnerAndTheMembers() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        long[] c = register("C");
        final long groupId = new JSONObject(ImApi.postNewGroup("", Arrays.asList(String.valueOf(a[0]), String.valueOf(c[0])), b[0])
                .execute().body().string()).getLong("data");

        loginAndOpenChat(a[0], "A");

        // Three members means owner B plus A and C. The owner check keeps the wait going while the
        // group row is only partly synced.
        waitFor(() -> GroupMember.getByGroupId(groupId).size() == 3 && Groups.findByGroupId(groupId).getOwner() == b[0]);
        assertEquals(GroupMember.MemberType.OWNER.getType(), GroupMember.getByGroupIdAndUserId(groupId, b[0]).getMemberType());
        // isMe is true only on the logged-in user's member row.
        assertTrue(GroupMember.getByGroupIdAndUserId(groupId, a[0]).isMe());
        assertFalse(GroupMember.getByGroupIdAndUserId(groupId, c[0]).isMe());
    }

    @Test
    public void versionRowHeldTenSecondsUploadsTheChatDatabase() throws Exception {
        long[] a = register("A");
        login(a[0], "A");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        View version = settings.findViewById(R.id.version_layout);
        // A down event with no matching up, followed by advancing the main looper by 10 s,
        // simulates holding the row.
        version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The toast shows the hold was recognised before the upload is looked for.
        assertEquals(settings.getString(R.string.exception_report), ShadowToast.getTextOfLatestToast());
        // Uploaded names begin with OssUtils.DB_DIR, "android-", the user id and a dash. The file
        // listing is polled until exactly one file matches.
        final String prefix = OssUtils.DB_DIR + "android-" + a[0] + "-";
        final JSONArray[] stored = new JSONArray[1];
        waitFor(() -> (stored[0] = new JSONObject(new String(fetch(UrlConfig.SERVER + "/standin/files?prefix=" + prefix),
                "UTF-8")).getJSONArray("data")).length() == 1);
        byte[] report = fetch(UrlConfig.ImgUrl + stored[0].getString(0));
        // An SQLite file starts with the 15-byte text "SQLite format 3", so this check proves the
        // upload is the database itself.
        assertEquals("SQLite format 3", new String(report, 0, 15, "UTF-8"));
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
        // Waits for the group, its owner and exactly one creation notice (messageType 5).
        waitFor(() -> Groups.findByGroupId(groupId) != null && Groups.findByGroupId(groupId).getOwner() == b[0]
                && Message.where("sessionServerId=? and messageType=5", String.valueOf(groupId)).count(Message.class) == 1);
        // The group's details asked for on login (by the group sync and the creation notice) land before the rename.
        Thread.sleep(500);
        waitFor(() -> true);

        // B, the owner, renames the group through the API; the response body is used as the
        // failure message.
        JSONObject renamed = new JSONObject(ImApi.putModifyGroupName(groupId, b[0], "周末").execute().body().string());
        assertTrue(renamed.toString(), renamed.getBoolean("status"));

        waitFor(() -> "周末".equals(Groups.findByGroupId(groupId).getName()));
        // The group's creation (AddMember) came first, then the rename.
        List<Message> notices = Message.where("sessionServerId=? and messageType=5", String.valueOf(groupId)).find(Message.class);
        // Two notices are expected, and they are ordered with creation first and the rename
        // second.
        assertEquals(2, notices.size());
        // The tip is checked for the new name and for the part of the format string after %s, so
        // the check does not depend on which language resource is chosen.
        String tip = NoticeAttachment.getDisplayMsg(Message.toChatMsg(notices.get(1)));
        // in the device's language (Robolectric's device is en-US, which values-en serves)
        assertTrue(tip, tip.contains("周末") && tip.contains(UIUtils.getString(R.string.str_chat_modify_group_name).split("%s")[1]));
    }

    @Test
    public void offlineMessagesSyncIntoTheSessionListWithUnreadCount() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // B writes while A is offline; A's login syncs friends (B is a chat peer) and the messages.
        peer = peerSocket(b[0]);
        final List<Object> acks = new CopyOnWriteArrayList<>();
        // Each send registers an ack, and the wait for two acks ensures the server holds both
        // messages before A logs in.
        for (String text : new String[]{"one", "two"}) {
            peer.emit("sndMsg", new JSONObject().put("localId", text.length()).put("cType", 1).put("from", b[0])
                    .put("fromName", "B").put("to", a[0]).put("msg", text).put("mType", 1).put("me", 1).put("version", 1),
                    (Ack) args -> acks.add(args));
        }
        waitFor(() -> acks.size() == 2);
        loginAndOpenChat(a[0], "A");
        // The unread count and the session list are written separately, so the test waits for
        // both.
        waitFor(() -> Message.countUnRead(b[0], ChatType.P2P.getType()) == 2 && !SessionManager.queryChatIMSessionList().isEmpty());

        List<IMSession> sessions = SessionManager.queryChatIMSessionList();
        assertEquals(1, sessions.size());
        assertEquals(b[0], sessions.get(0).getSessionServerId());
        assertEquals(2, sessions.get(0).getUnReadCount());
        // The session shows the later message, "two", as its last one.
        assertEquals("two", sessions.get(0).getLastMsg());
        final List<Integer> badge = observe(IMUnreadCountObservable.getInstance());
        // The event is handled on the test thread and the badge list is read immediately
        // afterwards, so the count is published before handleEvent returns.
        EventProcessor.getInstance().handleEvent("UnReadCount", new JSONObject());
        assertEquals(Integer.valueOf(2), badge.get(badge.size() - 1));

        // After the peer's unread count is cleared, both the session list and the next UnReadCount
        // event must read 0.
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
        // Matched words are wrapped in sensitive tags inside WORDS, and CONTAINS holds the string
        // "true" or "false" rather than a boolean.
        assertEquals("不要<sensitive>赌博</sensitive>呀", hit.get(SensitiveUtils.WORDS));
        Map<String, String> clean = SensitiveUtils.getInstance().checkSensitive("你好");
        assertEquals("false", clean.get(SensitiveUtils.CONTAINS));
        assertEquals("你好", clean.get(SensitiveUtils.WORDS));
    }

    @Test
    public void lessonRoomSyncsHistoryAndSendsToTheTeacher() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        loginAndOpenChat(a[0], "A");
        // B, in the first list, acts as the teacher; A is in the second list. The room id comes
        // back at data.res.
        JSONObject created = new JSONObject(ImApi.postChatRoomCreate("数学课", "", System.currentTimeMillis(), 0,
                Arrays.asList(b[0]), Arrays.asList(a[0])).execute().body().string());
        final long roomId = created.getJSONObject("data").getLong("res");
        // The teacher speaks before A enters.
        Socket teacher = peerSocket(b[0], "/" + roomId);
        final List<Object> teacherGot = new CopyOnWriteArrayList<>();
        teacher.on("newMsg", args -> teacherGot.add(args[0]));
        final List<Object> acks = new CopyOnWriteArrayList<>();
        teacher.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", ChatType.LESSON.getType()).put("from", b[0])
                .put("fromName", "B").put("to", roomId).put("msg", "欢迎").put("mType", 1).put("me", 1).put("version", 1),
                (Ack) args -> acks.add(args));
        waitFor(() -> !acks.isEmpty());
        try {
            // As the lesson screen enters the room.
            AppStatusManager.CHAT_LESSON_SERVER_ROOMID = String.valueOf(roomId);
            LessonSocketClientManager.getInstance().connect();
            waitFor(() -> !Message.where("content=? and chatType=?", "欢迎", String.valueOf(ChatType.LESSON.getType()))
                    .find(Message.class).isEmpty());
            // The history message is stored with the room id as its sessionServerId.
            assertEquals(roomId, (long) Message.where("content=?", "欢迎").find(Message.class).get(0).getSessionServerId());

            final List<IMessage> statuses = observe(IMMsgStatusObservable.getInstance());
            IMessage question = outgoing(roomId, "老师好");
            // The helper's message is switched to the LESSON type before sending, so it is
            // addressed to the room rather than to a user.
            question.setcType(ChatType.LESSON.getType());
            new MessageTask().sendMsg(question);
            waitFor(() -> !statuses.isEmpty() && !teacherGot.isEmpty());
            assertEquals(IMMsgStatus.SUCCESS.getStatus(), statuses.get(0).getStatus());
            assertEquals("老师好", ((JSONObject) teacherGot.get(0)).getString("msg"));
        } finally {
            // The teacher's socket and the lesson connection are both closed whether the test
            // passes or fails, so later tests start without them.
            teacher.disconnect();
            LessonSocketClientManager.getInstance().drop();
        }
    }

    // ---------- rules and error paths ----------

    @Test
    public void chatConnectsOnlyForADistributorWhoOpenedIt() throws Exception {
        long[] a = register("A");
        // Not a distributor: opening the chat fetches no address.
        EventProcessor.getInstance().handleEvent("Login", new JSONObject().put("userId", String.valueOf(a[0]))
                .put("userName", "A").put("accountToken", "t").put("distributorAccount", "0"));
        EventProcessor.getInstance().handleEvent("ChatOpen", new JSONObject().put("chatOpen", "1"));
        // An absence cannot be waited for, so a fixed 1500 ms pause comes before checking that no
        // socket exists.
        Thread.sleep(1500);
        assertNull(SocketClientManager.getInstance().getSocket());

        // A distributor with the chat switched off: still offline, and the switch is kept.
        EventProcessor.getInstance().handleEvent("ChatOpen", new JSONObject().put("chatOpen", "0"));
        // This login follows a ChatOpen of "0", so the stored CHAT_OPEN switch must keep the user
        // offline.
        login(a[0], "A");
        Thread.sleep(1500);
        assertNull(SocketClientManager.getInstance().getSocket());
        assertEquals("0", ConfigHelper.getConfigKey("CHAT_OPEN"));

        final List<Boolean> connected = observe(IMConnectedStatusObservable.getInstance());
        // Switching the chat on while logged in as a distributor connects and stores CHAT_OPEN as
        // "1".
        EventProcessor.getInstance().handleEvent("ChatOpen", new JSONObject().put("chatOpen", "1"));
        waitFor(() -> connected.contains(Boolean.TRUE));
        assertEquals("1", ConfigHelper.getConfigKey("CHAT_OPEN"));
    }

    @Test
    public void restartRestoresTheLastUserAndReconnects() throws Exception {
        long[] a = register("A");
        loginAndOpenChat(a[0], "A");
        // A new process: nothing kept in memory, only the app's files.
        SocketClientManager.getInstance().disconnect();
        // Together with clearing the user and the server IP, this leaves only what is stored in
        // the app's files.
        forgetSocket();
        AppStatusManager.updateUserInfoNoHandler(null, null, false, false);
        AppStatusManager.CHAT_SERVER_IP = "";
        final List<Boolean> connected = observe(IMConnectedStatusObservable.getInstance());

        // initMain must read the last user back from storage and reconnect without a new login.
        InitChatUtil.getInstance().initMain(app, app);

        waitFor(() -> connected.contains(Boolean.TRUE));
        assertEquals(a[0], (long) AppStatusManager.userId);
        assertTrue(AppStatusManager.userLogin);
    }

    @Test
    public void newMessagesVibrateUnlessTheGroupIsSetToNoDisturb() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        final long groupId = new JSONObject(ImApi.postNewGroup("", Arrays.asList(String.valueOf(a[0])), b[0])
                .execute().body().string()).getLong("data");
        // The no-disturb flag is set on the server for A's view of the group before A logs in.
        assertTrue(new JSONObject(ImApi.putNoDisturb(a[0], groupId, ChatType.GROUP.getType()).execute().body().string())
                .getBoolean("status"));
        loginAndOpenChat(a[0], "A");
        // The group (with its no-disturb flag) and its creation notice are synced on login.
        waitFor(() -> Groups.findByGroupId(groupId) != null
                && !Message.where("sessionServerId=? and messageType=5", String.valueOf(groupId)).find(Message.class).isEmpty());
        assertTrue(Groups.isNoDisturb(groupId));
        // With sound off and vibration on, a notification shows only as vibration, which the
        // shadow vibrator records as a duration.
        AppStatusManager.setVoice(false);
        AppStatusManager.setVibrator(true);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        peer = peerSocket(b[0]);

        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 2).put("from", b[0]).put("fromName", "B")
                .put("to", groupId).put("msg", "quiet").put("mType", 1).put("me", 1).put("version", 1));
        waitFor(() -> !Message.where("content=?", "quiet").find(Message.class).isEmpty());
        // Running the main looper first ensures any vibration that had been posted has already
        // happened before 0 ms is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, vibrator.getMilliseconds());

        peer.emit("sndMsg", new JSONObject().put("localId", 2).put("cType", 1).put("from", b[0]).put("fromName", "B")
                .put("to", a[0]).put("msg", "loud").put("mType", 1).put("me", 1).put("version", 1));
        // The P2P message is not under no-disturb, so it vibrates for 500 ms.
        waitFor(() -> vibrator.getMilliseconds() == 500);
        // The setting is kept for the user.
        assertTrue(ConfigHelper.isVibrator());
    }

    @Test
    public void messageSentWithoutChatServerFailsAndStaysStored() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // Logged in, but the chat was never opened, so no IM address was fetched and no socket exists.
        login(a[0], "A");
        final List<IMessage> statuses = observe(IMMsgStatusObservable.getInstance());

        // There is no socket to emit on, so the send must publish ERROR.
        new MessageTask().sendMsg(outgoing(b[0], "lost"));

        waitFor(() -> !statuses.isEmpty());
        assertEquals(IMMsgStatus.ERROR.getStatus(), statuses.get(0).getStatus());
        // MessageManager stores the status on its pool, after the listeners have been told.
        waitFor(() -> IMMsgStatus.ERROR.getStatus() == Message.findById(statuses.get(0).getMsgId()).getStatus());
    }

    @Test
    public void messageToAnUnknownUserTimesOutAsFailed() throws Exception {
        long[] a = register("A");
        loginAndOpenChat(a[0], "A");
        final List<IMessage> statuses = observe(IMMsgStatusObservable.getInstance());

        // The server refuses it and never acknowledges: the send times out (20 s) as failed.
        new MessageTask().sendMsg(outgoing(987654321L, "nobody"));

        // The wait limit is raised to 30 s so that it outlasts the 20 s send timeout.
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

        // The Logout event must close the socket, clear the login flag and set USER_ID to the
        // empty string.
        waitFor(() -> !socket.connected());
        assertFalse(AppStatusManager.userLogin);
        assertEquals("", ConfigHelper.getConfigKey("USER_ID"));
        // The next start restores nobody.
        EventProcessor.getInstance().handleEvent("AppDidBecomeActive", new JSONObject());
        assertFalse(AppStatusManager.userLogin);
    }
}
