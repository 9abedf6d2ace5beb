/*
 * Drives the chat bridge the way JavaScript does: each test sets up users and chat data through
 * the server and the chat database, calls callNative on the app's React Native instance with a
 * method name and a params map, and then looks for the device event that answers it. callNative
 * installs a JS-call listener that copies every emitted event into the shared events list, and
 * answer searches that list by event name. Numeric params are put in as doubles, the form
 * JavaScript numbers reach the bridge in, and number reads any returned Number back as a long so
 * it can be compared with the long user and group ids.
 */
package com.jalronex.tinsecret.chat.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.github.nkzawa.socketio.client.Ack;
import com.jalronex.tinsecret.MainApplication;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat events JS sends through NativeAlipay.callNative, each answered with a device event
 * that carries what the chat database holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RnChatEventsTest extends ChatTestBase {

    /**
     * Every captured event map, in arrival order; a copy-on-write list lets answer iterate while
     * the listener appends without a ConcurrentModificationException.
     */
    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    @Test
    public void contactListWillLoadAnswersTheFriends() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // B writes to A: A's friend sync on login brings B into the contacts.
        sendToA(b[0], a[0], "hi");
        loginAndOpenChat(a[0], "A");
        // Login starts the sync but does not finish it, so the test polls until B's contact row
        // exists before asking for the list.
        waitFor(() -> Contact.findByUserId(b[0]) != null);

        // This event takes no arguments; the answer names the logged-in user A as userId.
        callNative("contactListWillLoad", new HashMap<String, Object>());

        Map<String, Object> answer = answer("friendcontactListDidLoad");
        assertEquals(a[0], number(answer.get("userId")));
        List<?> contacts = (List<?>) answer.get("contactList");
        // Only B has been in touch with A, so exactly one contact is expected.
        assertEquals(1, contacts.size());
        assertEquals(b[0], number(((Map<?, ?>) contacts.get(0)).get("userId")));
    }

    @Test
    public void groupListWillLoadAnswersTheOfficialGroups() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // A normal group is created over the HTTP API with A in its member list, and its id is
        // read from the data field of the JSON reply.
        long normal = new JSONObject(ImApi.postNewGroup("", Arrays.asList(String.valueOf(a[0])), b[0])
                .execute().body().string()).getLong("data");
        loginAndOpenChat(a[0], "A");
        // Waiting for the normal group to be stored matters: without it, the single-group
        // assertion below could pass only because the sync had not run yet.
        waitFor(() -> Groups.findByGroupId(normal) != null);
        // An official group, as the group sync stores it.
        EventProcessor.getInstance().handleEvent(EventProcessor.GroupListDidSync, new JSONObject().put("groups",
                new JSONArray().put(new JSONObject().put("groupId", 880001).put("name", "官方").put("groupType", 1))));

        callNative("groupListWillLoad", new HashMap<String, Object>());

        // Both the normal group and the injected groupType 1 group are stored, yet exactly one
        // group is expected, and it is the injected one with id 880001.
        List<?> groups = (List<?>) answer("groupListDidLoad").get("groupList");
        assertEquals(1, groups.size());
        assertEquals(880001L, number(((Map<?, ?>) groups.get(0)).get("groupId")));
        assertEquals("官方", ((Map<?, ?>) groups.get(0)).get("name"));
    }

    @Test
    public void messageWillLoadAnswersTheStoredPage() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // Here A logs in before B sends, unlike the contact test.
        loginAndOpenChat(a[0], "A");
        sendToA(b[0], a[0], "one");
        sendToA(b[0], a[0], "two");
        // Polling for the later message; once it is stored, both messages are expected in the
        // page.
        waitFor(() -> Message.where("content=?", "two").count(Message.class) == 1);

        Map<String, Object> params = new HashMap<>();
        // Chat type and session id are passed as doubles, while minSyncKey is a string; with "0"
        // the test expects both stored messages back.
        params.put("chatType", (double) ChatType.P2P.getType());
        params.put("sessionServerId", (double) b[0]);
        params.put("minSyncKey", "0");
        callNative("messageWillLoad", params);

        Map<String, Object> answer = answer("messageDidLoad");
        List<?> page = (List<?>) answer.get("messageList");
        // The page is oldest first: "one" comes before "two".
        assertEquals(2, page.size());
        assertEquals("one", ((Map<?, ?>) page.get(0)).get("messageContent"));
        assertEquals("two", ((Map<?, ?>) page.get(1)).get("messageContent"));
        // The next page starts below the oldest message shown.
        Message one = Message.where("content=?", "one").find(Message.class).get(0);
        // The answer carries the sync key as a string, so the row's key is converted with
        // String.valueOf before comparing.
        assertEquals(String.valueOf(one.getSyncKey1()), answer.get("minSyncKey"));
    }

    @Test
    public void messageWillSendStoresAnswersAndDelivers() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // The peer socket for B is opened before A logs in, and newMessages collects what it
        // receives so that delivery can be checked later.
        peer = peerSocket(b[0]);
        final List<Object> peerGot = newMessages(peer);
        loginAndOpenChat(a[0], "A");

        Map<String, Object> params = new HashMap<>();
        params.put("messageContent", "你好");
        // messageType and the ids are doubles as JavaScript would send them; at is an empty list.
        params.put("messageType", 1.0);
        params.put("fromUserId", (double) a[0]);
        params.put("toSessionServerId", (double) b[0]);
        params.put("chatType", (double) ChatType.P2P.getType());
        params.put("at", new ArrayList<Object>());
        callNative("messageWillSend", params);

        // The row is read immediately after callNative without polling, so the test relies on the
        // message being stored by the time the call returns.
        Message stored = Message.where("content=?", "你好").find(Message.class).get(0);
        Map<?, ?> echoed = (Map<?, ?>) ((List<?>) answer("messageDidSync").get("messageList")).get(0);
        // The messageDidSync echo carries the database row id of the stored message.
        assertEquals((long) stored.getId(), number(echoed.get("id")));
        assertEquals("你好", echoed.get("messageContent"));
        waitFor(() -> !peerGot.isEmpty());
        // The peer receives the text under msgBody.msg of the first object it gets.
        assertEquals("你好", ((JSONObject) peerGot.get(0)).getJSONObject("msgBody").getString("msg"));
        // The row's status is polled until it becomes SUCCESS, which happens after delivery rather
        // than at send time.
        waitFor(() -> IMMsgStatus.SUCCESS.getStatus() == Message.findById(stored.getId()).getStatus());
    }

    /** B sends A a message on a plain socket and waits for the server to take it. */
    private void sendToA(long from, long to, String text) throws Exception {
        // The socket is opened for from only on the first call; later calls reuse it whatever from
        // they pass.
        if (peer == null) {
            peer = peerSocket(from);
        }
        final List<Object> acks = new CopyOnWriteArrayList<>();
        // localId is the text's length, e.g. 2 for "hi"; the Ack cast picks the acknowledged
        // overload of emit.
        peer.emit("sndMsg", new JSONObject().put("localId", text.length()).put("cType", 1).put("from", from)
                .put("fromName", "B").put("to", to).put("msg", text).put("mType", 1).put("me", 1).put("version", 1),
                (Ack) args -> acks.add(args));
        // Blocking until the ack callback has run ensures the server has taken the message before
        // the test goes on.
        waitFor(() -> !acks.isEmpty());
    }

    /** JS calls NativeAlipay.callNative(method, params) on the app's React Native host. */
    private void callNative(String method, Map<String, Object> params) {
        // A set-up activity is stored in the app's static activity field before the bridge is
        // used.
        MainApplication.activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        // The context is read immediately after creation is started, so the test relies on it
        // already existing at this point.
        ReactContext context = manager.getCurrentReactContext();
        // NativeEventModule emits ("NativeEvent", {name, params}) on the device event emitter.
        context.setJSCallListener((module, jsMethod, args) -> events.add(((WritableMap) args[1]).toHashMap()));
        NativeModuleRegistry js = context.getNativeModuleRegistry();
        // Answers come through the listener, so it must be installed before this call is made.
        js.callMethod("NativeAlipay", "callNative", method, params);
    }

    /**
     * Returns the params of the first event with the given name, so an earlier event of the same
     * name wins. It does not wait: if no such event has arrived, it fails at once and lists every
     * event seen.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String name) {
        for (Map<String, Object> event : events) {
            if (name.equals(event.get("name"))) {
                return (Map<String, Object>) event.get("params");
            }
        }
        throw new AssertionError("no " + name + " in " + events);
    }

    /**
     * Bridge numbers may come back as Double or as another Number type; longValue makes them
     * comparable with long ids, e.g. 12.0 becomes 12L.
     */
    private static long number(Object value) {
        return ((Number) value).longValue();
    }
}
