/*
 * Checks the service platform from both ends: reaching a service chat through the service tab's
 * tree, and leaving such a chat from its settings. The first test sets up an elite user by having
 * another account bind to its discount code, follows the tab, its nested service list and a
 * sub-service confirm dialog to a started ChatActivity, and checks the group that was created
 * locally and on the server. The second test builds the service group and its local session
 * directly, then quits from EliteGroupChatInfoActivity and checks the result code, the local
 * session and the server's member list.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.activity.eliteActivity.EliteGroupChatInfoActivity;
import com.jalronex.tinsecret.chat.fragment.ServiceChatFragment;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.observable.IMServiceMember;
import com.jalronex.tinsecret.chat.sdk.service.SessionService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;

/**
 * The service platform: the chat home's service tab shows its tree of services, which leads to a
 * chat with a service's staff, and that chat's settings (EliteGroupChatInfoActivity) let a member
 * leave it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePlatformTest extends ChatTestBase {

    @Test
    public void serviceTabOpensTheTreeWhoseLeafOpensANewChatWithItsStaff() throws Exception {
        // The shipped tree's leaves are served by account 10001, the first the server registered.
        register("S");
        // registerAccount gives the account's JSON, whose uid, accountToken and discountCode
        // fields are used below.
        JSONObject user = registerAccount("U");
        // B binds to U's discount code: U is an elite, whose home shows the service tab.
        post(UrlUtils.Bind_Discount, new FormBody.Builder().add("accountToken", registerAccount("B").getString("accountToken"))
                .add("code", user.getString("discountCode")).add("password", "secret1").build());
        login(user.getLong("uid"), "U");
        // Both permissions are granted before the home screen is built, so its setup runs with
        // them already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ChatMainActivity> home = Robolectric.buildActivity(ChatMainActivity.class).setup();
        // The role is loaded asynchronously; the tab is clicked only after it reads 1.
        waitFor(() -> home.get().userRole == 1);
        home.get().findViewById(R.id.llButtom).findViewById(R.id.llService).performClick();
        RecyclerView page = serviceTab(home.get()).getView().findViewById(R.id.cvMessage);
        // The services are a list nested inside a row of the page's list, so both levels must have
        // rows before one is clicked.
        waitFor(() -> row(page, R.id.cvService) != null && row((RecyclerView) row(page, R.id.cvService), R.id.root) != null);
        row((RecyclerView) row(page, R.id.cvService), R.id.root).performClick();
        SubServiceChatActivity sub = Robolectric.buildActivity(SubServiceChatActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        assertEquals("客服中心", ((TextView) sub.findViewById(R.id.back_chat_text)).getText().toString());

        row(sub.findViewById(R.id.cvSubService), R.id.root).performClick();
        // The condition is already true, so only waitFor's own handling runs before the latest
        // alert dialog is read.
        waitFor(() -> true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // peek leaves the intent in place so that get can take it on the next line.
        waitFor(() -> shadowOf(sub).peekNextStartedActivity() != null);
        Intent chat = shadowOf(sub).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatType.SERVICE_PLATFORM.getType(), chat.getIntExtra("chatType", 0));
        final long groupId = chat.getLongExtra("sessionServerId", 0);
        // The local group for service id 11 is saved separately from the chat being opened, so it
        // is waited for on its own.
        waitFor(() -> Groups.findServiceByServiceId(11) != null);
        assertEquals(groupId, Groups.findServiceByServiceId(11).getGroupId());
        JSONObject group = new JSONObject(ImApi.getGroupByGroupId(groupId).execute().body().string()).getJSONObject("data");
        assertEquals("售后服务_U", group.getString("groupName"));
        // Two members: U and the leaf's staff account.
        assertEquals(2, group.getJSONArray("groupUsers").length());
        // The back arrow leads to the chat home.
        sub.findViewById(R.id.ivBack).performClick();
        // The back arrow starts the chat home instead of only closing the screen.
        assertEquals(ChatMainActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
        home.pause().stop().destroy();
    }

    @Test
    public void memberLeavesTheServiceChatFromItsSettings() throws Exception {
        long[] staff = register("S");
        long[] user = register("U");
        login(user[0], "U");
        // The service chat as the service tree makes it.
        IMServiceMember worker = new IMServiceMember();
        worker.setId(staff[0]);
        worker.setName("小王");
        List<IMServiceMember> staffs = new ArrayList<>(Arrays.asList(worker));
        // The server is given only the staff member; its data field is the new group's id.
        final long groupId = new JSONObject(ImApi.postNewServiceGroup(user[0], "退换货_U", 902, staffs).execute().body().string()).getLong("data");
        IMServiceMember me = new IMServiceMember();
        me.setId(user[0]);
        me.setName("U");
        // U is added only for the local session, which lists every member, staff and user alike.
        staffs.add(me);
        SessionService.createServiceSession(staff[0], "退换货_U", 902L, groupId, staffs,
                Groups.GroupType.SERVICE_PLATFORM.getType(), ChatType.SERVICE_PLATFORM.getType());
        waitFor(() -> Session.findBySessionServerIdAndChatType(groupId, ChatType.SERVICE_PLATFORM.getType()) != null);
        Intent intent = new Intent(app, EliteGroupChatInfoActivity.class)
                .putExtra(GroupChatInfoActivity.GROUP_CHEAT_INFO_SESSION_SERVER_ID, groupId)
                .putExtra(GroupChatInfoActivity.GROUP_CHAT_INFO_SESSION_NAME, "退换货");
        EliteGroupChatInfoActivity settings = Robolectric.buildActivity(EliteGroupChatInfoActivity.class, intent).setup().get();
        final RecyclerView grid = settings.findViewById(R.id.rvMember);
        // The quit button is pressed only after both members are shown, so the screen has finished
        // loading the group.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 2);

        settings.findViewById(R.id.btnQuitTeam).performClick();
        waitFor(() -> true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(settings::isFinishing);
        assertEquals(GroupChatInfoActivity.RESP_QUIT_TEAM, shadowOf(settings).getResultCode());
        // Leaving marks the local session deleted rather than removing its row, since the row is
        // still found here.
        assertTrue(Session.findBySessionServerIdAndChatType(groupId, ChatType.SERVICE_PLATFORM.getType()).isDeleted());
        JSONArray left = new JSONObject(ImApi.getGroupByGroupId(groupId).execute().body().string())
                .getJSONObject("data").getJSONArray("groupUsers");
        assertEquals(1, left.length());
        // After U leaves, the server keeps only the staff member.
        assertEquals(staff[0], left.getJSONObject(0).getLong("userId"));
    }

    /**
     * Scans the home's fragments for the service tab; if there is none, it fails with a named
     * AssertionError rather than a null pointer further on.
     */
    private static ServiceChatFragment serviceTab(ChatMainActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ServiceChatFragment) {
                return (ServiceChatFragment) fragment;
            }
        }
        throw new AssertionError("no service tab");
    }
}
