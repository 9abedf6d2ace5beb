/*
 * Checks that the elite add-members picker shows an elite member and returns the one that was
 * picked. An elite is made by having a second signed-in account bind to its discount code; then A
 * logs in and opens the picker with A already given as a member. The picker's result code and the
 * id list it returns are read from the Robolectric shadow.
 */
package com.jalronex.tinsecret.chat.activity.eliteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.ChatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** The elite group's add-members picker, as the group's info screen opens it: it lists the elite members. */
@RunWith(RobolectricTestRunner.class)
public class EliteGroupChatAddActivityTest extends ChatTestBase {

    @Test
    public void pickerListsTheEliteMembersAndReturnsThePickedOne() throws Exception {
        // An elite member: an account that another account bound to with its discount code.
        TestAccount elite = TestAccount.signedIn();
        TestAccount follower = TestAccount.signedIn();
        // The bind must report a true status; otherwise there is no elite for the picker to list.
        assertTrue(TestAccount.post(UrlUtils.Bind_Discount, "accessJwt", follower.session.getString("accessJwt"),
                "code", elite.session.getString("discountCode"), "password", elite.password).getBoolean("status"));
        long[] a = register("A");
        login(a[0], "A");

        Intent intent = new Intent(app, EliteGroupChatAddActivity.class)
                .putStringArrayListExtra("add_group_member", new ArrayList<>(Collections.singletonList(String.valueOf(a[0]))));
        EliteGroupChatAddActivity picker = Robolectric.buildActivity(EliteGroupChatAddActivity.class, intent).setup().get();
        final RecyclerView list = picker.findViewById(R.id.rvContacts);
        final String name = elite.session.getString("nickName");
        // A one-element array, so the row found inside the lambda can be used after the wait.
        final View[] row = new View[1];
        waitFor(() -> (row[0] = row(list, name)) != null);

        row[0].findViewById(R.id.root).performClick();
        // Picking a row only selects it; the confirm button returns the result.
        picker.findViewById(R.id.btnOk).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Exactly one id is returned: the elite's uid, as the string the server gave it.
        assertEquals(Collections.singletonList(elite.session.getString("uid")),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(EliteGroupChatAddActivity.ADD_GROUPS_MEMBER));
    }

    /** The shown row with that name, or null. */
    private static View row(RecyclerView list, String name) {
        // Until an adapter is set there are no rows to search.
        if (list.getAdapter() == null) {
            return null;
        }
        // A very tall layout binds many rows at once, so a member far down the list is still found
        // without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tvName);
            // Children without a name view are skipped; the first row whose shown text equals the
            // name is returned.
            if (shown != null && name.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
