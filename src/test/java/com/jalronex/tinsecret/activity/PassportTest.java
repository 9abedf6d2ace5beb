/*
 * Robolectric test of UploadPassportActivity, from the photo source popup to the server record.
 * The test plays the album and the crop app: it answers the ACTION_PICK request with a content
 * URI, then writes known bytes into the file named by the crop intent's EXTRA_OUTPUT and answers
 * that request too. After the upload dialog closes, it fills the form and accepts the confirm
 * dialog. It then reads the bound passport back from MyAccountBind, down to the stored image
 * bytes.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.base.UrlUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Uploading a passport: a photo from the album is cropped, uploaded, then sent with the details. */
@RunWith(RobolectricTestRunner.class)
public class PassportTest {

    @Test
    public void albumPhotoIsCroppedUploadedAndSubmittedWithTheDetails() throws Exception {
        TestAccount.signedIn();
        UploadPassportActivity screen = Robolectric.buildActivity(UploadPassportActivity.class).setup().get();
        screen.findViewById(R.id.up_img).performClick();
        // The source choice is a PopupWindow, found through the application shadow rather than the
        // activity.
        PopupWindow sources = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sources.getContentView().findViewById(R.id.album_text).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked photo's URI must be passed on as the data of the crop request that follows.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // The crop app writes the square it cut to the file the screen named.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getData());
        byte[] cut = "cropped passport photo".getBytes(StandardCharsets.UTF_8);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
            file.write(cut);
        }
        // The crop result carries no data; the screen reads the file it named.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The upload runs behind a progress dialog, and its closing marks the upload as done.
        TestAccount.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) screen.findViewById(R.id.name_edit)).setText("LI LEI");
        ((EditText) screen.findViewById(R.id.passport_edit)).setText("E12345678");
        ((EditText) screen.findViewById(R.id.phone_edit)).setText("13800000000");
        screen.findViewById(R.id.confirm_text).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog repeats the passport number for the user to check before sending.
        assertEquals("E12345678", ((TextView) confirm.findViewById(R.id.card_dialog_text)).getText().toString());
        confirm.findViewById(R.id.confirm_dialog_text).performClick();
        TestAccount.waitUntil(screen::isFinishing);
        // On success the screen finishes with MyAccountActivity.RESULT_CODE for the caller.
        assertEquals(MyAccountActivity.RESULT_CODE, shadowOf(screen).getResultCode());

        JSONObject passport = TestAccount.get(UrlUtils.MyAccountBind + "?accessJwt=" + TestAccount.prefs().getString("accessJwt", ""))
                .getJSONObject("data").getJSONObject("passport");
        assertEquals("E12345678", passport.getString("passportNo"));
        assertEquals("LI LEI", passport.getString("realName"));
        try (InputStream stored = new URL(UrlConfig.ImgUrl + passport.getString("passportImg")).openStream()) {
            // Equal bytes prove the upload sent the cropped file unchanged.
            assertArrayEquals(cut, stored.readAllBytes());
        }
    }
}
