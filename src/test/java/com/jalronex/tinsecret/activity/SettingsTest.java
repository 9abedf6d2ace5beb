/*
 * Drives the rows of SettingActivity and follows each one to the screen it starts: language
 * choice, the app download code, the update package download and the help page. The choose helper
 * runs the language flow and checks that confirming sets MainApplication.freshLanguage. It clears
 * that flag before and after, so each choice alone sets it and no later test inherits it. The tabs
 * helper builds a new MainActivity, so it reads whatever language is stored at the time it is
 * called.
 */
package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Settings: the language row opens the language screen, whose choice every screen then uses; the
 * app download row offers the download QR code; the help row opens the "not open yet" page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * row is the id of the option layout to tap on the language screen.
     */
    private static void choose(int row) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.language_layout).performClick();
        Intent choose = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageChooseActivity.class.getName(), choose.getComponent().getClassName());

        // Cleared here so that the assertion below proves this confirm set the flag and not an
        // earlier one.
        MainApplication.freshLanguage = false;
        // The language screen is built from the intent the settings row started.
        LanguageChooseActivity language = Robolectric.buildActivity(LanguageChooseActivity.class, choose).setup().get();
        language.findViewById(row).performClick();
        language.findViewById(R.id.confirm_text).performClick();
        // idleMainLooper advances the clock by two seconds and runs every task due by then,
        // including work the confirm posts with a delay.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(MainApplication.freshLanguage);
        // MainActivity would recreate itself on its next resume; later tests start it afresh.
        MainApplication.freshLanguage = false;
    }

    /** The home screen's bottom tabs, as MainActivity shows them. */
    private static List<String> tabs() {
        // A new MainActivity picks up the language stored by choose when it is built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> tabs = new ArrayList<>();
        // The five tab labels are read in the order home, select, mall, chat, my, the order of the
        // expected lists.
        for (int id : new int[] {R.id.text_home, R.id.text_select, R.id.text_mall, R.id.text_chat, R.id.text_my}) {
            tabs.add(((TextView) main.findViewById(id)).getText().toString());
        }
        return tabs;
    }

    @Test
    public void languageChosenInSettingsIsShownAndTranslatesTheNextScreens() {
        choose(R.id.english_layout);
        // English is stored as "en" under languageType.
        assertEquals("en", TestAccount.prefs().getString("languageType", ""));
        assertEquals(Arrays.asList("Home", "Featured", "Mall", "Messages", "Me"), tabs());

        choose(R.id.ft_layout);
        // Traditional Chinese is stored as "tw".
        assertEquals("tw", TestAccount.prefs().getString("languageType", ""));
        SettingActivity after = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The screen's configuration locale follows the stored code "tw".
        assertEquals("tw", after.getResources().getConfiguration().locale.getLanguage());
        assertEquals("繁體中文", ((TextView) after.findViewById(R.id.language_text)).getText().toString());
        // the screen's own words come from the traditional set (values-tw)
        assertEquals("設定", ((TextView) after.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Arrays.asList("首頁", "精選", "商城", "訊息", "我的"), tabs());
    }

    @Test
    public void appDownloadCodeIsSavedToTheAlbumAndOfferedToWechat() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The app download row starts APPDownloadQrcodeActivity, and its share row opens a dialog
        // holding the code.
        settings.findViewById(R.id.appdownload_layout).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(APPDownloadQrcodeActivity.class.getName(), open.getComponent().getClassName());
        APPDownloadQrcodeActivity qrcode = Robolectric.buildActivity(APPDownloadQrcodeActivity.class, open).setup().get();
        qrcode.findViewById(R.id.share_layout).performClick();
        Dialog code = ShadowDialog.getLatestDialog();

        // Tapping the download image saves the code and shows a toast of img_download_to followed
        // by the saved path.
        code.findViewById(R.id.down_img).performClick();
        String savedTo = qrcode.getString(R.string.img_download_to);
        // String.valueOf turns a missing toast into "null", so polling does not fail before the
        // first toast appears.
        TestAccount.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(savedTo));
        // The path is whatever follows the img_download_to prefix in the toast.
        String path = ShadowToast.getTextOfLatestToast().substring(savedTo.length());
        File saved = new File(path);
        // The image lands in a TSTAPPDownImg folder under the public Pictures directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TSTAPPDownImg"),
                saved.getParentFile());
        assertTrue(saved.length() > 0);
        // The last broadcast sent is the media scan request for the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file://" + path), scan.getData());

        // Sharing to the circle sets WECHATTYPE to "shareImg" and dismisses the dialog.
        code.findViewById(R.id.share_circle_img).performClick();
        assertEquals("shareImg", MainApplication.WECHATTYPE);
        assertFalse(code.isShowing());
    }

    @Test
    public void updatePackageIsDownloadedIntoTheAppsOwnFolder() {
        // Storage permissions are granted before the download starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // DOWNLOAD_URL is static, so the original is kept here and restored in finally, so that
        // the change does not reach other tests even if the wait fails.
        String packageUrl = UrlUtils.DOWNLOAD_URL;
        // The stand-in server has no APK; any page it answers stands in for the package.
        UrlUtils.DOWNLOAD_URL = UrlUtils.GuideImgAndVersion;
        try {
            // downloadApk is static; the file tstTinsecret.apk appears in the app's own external
            // Downloads folder once the download has finished, so the test polls for it.
            SettingActivity.downloadApk();
            TestAccount.waitUntil(() -> new File(settings.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "tstTinsecret.apk").exists());
        } finally {
            UrlUtils.DOWNLOAD_URL = packageUrl;
        }
        // No copy is written to the root of external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "tstTinsecret.apk").exists());
    }

    @Test
    public void helpRowOpensTheNotYetOpenPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The help row starts UnOpenActivity.
        settings.findViewById(R.id.help_layout).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(UnOpenActivity.class.getName(), open.getComponent().getClassName());
        UnOpenActivity page = Robolectric.buildActivity(UnOpenActivity.class, open).setup().get();
        // The page's back bar finishes it.
        page.findViewById(R.id.back_layout).performClick();
        assertTrue(page.isFinishing());
    }
}
