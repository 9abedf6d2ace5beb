/*
 * Signs in a fresh account and fills the holder name and card number on BandBankActivity.
 * Committing before a bank is chosen only shows the choose-bank toast. Choosing the first entry of
 * the popup list and committing again finishes the screen with MyAccountActivity.RESULT_CODE and
 * the card number as the "result" extra.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding a bank card: the bank is picked from the bundled list, and the card goes to the account. */
@RunWith(RobolectricTestRunner.class)
public class BindBankTest {

    @Test
    public void bankPickedFromTheListIsBoundWithTheCard() throws Exception {
        TestAccount.signedIn();
        BandBankActivity bank = Robolectric.buildActivity(BandBankActivity.class).setup().get();
        ((EditText) bank.findViewById(R.id.name_edit)).setText("张三");
        ((EditText) bank.findViewById(R.id.card_edit)).setText("6222020200112233445");
        bank.findViewById(R.id.commit_text).performClick();
        // No bank has been chosen yet, so validation stops the commit with a toast and nothing is
        // sent.
        assertEquals(bank.getString(R.string.choose_bank_p), ShadowToast.getTextOfLatestToast());

        bank.findViewById(R.id.bank_choose_layout).performClick();
        // The bank list appears in a PopupWindow, which the application shadow reports as the
        // latest one opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView banks = (ListView) popup.getContentView();
        // Runs the list's item listener for position 0, as if the first row had been tapped.
        banks.performItemClick(null, 0, 0);
        assertEquals("中国工商银行", ((TextView) bank.findViewById(R.id.bank_choose_text)).getText().toString());

        bank.findViewById(R.id.commit_text).performClick();
        // Binding needs a server answer, so the test waits for the screen to finish before reading
        // its result.
        TestAccount.waitUntil(bank::isFinishing);
        assertEquals(MyAccountActivity.RESULT_CODE, shadowOf(bank).getResultCode());
        assertEquals("6222020200112233445", shadowOf(bank).getResultIntent().getStringExtra("result"));
    }
}
