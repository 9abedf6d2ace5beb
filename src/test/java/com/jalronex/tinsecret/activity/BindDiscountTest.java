/*
 * Creates two accounts. The first one's discountCode, from its registration data, and its password
 * are then used while the second account is signed in. The code is bound through
 * BindDiscountActivity once for each bindType. Afterwards the bind record is fetched from the
 * server with the current accessJwt and must hold the code in both bindCode and bindO2OCode.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Binding another member's discount code, online and for the offline (O2O) shops. */
@RunWith(RobolectricTestRunner.class)
public class BindDiscountTest {

    /**
     * Shared flow for both bind types: fills in the code and password, commits, waits for the
     * screen to finish and asserts the result code and that the "result" extra echoes the code.
     */
    private static BindDiscountActivity bind(String bindType, String code, String password) {
        BindDiscountActivity screen = Robolectric.buildActivity(BindDiscountActivity.class,
                new Intent().putExtra("bindType", bindType)).setup().get();
        ((EditText) screen.findViewById(R.id.discount_edit)).setText(code);
        ((EditText) screen.findViewById(R.id.psw_edit)).setText(password);
        screen.findViewById(R.id.commit_text).performClick();
        TestAccount.waitUntil(screen::isFinishing);
        assertEquals(MyAccountActivity.RESULT_CODE, shadowOf(screen).getResultCode());
        assertEquals(code, shadowOf(screen).getResultIntent().getStringExtra("result"));
        return screen;
    }

    @Test
    public void codeOfAnotherMemberIsBoundOnlineAndOffline() throws Exception {
        TestAccount owner = TestAccount.signedIn();
        String code = owner.session.getString("discountCode");
        // signedIn overwrites the stored session, so this second account is the one doing the
        // binding.
        TestAccount.signedIn();

        bind("discount", code, owner.password);
        // Each bind type sets its own flag in the prefs, so the check is repeated after the
        // offline bind.
        assertEquals("1", TestAccount.prefs().getString("setDiscount", ""));
        bind("discountOffLine", code, owner.password);
        assertEquals("1", TestAccount.prefs().getString("isO2o", ""));

        // Uses the accessJwt of the second account, so this is the record of the account that did
        // the binding.
        JSONObject bound = TestAccount.get(UrlUtils.MyAccountBind + "?accessJwt=" + TestAccount.prefs().getString("accessJwt", ""))
                .getJSONObject("data").getJSONObject("bind");
        assertEquals(code, bound.getString("bindCode"));
        assertEquals(code, bound.getString("bindO2OCode"));
    }
}
