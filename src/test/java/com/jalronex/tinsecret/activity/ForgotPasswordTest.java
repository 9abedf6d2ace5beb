/*
 * Robolectric test of phone password recovery across ForgetPswActivity, GetBackPswActivity and
 * ReInputPswActivity. Each screen is built from the intent the previous one started, so the chain
 * follows the app's own extras. The verification code comes from TestAccount.lastCode. The test
 * ends by logging in through the server with both the new and the old password.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Password recovery by phone: code, new password, back to login; the new password then works. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void phoneCodeLetsTheUserSetANewPassword() throws Exception {
        TestAccount account = TestAccount.signedIn();
        // Clearing the preferences after signing in keeps the account on the server but leaves the
        // device without its session, as for a user who cannot log in.
        TestAccount.prefs().edit().clear().commit();

        ForgetPswActivity forget = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        forget.findViewById(R.id.getpsw_phone).performClick();
        Intent byPhone = shadowOf(forget).getNextStartedActivity();
        assertEquals("phone", byPhone.getStringExtra("getback_type"));

        GetBackPswActivity getBack = Robolectric.buildActivity(GetBackPswActivity.class, byPhone).setup().get();
        ((EditText) getBack.findViewById(R.id.account_edit)).setText(account.phone);
        getBack.findViewById(R.id.count_down_text).performClick();
        // Reads the code the server sent to this phone after the count_down_text tap; the second
        // argument is passed as given.
        String code = TestAccount.lastCode(account.phone, "2");
        ((EditText) getBack.findViewById(R.id.verification_edit)).setText(code);
        getBack.findViewById(R.id.next_text).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda stores the one it finds in
        // next[0] for the asserts below.
        TestAccount.waitUntil(() -> (next[0] = shadowOf(getBack).getNextStartedActivity()) != null);
        assertEquals(ReInputPswActivity.class.getName(), next[0].getComponent().getClassName());

        ReInputPswActivity reInput = Robolectric.buildActivity(ReInputPswActivity.class, next[0]).setup().get();
        ((EditText) reInput.findViewById(R.id.new_psw_edit)).setText("newsecret1");
        ((EditText) reInput.findViewById(R.id.new_psw_again_edit)).setText("newsecret2");
        reInput.findViewById(R.id.update_finish).performClick();
        // Mismatched entries are refused on the spot with psw_check_fail, so no wait is needed.
        assertEquals(reInput.getString(R.string.psw_check_fail), ShadowToast.getTextOfLatestToast());

        ((EditText) reInput.findViewById(R.id.new_psw_again_edit)).setText("newsecret1");
        reInput.findViewById(R.id.update_finish).performClick();
        TestAccount.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.gotologin_text) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertNotNull(done.findViewById(R.id.gotologin_text));
        done.findViewById(R.id.gotologin_text).performClick();
        // Runs the main-looper work queued by the dialog click before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(reInput).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen must start with CLEAR_TASK so the recovery screens do not stay behind
        // it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        assertTrue(TestAccount.post(UrlUtils.Login, "account", account.phone, "password", "newsecret1").getBoolean("status"));
        // The old password must now be rejected, which shows the change reached the server.
        assertFalse(TestAccount.post(UrlUtils.Login, "account", account.phone, "password", account.password).getBoolean("status"));
    }
}
