/*
 * Checks the privacy dialog under Robolectric. The dialog is shown over a bare activity and its
 * agreement link is clicked; the intent that click started is then read back from the application
 * shadow. Its two buttons are clicked next, in turn. The listener records each button as a string,
 * and the dialog's showing state after each click shows which button closes it.
 */
package com.telrilor.library.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telrilor.library.R;
import com.telrilor.library.commons.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingDialogTest {

    @Test
    public void agreementLinkOpensTheWebScreenAndTheButtonsReport() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        PrivacySettingDialog dialog = new PrivacySettingDialog(activity);
        dialog.setOnExitClick(new PrivacySettingDialog.OnExitClick() {
            @Override
            public void cancel() {
                clicks.add("cancel");
            }

            @Override
            public void confirm() {
                clicks.add("confirm");
            }
        });
        dialog.show();

        dialog.findViewById(R.id.tv_privacy_protocal).performClick();
        // getNextStartedActivity returns the intent the link click recorded. If the click started
        // nothing it returns null, and the next line then fails with a null pointer instead of an
        // assertion.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.store.example/cms/view/h5/article/1003066501000003.html", web.getStringExtra("URL"));

        // confirm leaves closing to the listener; leaving closes the dialog
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // ArrayList.toString keeps insertion order, so this also proves confirm fired before
        // cancel and that each fired exactly once.
        assertEquals("[confirm, cancel]", clicks.toString());
    }
}
