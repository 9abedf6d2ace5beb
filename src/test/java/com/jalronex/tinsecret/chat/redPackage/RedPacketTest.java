/*
 * Drives red packets end to end through Robolectric activities and the backend. Each test signs in
 * fresh TestAccounts, funds the senders through fund, and sets up a conversation with
 * groupWithPeer or a peer socket from ChatTestBase before opening ChatActivity with open. The
 * first two tests cover sending: the group's "+" panel starting the compose screen for a result,
 * and the compose screen paying from coins and handing its result to the chat, which delivers the
 * packet to the peer. The last two cover receiving: a packet message pushed by the peer shows a
 * row whose dialog opens it, either into the detail and records pages or, once another account has
 * taken the only share, into a finished dialog. Every check that depends on a server call or a
 * socket event polls with waitFor, because that work completes off the test thread.
 */
package com.jalronex.tinsecret.chat.redPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.activity.ChatActivity;
import com.jalronex.tinsecret.chat.activity.ChatMainActivity;
import com.jalronex.tinsecret.chat.activity.RPRedPacketActivity;
import com.jalronex.tinsecret.chat.activity.RedPacketDetailActivity;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.RedPackageAttachment;
import com.jalronex.tinsecret.chat.sdk.service.SessionService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Red packets: the chat's "+" panel offers them in a group once the chat home learnt that the user
 * may send them, the compose screen pays one from the sender's coins and the conversation sends
 * it, a tap on the row opens it, and the detail screen shows what was opened and leads to the
 * records page.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends ChatTestBase {

    @Test
    public void groupPanelOffersTheRedPacketOnceTheServerAllowsIt() throws Exception {
        // The account's session supplies both the uid and the accessJwt that later calls read.
        TestAccount sender = TestAccount.signedIn();
        // groupWithPeer funds the sender, logs it into chat, connects the second user as peer and
        // returns the new group's server id.
        long groupId = groupWithPeer(sender);
        // The chat home asks the server once it is built.
        ActivityController<ChatMainActivity> home = Robolectric.buildActivity(ChatMainActivity.class).setup();
        // The permission arrives asynchronously in shared preferences, so the test polls until
        // "ableToSendPacket" reads "1". The home activity is then torn down so that only the chat
        // activity stays live.
        waitFor(() -> "1".equals(TestAccount.prefs().getString("ableToSendPacket", "")));
        home.pause().stop().destroy();

        // open always passes "B" as the session name, whatever the chat.
        ActivityController<ChatActivity> chat = open(groupId, ChatType.GROUP.getType());
        // The "+" panel's pager makes its page on layout.
        View pager = chat.get().findViewById(R.id.vpFunc);
        // Robolectric performs no real layout pass here, so the pager is measured and laid out by
        // hand at exactly 720x400. Without this, the page that holds llRedPackage is never built
        // and findViewById returns null.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 400);
        View redPacket = pager.findViewById(R.id.llRedPackage);
        assertEquals(View.VISIBLE, redPacket.getVisibility());
        redPacket.performClick();

        // The click must start the compose screen for a result rather than with a plain start, so
        // the chat can receive the packet back. The request code and the sessionServerId extra are
        // both checked against what the chat sent.
        ShadowActivity.IntentForResult compose = shadowOf(chat.get()).getNextStartedActivityForResult();
        assertEquals(RPRedPacketActivity.class.getName(), compose.intent.getComponent().getClassName());
        assertEquals(ChatActivity.REDPACKET_PICKER, compose.requestCode);
        assertEquals(groupId, compose.intent.getLongExtra("sessionServerId", 0));
        chat.pause().stop().destroy();
    }

    @Test
    public void composedRedPacketIsPaidAndSentToTheGroup() throws Exception {
        TestAccount sender = TestAccount.signedIn();
        long groupId = groupWithPeer(sender);
        // Collection starts before anything is sent, so the peer's copy of the group message
        // cannot be missed.
        final List<Object> peerGot = newMessages(peer);
        ActivityController<ChatActivity> chat = open(groupId, ChatType.GROUP.getType());
        // Here startRedPacket is called directly instead of through the panel. The intent it
        // starts is reused to build the compose activity, so that activity sees the same extras.
        RPRedPacketActivity.startRedPacket(chat.get(), groupId, ChatActivity.REDPACKET_PICKER);
        ShadowActivity.IntentForResult started = shadowOf(chat.get()).getNextStartedActivityForResult();
        RPRedPacketActivity compose = Robolectric.buildActivity(RPRedPacketActivity.class, started.intent).setup().get();

        ((EditText) compose.findViewById(R.id.et_money_amount)).setText("6");
        ((EditText) compose.findViewById(R.id.et_money_count)).setText("2");
        ((EditText) compose.findViewById(R.id.et_greetings)).setText("周末快乐");
        // The compose screen asks for 6 coins in 2 shares with the greeting; the click pays from
        // the sender's balance and then finishes the activity.
        compose.findViewById(R.id.btn_group_put_money).performClick();

        // The payment completes asynchronously, so the test waits for isFinishing before reading
        // the result.
        waitFor(compose::isFinishing);
        assertEquals(RPRedPacketActivity.RESULT_CODE_REDPACKET, shadowOf(compose).getResultCode());
        Intent result = shadowOf(compose).getResultIntent();
        assertEquals("周末快乐", result.getStringExtra(RPRedPacketActivity.REDPACKET_TITLE));
        JSONObject coins = TestAccount.get(UrlUtils.GetUserCoinInfo + "?accessJwt=" + sender.session.getString("accessJwt"));
        // The account was funded with 100 and paid 6, so availQty reads 100 - 6 = 94; the double
        // is compared with a tolerance of 0.001.
        assertEquals(94, coins.getJSONObject("data").getDouble("availQty"), 0.001);

        // Hands the compose result to the chat as its result callback would, and this is what
        // makes the chat send the packet message to the group.
        shadowOf(chat.get()).receiveResult(started.intent, RPRedPacketActivity.RESULT_CODE_REDPACKET, result);
        waitFor(() -> !peerGot.isEmpty());
        JSONObject body = ((JSONObject) peerGot.get(0)).getJSONObject("msgBody");
        // mType 9 marks a red packet message; its msg field holds the attachment JSON.
        assertEquals(9, body.getInt("mType"));
        RedPackageAttachment packet = RedPackageAttachment.parseJson(body.getString("msg"));
        // The compose screen returns the packet id as an int extra, while the attachment carries
        // it as a string, so the two are compared as strings.
        assertEquals(String.valueOf(result.getIntExtra(RPRedPacketActivity.REDPACKET_ID, 0)), packet.getBribery_id());
        chat.pause().stop().destroy();
    }

    @Test
    public void tappingARedPacketRowOpensItAndTheRecordsListIt() throws Exception {
        // The peer pays a fixed packet of 2.50 from its own coins.
        TestAccount peerAccount = TestAccount.signedIn();
        // fund credits 100 coins, which covers the 2.50 packet.
        fund(peerAccount);
        final List<Object> sent = new CopyOnWriteArrayList<>();
        // Sends a "fixed" packet of count 1 directly as the peer account. Both callbacks append to
        // sent, so the wait also ends on a failure, and a failure then breaks the JSON path read
        // below.
        ImApi.postSendRedPacket(app, "fixed", peerAccount.session.getString("accessJwt"), 1, "开工大吉", new BigDecimal("2.50"), null,
                new ImApi.CallBackHandler() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        sent.add(responseObj);
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        sent.add(responseObj);
                    }
                });
        waitFor(() -> !sent.isEmpty());
        // The new packet's id sits at data.res.id in the response's string form.
        String packetId = new JSONObject(sent.get(0).toString()).getJSONObject("data").getJSONObject("res").getString("id");
        long peerId = Long.parseLong(peerAccount.session.getString("uid"));

        TestAccount me = TestAccount.signedIn();
        long myId = Long.parseLong(me.session.getString("uid"));
        // The receiving account is logged into chat first; the peer socket then connects as
        // peerId.
        loginAndOpenChat(myId, "me");
        peer = peerSocket(peerId);
        ActivityController<ChatActivity> chat = open(peerId, ChatType.P2P.getType());
        final RecyclerView list = chat.get().findViewById(R.id.cvMessage);
        // The peer emits a P2P message (cType 1, mType 9) to me that carries an attachment with
        // the packet id, the same shape the compose flow produces.
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", peerId).put("fromName", "P")
                .put("to", myId).put("mType", 9).put("me", 1).put("version", 1)
                .put("msg", new RedPackageAttachment("开工大吉", packetId, "1").toJson()));
        // The row only exists after the message has been stored and bound to the list, so the test
        // polls for it.
        waitFor(() -> row(list, R.id.rlRedPackage) != null);

        row(list, R.id.rlRedPackage).performClick();
        // Waits until the latest dialog is the one with the open button, the dialog for an
        // unopened packet.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ivOpen) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("开工大吉", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
        dialog.findViewById(R.id.ivOpen).performClick();

        // Opening the packet goes through the server, so the test waits until the chat has started
        // the next activity.
        waitFor(() -> shadowOf(chat.get()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(RedPacketDetailActivity.class.getName(), detail.getComponent().getClassName());
        chat.pause().stop().destroy();

        // The detail shows the opened packet and links to the records page, where the server lists it.
        RedPacketDetailActivity shown = Robolectric.buildActivity(RedPacketDetailActivity.class, detail).setup().get();
        assertEquals("P的红包", ((TextView) shown.findViewById(R.id.tv_money_sender)).getText().toString());
        // The amount text is parsed as a double, so "2.5" and "2.50" both pass.
        assertEquals(2.5, Double.parseDouble(((TextView) shown.findViewById(R.id.tv_money_amount)).getText().toString()), 0.001);
        assertEquals("开工大吉", ((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
        // The records link must start PubWebViewActivity, whose WebView then loads a URL under
        // ImApi.getRedPackge.
        shown.findViewById(R.id.tvRecord).performClick();
        Intent records = shadowOf(shown).getNextStartedActivity();
        assertEquals(PubWebViewActivity.class.getName(), records.getComponent().getClassName());
        PubWebViewActivity page = Robolectric.buildActivity(PubWebViewActivity.class, records).setup().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.bridgeWebView)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(ImApi.getRedPackge));
        // The page lists the packet as its greeting, the sender's nickname and the amount. The
        // nickname is read from the user info endpoint, so the expected line matches whatever the
        // backend holds for the peer.
        String nick = TestAccount.get("/users/userInfo?id=" + peerId).getJSONObject("data").getString("nickName");
        // fetch returns raw bytes, which are decoded as UTF-8 so the Chinese text compares
        // correctly.
        assertTrue(new String(fetch(loaded), "UTF-8").contains("<li>开工大吉（" + nick + "）：2.50</li>"));
    }

    @Test
    public void packetTakenByAnotherWhileItsDialogIsOpenLeavesOnlyTheFinishedDialog() throws Exception {
        TestAccount peerAccount = TestAccount.signedIn();
        fund(peerAccount);
        final List<Object> answers = new CopyOnWriteArrayList<>();
        // One handler collects the answers to both the send and the open call, so answers.size()
        // counts finished calls: 1 after sending and 2 after the other account has opened the
        // packet.
        ImApi.CallBackHandler collect = new ImApi.CallBackHandler() {
            @Override
            public void onSuccess(Object responseObj) {
                answers.add(responseObj);
            }

            @Override
            public void onFailure(Object responseObj) {
                answers.add(responseObj);
            }
        };
        // A fixed packet of 1 coin with a count of 1, so a single opening exhausts it.
        ImApi.postSendRedPacket(app, "fixed", peerAccount.session.getString("accessJwt"), 1, "开工大吉", new BigDecimal("1"), null, collect);
        waitFor(() -> answers.size() == 1);
        String packetId = new JSONObject(answers.get(0).toString()).getJSONObject("data").getJSONObject("res").getString("id");
        long peerId = Long.parseLong(peerAccount.session.getString("uid"));
        // other exists only to take the packet; me is the receiver whose chat shows the row.
        TestAccount other = TestAccount.signedIn();
        TestAccount me = TestAccount.signedIn();
        loginAndOpenChat(Long.parseLong(me.session.getString("uid")), "me");
        peer = peerSocket(peerId);
        ActivityController<ChatActivity> chat = open(peerId, ChatType.P2P.getType());
        final RecyclerView list = chat.get().findViewById(R.id.cvMessage);
        peer.emit("sndMsg", new JSONObject().put("localId", 1).put("cType", 1).put("from", peerId).put("fromName", "P")
                .put("to", Long.parseLong(me.session.getString("uid"))).put("mType", 9).put("me", 1).put("version", 1)
                .put("msg", new RedPackageAttachment("开工大吉", packetId, "1").toJson()));
        waitFor(() -> row(list, R.id.rlRedPackage) != null);
        row(list, R.id.rlRedPackage).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ivOpen) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Someone else takes the only share before the tap on open.
        ImApi.postOpenRedPacket(app, other.session.getString("accessJwt"), packetId, collect);
        waitFor(() -> answers.size() == 2);
        dialog.findViewById(R.id.ivOpen).performClick();

        // The chat must show a new latest dialog that holds tvClickMyPacket and dismiss the
        // original one, leaving only the finished dialog on screen.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvClickMyPacket) != null);
        assertFalse(dialog.isShowing());
        chat.pause().stop().destroy();
    }

    /** A funded sender in the chat with a group it made with a peer (connected as {@link #peer}). */
    private long groupWithPeer(TestAccount sender) throws Exception {
        // Funding comes first, so the compose screen has coins to pay from later.
        fund(sender);
        long senderId = Long.parseLong(sender.session.getString("uid"));
        // Only the first element of the array register returns, the new user's id, is used.
        long[] b = register("B");
        loginAndOpenChat(senderId, "S");
        // Assigning the shared peer field lets the test's newMessages(peer) listen on this socket.
        peer = peerSocket(b[0]);
        // The group is created with a synchronous call; the response's data field is the new
        // group's id.
        final long groupId = new JSONObject(ImApi.postNewGroup("", Arrays.asList(String.valueOf(b[0])), senderId)
                .execute().body().string()).getLong("data");
        // The session, the group and its members are written asynchronously, so the method waits
        // for the group row before returning the id.
        SessionService.createSession(groupId, Arrays.asList(b[0]), Groups.GroupType.NORMAL.getType(), ChatType.GROUP.getType());
        waitFor(() -> Groups.findByGroupId(groupId) != null);
        return groupId;
    }

    private static void fund(TestAccount account) throws Exception {
        // The compose test relies on this credit of 100 coins being the whole balance before it
        // pays.
        TestAccount.post(UrlUtils.acquireWater, "userId", account.session.getString("uid"), "number", "100", "type", "3");
    }

    private ActivityController<ChatActivity> open(long sessionServerId, int chatType) {
        // Builds ChatActivity through its full setup with the three extras the chat reads.
        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra("sessionServerId", sessionServerId);
        intent.putExtra("chatType", chatType);
        intent.putExtra("sessionName", "B");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }
}
