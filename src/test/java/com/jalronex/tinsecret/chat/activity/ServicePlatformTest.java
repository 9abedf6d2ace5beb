package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.activity.eliteActivity.EliteGroupChatInfoActivity;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.observable.IMServiceMember;
import com.jalronex.tinsecret.chat.sdk.observable.IMServicePlatform;
import com.jalronex.tinsecret.chat.sdk.service.SessionService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The service platform: its tree of services leads to a chat with a service's staff, and that
 * chat's settings (EliteGroupChatInfoActivity) let a member leave it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePlatformTest extends ChatTestBase {

    @Test
    public void leafServiceOpensANewChatWithItsStaff() throws Exception {
        long[] staff = register("S");
        long[] user = register("U");
        login(user[0], "U");
        // The tree as the service tab gets it from the server: one service with one sub-service.
        JSONObject leaf = new JSONObject().put("id", 902).put("name", "退换货").put("avatar", "").put("description", "七天无理由")
                .put("hasChildren", false).put("staffs", new JSONArray().put(new JSONObject().put("id", staff[0]).put("name", "小王")));
        JSONObject root = new JSONObject().put("id", 901).put("name", "售后").put("avatar", "").put("description", "")
                .put("hasChildren", true).put("children", new JSONArray().put(leaf));
        Intent intent = new Intent(app, SubServiceChatActivity.class)
                .putExtra(SubServiceChatActivity.SubServiceList, (Serializable) new ArrayList<>(Arrays.asList(IMServicePlatform.parseJson(root))))
                .putExtra(SubServiceChatActivity.SubServiceName, "客服中心");
        SubServiceChatActivity top = Robolectric.buildActivity(SubServiceChatActivity.class, intent).setup().get();
        firstRow(top).performClick();
        SubServiceChatActivity sub = Robolectric.buildActivity(SubServiceChatActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        assertEquals("售后", ((TextView) sub.findViewById(R.id.back_chat_text)).getText().toString());

        firstRow(sub).performClick();
        waitFor(() -> true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(sub).peekNextStartedActivity() != null);
        Intent chat = shadowOf(sub).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatType.SERVICE_PLATFORM.getType(), chat.getIntExtra("chatType", 0));
        final long groupId = chat.getLongExtra("sessionServerId", 0);
        waitFor(() -> Groups.findServiceByServiceId(902) != null);
        assertEquals(groupId, Groups.findServiceByServiceId(902).getGroupId());
        JSONObject group = new JSONObject(ImApi.getGroupByGroupId(groupId).execute().body().string()).getJSONObject("data");
        assertEquals("退换货_U", group.getString("groupName"));
        assertEquals(2, group.getJSONArray("groupUsers").length());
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
        final long groupId = new JSONObject(ImApi.postNewServiceGroup(user[0], "退换货_U", 902, staffs).execute().body().string()).getLong("data");
        IMServiceMember me = new IMServiceMember();
        me.setId(user[0]);
        me.setName("U");
        staffs.add(me);
        SessionService.createServiceSession(staff[0], "退换货_U", 902L, groupId, staffs,
                Groups.GroupType.SERVICE_PLATFORM.getType(), ChatType.SERVICE_PLATFORM.getType());
        waitFor(() -> Session.findBySessionServerIdAndChatType(groupId, ChatType.SERVICE_PLATFORM.getType()) != null);
        Intent intent = new Intent(app, EliteGroupChatInfoActivity.class)
                .putExtra(GroupChatInfoActivity.GROUP_CHEAT_INFO_SESSION_SERVER_ID, groupId)
                .putExtra(GroupChatInfoActivity.GROUP_CHAT_INFO_SESSION_NAME, "退换货");
        EliteGroupChatInfoActivity settings = Robolectric.buildActivity(EliteGroupChatInfoActivity.class, intent).setup().get();
        final RecyclerView grid = settings.findViewById(R.id.rvMember);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 2);

        settings.findViewById(R.id.btnQuitTeam).performClick();
        waitFor(() -> true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(settings::isFinishing);
        assertEquals(GroupChatInfoActivity.RESP_QUIT_TEAM, shadowOf(settings).getResultCode());
        assertTrue(Session.findBySessionServerIdAndChatType(groupId, ChatType.SERVICE_PLATFORM.getType()).isDeleted());
        JSONArray left = new JSONObject(ImApi.getGroupByGroupId(groupId).execute().body().string())
                .getJSONObject("data").getJSONArray("groupUsers");
        assertEquals(1, left.length());
        assertEquals(staff[0], left.getJSONObject(0).getLong("userId"));
    }

    private static View firstRow(SubServiceChatActivity screen) {
        RecyclerView list = screen.findViewById(R.id.cvSubService);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View row = list.getChildAt(0).findViewById(R.id.root);
        assertNotNull(row);
        return row;
    }
}
