package com.jalronex.tinsecret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TestAccount;
import com.jalronex.tinsecret.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Settings: the language row opens the language screen, whose choice every screen then uses. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void traditionalChineseChosenInSettingsIsShownAndTranslatesTheNextScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.language_layout).performClick();
        Intent choose = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageChooseActivity.class.getName(), choose.getComponent().getClassName());

        MainApplication.freshLanguage = false;
        LanguageChooseActivity language = Robolectric.buildActivity(LanguageChooseActivity.class, choose).setup().get();
        language.findViewById(R.id.ft_layout).performClick();
        language.findViewById(R.id.confirm_text).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals("tw", TestAccount.prefs().getString("languageType", ""));
        assertTrue(MainApplication.freshLanguage);
        // MainActivity would recreate itself on its next resume; later tests start it afresh.
        MainApplication.freshLanguage = false;
        SettingActivity after = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("tw", after.getResources().getConfiguration().locale.getLanguage());
        assertEquals("繁體中文", ((TextView) after.findViewById(R.id.language_text)).getText().toString());
        // the screen's own words come from the traditional set (values-tw)
        assertEquals("設定", ((TextView) after.findViewById(R.id.title_text)).getText().toString());
    }
}
