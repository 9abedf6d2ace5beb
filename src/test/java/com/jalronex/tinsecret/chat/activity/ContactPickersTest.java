/*
 * Tests the screens that list a signed-in user's lineal relatives. onlineWithLineal signs up the
 * user and the requested number of relatives, binds each relative to the user's discount code,
 * opens the chat and waits until the relatives appear in the local Contact table. The tests then
 * lay out each screen's RecyclerView, click contacts, and check the started chat, the new group on
 * the server, or the new lesson room. pick drives ChatContactSelectActivity for the lesson screen
 * and feeds its result back, and withText finds dialog buttons by their label.
 */
package com.jalronex.tinsecret.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.ChatTestBase;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Session;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens that list the user's lineal relatives (accounts that bound the user's discount code, as
 * the socket syncs them on login): the relatives list, creating a group, and creating a lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPickersTest extends ChatTestBase {

    @Test
    public void linealRelativeOpensAChat() throws Exception {
        // ids[0] is the user and ids[1] the only relative.
        long[] ids = onlineWithLineal(1);
        LinealRelativeListActivity list = Robolectric.buildActivity(LinealRelativeListActivity.class).setup().get();
        final RecyclerView contacts = list.findViewById(R.id.rvContacts);
        // Contacts load asynchronously, so the list is measured and laid out again on every poll
        // until a row appears.
        waitFor(() -> !rows(contacts).isEmpty());

        View row = rows(contacts).get(0);
        assertEquals(Contact.findByUserId(ids[1]).getName(), ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.performClick();

        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // A P2P chat uses the relative's user id as its session server id.
        assertEquals(ids[1], chat.getLongExtra("sessionServerId", 0));
        assertEquals(ChatType.P2P.getType(), chat.getIntExtra("chatType", 0));
    }

    @Test
    public void pickedRelativesMakeANewGroup() throws Exception {
        long[] ids = onlineWithLineal(2);
        GroupChatCreateActivity create = Robolectric.buildActivity(GroupChatCreateActivity.class).setup().get();
        final RecyclerView contacts = create.findViewById(R.id.rvContacts);
        waitFor(() -> rows(contacts).size() == 2);

        // Clicking every row selects both relatives.
        for (View row : rows(contacts)) {
            row.performClick();
        }
        create.findViewById(R.id.btnOk).performClick();

        // The started intent is read only after the screen finishes, which happens once the group
        // has been created.
        waitFor(create::isFinishing);
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        final long groupId = chat.getLongExtra("sessionServerId", 0);
        // The group id from the started chat's extras must also turn up as a local group session.
        waitFor(() -> Session.findBySessionServerIdAndChatType(groupId, ChatType.GROUP.getType()) != null);
        JSONArray members = new JSONObject(ImApi.getGroupByGroupId(groupId).execute().body().string())
                .getJSONObject("data").getJSONArray("groupUsers");
        // Three members: the creator and the two relatives.
        assertEquals(3, members.length());
    }

    @Test
    public void lessonWithPickedTeacherAndMemberIsCreated() throws Exception {
        long[] ids = onlineWithLineal(2);
        LessonCreateActivity create = Robolectric.buildActivity(LessonCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("理财入门");
        ((EditText) create.findViewById(R.id.etDesc)).setText("第一课");
        // ids[1] becomes the teacher and ids[2] the member, each chosen through the contact
        // picker.
        pick(create, R.id.ivTeacher, ids[1]);
        pick(create, R.id.ivJoinMember, ids[2]);
        // Each time field opens a picker dialog; the button labelled with R.string.confirm is
        // found by its text in the dialog's view tree and clicked, which accepts the preset time.
        for (int time : new int[]{R.id.tvStartTime, R.id.tvEndTime}) {
            create.findViewById(time).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            withText(picker.getWindow().getDecorView(), create.getString(R.string.confirm)).performClick();
        }
        // With every field filled in, save must be enabled.
        assertTrue(create.findViewById(R.id.btnSave).isEnabled());

        create.findViewById(R.id.btnSave).performClick();
        waitFor(() -> true);
        // Saving shows a confirmation dialog, and its positive button is tapped here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(create::isFinishing);
        // The member, ids[2], must see exactly one opened room, carrying the title typed above.
        JSONArray rooms = new JSONObject(ImApi.getOpenedChatRoom(ids[2]).execute().body().string())
                .getJSONObject("data").getJSONArray("res");
        assertEquals(1, rooms.length());
        assertEquals("理财入门", rooms.getJSONObject(0).getString("name"));
    }

    @Test
    public void lessonTitleTypedLastEnablesSave() throws Exception {
        long[] ids = onlineWithLineal(2);
        LessonCreateActivity create = Robolectric.buildActivity(LessonCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.etDesc)).setText("第一课");
        pick(create, R.id.ivTeacher, ids[1]);
        pick(create, R.id.ivJoinMember, ids[2]);
        for (int time : new int[]{R.id.tvStartTime, R.id.tvEndTime}) {
            create.findViewById(time).performClick();
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), create.getString(R.string.confirm)).performClick();
        }
        ((EditText) create.findViewById(R.id.etTitle)).setText("理财入门");
        assertTrue(create.findViewById(R.id.btnSave).isEnabled());
    }

    /** Taps the picker button, picks that contact in ChatContactSelectActivity and hands the result back. */
    private void pick(LessonCreateActivity create, int button, long userId) throws Exception {
        create.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
        ChatContactSelectActivity select = Robolectric.buildActivity(ChatContactSelectActivity.class, started.intent).setup().get();
        final RecyclerView contacts = select.findViewById(R.id.rvContacts);
        waitFor(() -> !rows(contacts).isEmpty());
        for (View row : rows(contacts)) {
            // Rows are matched by the name stored for the contact, and every row with that name is
            // clicked.
            if (Contact.findByUserId(userId).getName().equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) {
                row.performClick();
            }
        }
        select.findViewById(R.id.btnOk).performClick();
        // The picker returns the chosen user id as a string, first in the add_lesson_contacts
        // list.
        assertEquals(String.valueOf(userId), shadowOf(select).getResultIntent().getStringArrayListExtra("add_lesson_contacts").get(0));
        // Delivers the picker's result to the lesson screen as its activity result with RESULT_OK.
        shadowOf(create).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /**
     * A signed-in user with that many lineal relatives, online in the chat once they are synced;
     * returns the user's id, then the relatives'.
     */
    private long[] onlineWithLineal(int count) throws Exception {
        TestAccount user = TestAccount.signedIn();
        // Index 0 is kept for the user; the relatives fill indexes 1 through count.
        long[] ids = new long[count + 1];
        for (int i = 1; i <= count; i++) {
            TestAccount relative = TestAccount.signedIn();
            // Each relative binds to the user's discount code using the user's password.
            JSONObject bound = TestAccount.post(UrlUtils.Bind_Discount, "accessJwt", relative.session.getString("accessJwt"),
                    "code", user.session.getString("discountCode"), "password", user.password);
            // The response body is used as the failure message, so a failed bind shows its reason.
            assertTrue(bound.toString(), bound.getBoolean("status"));
            ids[i] = Long.parseLong(relative.session.getString("uid"));
        }
        ids[0] = Long.parseLong(user.session.getString("uid"));
        loginAndOpenChat(ids[0], "A");
        // Relatives arrive through the sync after login. The query returns at most 10 rows, so
        // count must be 10 or less for this wait to end.
        waitFor(() -> Contact.queryLinealAndParent("userId asc ", 10).size() == count);
        return ids;
    }

    /** The list's rows (the views with a root id), laid out. */
    private static List<View> rows(RecyclerView list) {
        // A RecyclerView has no child rows until it is measured and laid out; 720 by 4000 px
        // leaves room for the few rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a root view are skipped, so only contact rows are returned.
            View root = list.getChildAt(i).findViewById(R.id.root);
            if (root != null) {
                rows.add(root);
            }
        }
        return rows;
    }

    /**
     * Searches depth-first and returns the first TextView, in child order, whose text equals the
     * label, or null when no view matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
