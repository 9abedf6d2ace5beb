/*
 * Fills BindIdcardNewActivity's name, card and phone fields for a signed-in account, confirms
 * through the dialog that repeats the card number, and waits for the form to finish. A new
 * UploadIdcardStatusActivity then has to show the submitted name and the audit_pass status once
 * its data arrives.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Identity verification: the confirmed details are submitted and the status screen shows the result. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    @Test
    public void confirmedIdentityIsSubmittedAndShownAsPassed() throws Exception {
        TestAccount.signedIn();
        // The form is built without extras; only the fields typed below feed the submission.
        BindIdcardNewActivity form = Robolectric.buildActivity(BindIdcardNewActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.name_edit)).setText("王小明");
        ((EditText) form.findViewById(R.id.card_edit)).setText("11010519491231002X");
        ((EditText) form.findViewById(R.id.phone_edit)).setText("13800000000");
        // The first tap does not submit; it opens a dialog that repeats the card number for
        // checking.
        form.findViewById(R.id.confirm_text).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("11010519491231002X", ((TextView) confirm.findViewById(R.id.card_dialog_text)).getText().toString());
        // Tapping confirm inside the dialog sends the details.
        confirm.findViewById(R.id.confirm_dialog_text).performClick();
        // The submission answers in the background, so the test polls until the form finishes.
        TestAccount.waitUntil(form::isFinishing);

        UploadIdcardStatusActivity status = Robolectric.buildActivity(UploadIdcardStatusActivity.class).setup().get();
        TextView name = status.findViewById(R.id.truth_name_text);
        // The status screen fills its fields asynchronously, so the test waits for the name to
        // appear before comparing.
        TestAccount.waitUntil(() -> name.getText().length() > 0);
        assertEquals("王小明", name.getText().toString());
        assertEquals(status.getString(R.string.audit_pass), ((TextView) status.findViewById(R.id.status_text)).getText().toString());
    }
}
