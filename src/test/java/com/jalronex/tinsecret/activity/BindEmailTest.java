/*
 * Signs in a fresh account and binds a derived email address through BindActivity with bindType
 * "email". After the screen finishes with the email as its result, the test logs in over plain
 * HTTP with that email and the account's password, expecting status true.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Binding an email to the signed-in account with a code sent to it. */
@RunWith(RobolectricTestRunner.class)
public class BindEmailTest {

    @Test
    public void emailBoundWithItsCodeBecomesALoginName() throws Exception {
        TestAccount account = TestAccount.signedIn();
        // Built from the random phone number, so each run binds a new address.
        String email = "u" + account.phone + "@mail.example";
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, new Intent().putExtra("bindType", "email")).setup().get();
        ((EditText) bind.findViewById(R.id.account_edit)).setText(email);
        bind.findViewById(R.id.count_down_text).performClick();
        ((EditText) bind.findViewById(R.id.verification_edit)).setText(TestAccount.lastCode(email, "8"));
        bind.findViewById(R.id.commit_text).performClick();
        TestAccount.waitUntil(bind::isFinishing);

        assertEquals(MyAccountActivity.RESULT_CODE, shadowOf(bind).getResultCode());
        assertEquals(email, shadowOf(bind).getResultIntent().getStringExtra("result"));
        // Login uses the password set at registration, so success shows the email now names the
        // same account.
        assertTrue(TestAccount.post(UrlUtils.Login, "account", email, "password", account.password).getBoolean("status"));
    }
}
