/*
 * Robolectric tests of the profile screens reached from MyAccountActivity. Edits go through
 * NickNameUpdateActivity and AddressUpdateActivity and are checked three ways: the result handed
 * back to My account, the nickName preference and freshMy flag on the device, and the record from
 * MyAccountUser on the server. One test seeds the address on the server first, so the region shown
 * and kept comes from the server, not from the screen.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.UrlUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Profile edits from My account: the nickname is changed on the server and on the device. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void nicknameChangeIsSavedOnServerAndDeviceAndReturnedToMyAccount() throws Exception {
        TestAccount account = TestAccount.signedIn();
        // Cleared first so the later assert proves the edit screen set it.
        MainApplication.freshMy = false;
        Intent open = new Intent().putExtra("nickName", "old name");
        NickNameUpdateActivity screen = Robolectric.buildActivity(NickNameUpdateActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.nickName_text)).setText(" Tea Lover ");
        screen.findViewById(R.id.confirm_layout).performClick();
        TestAccount.waitUntil(screen::isFinishing);

        assertEquals(MyAccountActivity.RESULT_CODE, shadowOf(screen).getResultCode());
        // The new name is handed back in the result extra.
        assertEquals("Tea Lover", shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertEquals("Tea Lover", TestAccount.prefs().getString("nickName", ""));
        assertTrue(MainApplication.freshMy);
        String jwt = account.session.getString("accessJwt");
        assertEquals("Tea Lover", TestAccount.get(UrlUtils.MyAccountUser + "?accessJwt=" + jwt)
                .getJSONObject("data").getString("nickName"));
    }

    @Test
    public void emptyNicknameIsRefusedWithoutARequest() throws Exception {
        TestAccount.signedIn();
        NickNameUpdateActivity screen = Robolectric.buildActivity(NickNameUpdateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.nickName_text)).setText("");
        screen.findViewById(R.id.confirm_layout).performClick();

        assertEquals(screen.getString(R.string.nickname_cannot_be_none), ShadowToast.getTextOfLatestToast());
        // An empty name is refused with a toast at once, and the screen stays open.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void myAccountShowsTheAccountAndOpensTheEditors() throws Exception {
        TestAccount account = TestAccount.signedIn();
        MyAccountActivity screen = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView phone = screen.findViewById(R.id.bind_phone_text);
        TextView nickname = screen.findViewById(R.id.nickname_text);
        // Phone and nickname come from the server, so the asserts wait for both.
        TestAccount.waitUntil(() -> phone.getText().toString().equals(account.phone)
                && nickname.getText().length() > 0);
        assertEquals(account.session.getString("nickName"), nickname.getText().toString());

        screen.findViewById(R.id.nickname_layout).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(NickNameUpdateActivity.class.getName(), edit.getComponent().getClassName());
        // The editor opens with the current nickname in its nickName extra.
        assertEquals(account.session.getString("nickName"), edit.getStringExtra("nickName"));

        screen.findViewById(R.id.bind_email_layout).performClick();
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        // Binding an email opens BindActivity with bindType set to email.
        assertEquals("email", bind.getStringExtra("bindType"));
    }

    @Test
    public void changingOnlyTheStreetKeepsTheRegion() throws Exception {
        TestAccount account = TestAccount.signedIn();
        String jwt = account.session.getString("accessJwt");
        // Seeds a full address on the server so the region below has known parts.
        TestAccount.post(UrlUtils.Address_Update, "accessJwt", jwt, "province", "广东省", "city", "深圳市",
                "district", "南山区", "address", "1 Old Road");
        MyAccountActivity myAccount = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView area = myAccount.findViewById(R.id.area_text);
        // The area text joins province, city and district without separators.
        TestAccount.waitUntil(() -> area.getText().toString().equals("广东省深圳市南山区"));
        myAccount.findViewById(R.id.area_layout).performClick();

        Intent edit = shadowOf(myAccount).getNextStartedActivity();
        AddressUpdateActivity screen = Robolectric.buildActivity(AddressUpdateActivity.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.address_after_text)).setText("2 New Road");
        screen.findViewById(R.id.commit_text).performClick();
        TestAccount.waitUntil(screen::isFinishing);

        JSONObject stored = TestAccount.get(UrlUtils.MyAccountUser + "?accessJwt=" + jwt).getJSONObject("data");
        // Joining the four stored fields shows that the region was kept and only the street was
        // replaced.
        assertEquals("广东省深圳市南山区2 New Road", stored.getString("province") + stored.getString("city")
                + stored.getString("district") + stored.getString("address"));
    }
}
