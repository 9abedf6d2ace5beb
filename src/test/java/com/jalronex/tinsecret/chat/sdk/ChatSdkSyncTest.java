/*
 * Checks three chat SDK behaviours against the backend: the AppDidEnterBackground event dropping
 * the socket, login pulling the friend list into Contact rows, and ChatTask.enterChatTask creating
 * a group session together with its Groups row. Each test registers users through ChatTestBase,
 * logs in, triggers one event or call, and polls with waitFor because the work finishes on other
 * threads.
 */
package com.jalronex.tinsecret.chat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.sdk.service.ChatTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat SDK jobs beside those of ChatSdkTest: going to the background, the friend list the socket
 * syncs on login, and the group session made when a group chat is entered.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkSyncTest extends ChatTestBase {

    @Test
    public void goingToTheBackgroundDropsTheConnection() throws Exception {
        long[] a = register("A");
        loginAndOpenChat(a[0], "A");
        final Socket socket = SocketClientManager.getInstance().getSocket();
        // observe records every value the observable publishes, so the lost connection appears as
        // FALSE in the list.
        final List<Boolean> connected = observe(IMConnectedStatusObservable.getInstance());

        EventProcessor.getInstance().handleEvent("AppDidEnterBackground", new JSONObject());

        // Both the socket state and a published FALSE are required before the app flag is checked.
        waitFor(() -> !socket.connected() && connected.contains(Boolean.FALSE));
        assertFalse(AppStatusManager.appActive);
    }

    @Test
    public void loginSyncsTheFriendsIntoContacts() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        // B writes to A while A is offline: the server counts B among A's friends.
        peer = peerSocket(b[0]);
        final List<Object> acks = new CopyOnWriteArrayList<>();
        // The ack makes the wait end only once the server has accepted B's message. Until A logs
        // in, A has no Contact row for B.
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", b[0]).put("fromName", "B")
                .put("to", a[0]).put("msg", "hi").put("mType", 1).put("me", 1).put("version", 1), (Ack) args -> acks.add(args));
        waitFor(() -> !acks.isEmpty());
        String nickName = TestAccount.get("/users/userInfo?id=" + b[0]).getJSONObject("data").getString("nickName");
        assertNull(Contact.findByUserId(b[0]));

        loginAndOpenChat(a[0], "A");

        waitFor(() -> Contact.findByUserId(b[0]) != null && Contact.findByUserId(b[0]).isFriend());
        assertEquals(nickName, Contact.findByUserId(b[0]).getName());
        // Exactly one friend is expected, because B is the only user who has written to A.
        assertEquals(1, Contact.queryFriends().size());
    }

    @Test
    public void enteringAGroupChatMakesItsSession() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        final long groupId = new JSONObject(ImApi.postNewGroup("", Arrays.asList(String.valueOf(a[0])), b[0])
                .execute().body().string()).getLong("data");
        login(a[0], "A");
        assertNull(Session.findBySessionServerIdAndChatType(groupId, ChatType.GROUP.getType()));

        // The name passed here is the one the new session must carry.
        new ChatTask().enterChatTask(groupId, ChatType.GROUP.getType(), "周末小组");

        waitFor(() -> Session.findBySessionServerIdAndChatType(groupId, ChatType.GROUP.getType()) != null);
        assertEquals("周末小组", Session.findBySessionServerIdAndChatType(groupId, ChatType.GROUP.getType()).getName());
        // With no group row yet, the group is fetched from the server and stored.
        waitFor(() -> Groups.findByGroupId(groupId) != null);
        assertEquals(b[0], Groups.findByGroupId(groupId).getOwner());
        // Entering a P2P chat makes nothing.
        new ChatTask().enterChatTask(b[0], ChatType.P2P.getType(), "B");
        // The P2P case has nothing to wait for, so a fixed 300 ms pause gives any background write
        // time to happen before the absence is asserted.
        Thread.sleep(300);
        assertNull(Session.findBySessionServerIdAndChatType(b[0], ChatType.P2P.getType()));
    }
}
