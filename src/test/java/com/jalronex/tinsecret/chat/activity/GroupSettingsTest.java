/*
 * Tests the group screens as seen by the owner. Each test registers accounts, and ownGroup logs
 * the owner in, creates the group on the server, creates the local group session and waits until
 * every member is stored locally. Screens are then built from intents carrying the group id and
 * driven by clicks, dialog confirmations and activity results. Each change is checked in the local
 * Groups, GroupMember and Session tables and in the server's copy, which serverGroup reads for a
 * given user. rows lays out a member grid so that its tiles can be clicked by position.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.service.SessionService;
import com.kyleduo.switchbutton.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's settings as its owner sees them (GroupChatInfoActivity) and the screens it opens:
 * rename, announcement, all members, and removing members. Each change must reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest extends ChatTestBase {

    @Test
    public void settingsShowTheMembersAndSwitchNoDisturbAtTheServer() throws Exception {
        long[] a = register("A");
        // register returns the account id at index 0; the owner's group holds B and C.
        final long groupId = ownGroup(a[0], register("B")[0], register("C")[0]);
        GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class, infoIntent(groupId)).setup().get();
        final RecyclerView grid = info.findViewById(R.id.rvMember);

        // Three members, then the owner's add and remove tiles.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5);
        // The title ends with the member count in parentheses: the owner plus two members.
        assertTrue(((TextView) info.findViewById(R.id.back_chat_text)).getText().toString().endsWith("(3)"));
        info.findViewById(R.id.sbNoDisturb).performClick();

        // Polled in the local table first; after that, the server's per-user value must be 1.
        waitFor(() -> Groups.findByGroupId(groupId).isNoDisturb());
        assertEquals(1, serverGroup(groupId, a[0]).getInt("noDisturb"));
        assertTrue(((SwitchButton) info.findViewById(R.id.sbNoDisturb)).isChecked());
    }

    @Test
    public void ownerRenamesTheGroup() throws Exception {
        long[] a = register("A");
        final long groupId = ownGroup(a[0], register("B")[0]);
        // GROUP_ISMANANGER is passed as true, marking the editor as the group's manager.
        Intent intent = new Intent(app, GroupNameSetActivity.class).putExtra(GroupNameSetActivity.GROUP_ID, groupId)
                .putExtra(GroupNameSetActivity.GROUP_ISMANANGER, true);
        GroupNameSetActivity rename = Robolectric.buildActivity(GroupNameSetActivity.class, intent).setup().get();

        ((EditText) rename.findViewById(R.id.etName)).setText("读书会");
        rename.findViewById(R.id.btnOk).performClick();

        waitFor(rename::isFinishing);
        // The new name must reach the local group, the group's chat session and the server.
        assertEquals("读书会", Groups.findByGroupId(groupId).getName());
        assertEquals("读书会", Session.findBySessionServerIdAndChatType(groupId, ChatType.GROUP.getType()).getName());
        assertEquals("读书会", serverGroup(groupId, a[0]).getString("groupName"));
    }

    @Test
    public void ownerPublishesAnAnnouncement() throws Exception {
        long[] a = register("A");
        final long groupId = ownGroup(a[0], register("B")[0]);
        Intent intent = new Intent(app, GroupAnnouncementEditActivity.class)
                .putExtra(GroupAnnouncementEditActivity.GROUP, Groups.findByGroupId(groupId));
        GroupAnnouncementEditActivity edit = Robolectric.buildActivity(GroupAnnouncementEditActivity.class, intent).setup().get();

        ((EditText) edit.findViewById(R.id.etContent)).setText("周六停课");
        edit.findViewById(R.id.btnOk).performClick();
        // Publishing shows a confirmation dialog, which is accepted here.
        confirm();

        waitFor(edit::isFinishing);
        assertEquals("周六停课", Groups.findByGroupId(groupId).getAnnouncement());
        // The announcer is stored as the owner's id.
        assertEquals(a[0], Groups.findByGroupId(groupId).getAnnounceUser());
        assertEquals("周六停课", serverGroup(groupId, a[0]).getString("announcement"));
    }

    @Test
    public void allMembersComeFortyAtATime() throws Exception {
        long[] a = register("A");
        // 44 members plus the owner make 45: the first page holds 40, and the pull-up below loads
        // the remaining 5.
        long[] others = new long[44];
        for (int i = 0; i < others.length; i++) {
            others[i] = register("M" + i)[0];
        }
        final long groupId = ownGroup(a[0], others);
        Intent intent = new Intent(app, GroupChatMoreInfoActivity.class)
                .putExtra(GroupChatMoreInfoActivity.GROUP_MORINFO_SESSION_SERVER_ID, groupId);
        GroupChatMoreInfoActivity more = Robolectric.buildActivity(GroupChatMoreInfoActivity.class, intent).setup().get();
        final RecyclerView grid = more.findViewById(R.id.rvMember);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 40);

        // Pulled up at the end of the list: the next page.
        View pull = more.findViewById(R.id.refresh_layout);
        // A 20000 px tall layout lets all 40 tiles be laid out, so the list is at its end and the
        // pull-up asks for the next page.
        pull.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 720, 20000);
        long now = SystemClock.uptimeMillis();
        // An upward drag from y 900 to y 100 over 150 ms, made of a down, two moves and an up, as
        // a finger pulling the list up would produce.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 900, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 300, 100, 0));

        waitFor(() -> grid.getAdapter().getItemCount() == 45);
    }

    @Test
    public void pickedMembersAreRemovedFromTheGroup() throws Exception {
        long[] a = register("A");
        long[] b = register("B");
        long[] c = register("C");
        final long groupId = ownGroup(a[0], b[0], c[0]);
        GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class, infoIntent(groupId)).setup().get();
        final RecyclerView grid = info.findViewById(R.id.rvMember);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5);
        // Grid order is the three members, then the add tile at index 3 and the remove tile at
        // index 4.
        rows(grid).get(4).findViewById(R.id.root).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        GroupChatRemoveMemberActivity pick = Robolectric.buildActivity(GroupChatRemoveMemberActivity.class, started.intent).setup().get();
        final RecyclerView members = pick.findViewById(R.id.rvMember);
        // The remove list shows only the three members, without the tiles.
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 3);

        // The owner (me) comes first and can't be picked; then B and C.
        List<View> rows = rows(members);
        // The owner's row hides its checkbox.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.cb).getVisibility());
        // Row 1 is B.
        rows.get(1).findViewById(R.id.root).performClick();
        pick.findViewById(R.id.btnOk).performClick();
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The remove screen's result is handed back to the info screen, which carries out the
        // removal checked below.
        shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        waitFor(() -> GroupMember.getByGroupIdAndUserId(groupId, b[0]).isDeleted());
        // Four items means the two remaining members plus the two tiles; the server must also list
        // two users, none of whom is B.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        JSONArray left = serverGroup(groupId, a[0]).getJSONArray("groupUsers");
        assertEquals(2, left.length());
        for (int i = 0; i < left.length(); i++) {
            assertFalse(left.getJSONObject(i).getLong("userId") == b[0]);
        }
    }

    @Test
    public void addedMemberCountsInTheTitle() throws Exception {
        long[] a = register("A");
        long[] c = register("C");
        final long groupId = ownGroup(a[0], register("B")[0]);
        ActivityController<GroupChatInfoActivity> screen = Robolectric.buildActivity(GroupChatInfoActivity.class, infoIntent(groupId)).setup();
        GroupChatInfoActivity info = screen.get();
        final RecyclerView grid = info.findViewById(R.id.rvMember);
        // Four items: the owner and B, then the add tile at index 2 and the remove tile.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        rows(grid).get(2).findViewById(R.id.root).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(String.valueOf(c[0]));
        // The picker is not run; its result is supplied directly, with C's id under
        // add_group_member.
        shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("add_group_member", picked));

        waitFor(() -> GroupMember.getByGroupIdAndUserId(groupId, c[0]) != null);
        // The title is checked after a pause and resume and must now count three.
        screen.pause().resume();
        assertTrue(((TextView) info.findViewById(R.id.back_chat_text)).getText().toString().endsWith("(3)"));
    }

    /** A group the (logged-in) owner makes with the members, as the create screen does. */
    private long ownGroup(long owner, long... members) throws Exception {
        login(owner, "A");
        List<String> ids = new ArrayList<>();
        List<Long> longs = new ArrayList<>();
        for (long member : members) {
            ids.add(String.valueOf(member));
            longs.add(member);
        }
        // Created with an empty name; the server returns the new group id in data.
        final long groupId = new JSONObject(ImApi.postNewGroup("", ids, owner).execute().body().string()).getLong("data");
        // Creates the local session from the member ids, with the normal group type and the group
        // chat type.
        SessionService.createSession(groupId, longs, Groups.GroupType.NORMAL.getType(), ChatType.GROUP.getType());
        // members.length + 1 counts the owner as well.
        waitFor(() -> GroupMember.getByGroupId(groupId).size() == members.length + 1);
        return groupId;
    }

    /** Taps the positive button of the dialog just shown (its listener is bound once it shows). */
    static void confirm() throws Exception {
        waitFor(() -> true);
        // Takes the latest alert dialog, so this must run right after the click that shows it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The intent carries the group id and a fixed session name for the info screen.
     */
    private Intent infoIntent(long groupId) {
        return new Intent(app, GroupChatInfoActivity.class)
                .putExtra(GroupChatInfoActivity.GROUP_CHEAT_INFO_SESSION_SERVER_ID, groupId)
                .putExtra(GroupChatInfoActivity.GROUP_CHAT_INFO_SESSION_NAME, "群聊");
    }

    /** The group as the server keeps it, seen by that user. */
    private static JSONObject serverGroup(long groupId, long userId) throws Exception {
        // Reuses the URL that ImApi builds for the group request and adds a userId parameter, so
        // per-user values such as noDisturb belong to that user.
        String url = ImApi.getGroupByGroupId(groupId).request().url().newBuilder()
                .addQueryParameter("userId", String.valueOf(userId)).build().toString();
        return TestAccount.get(url).getJSONObject("data");
    }

    /**
     * Unlike the contact-list helper, every child is returned, tiles included; 20000 px is tall
     * enough that all of them are laid out in adapter order.
     */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
