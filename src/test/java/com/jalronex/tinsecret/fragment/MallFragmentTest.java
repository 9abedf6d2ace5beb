/*
 * Verifies that a freshly set up MainActivity adds the MallFragment but keeps it hidden. Its web
 * view must have loaded an empty URL with JavaScript enabled. The loop keeps the last MallFragment
 * found among the support fragments.
 */
package com.jalronex.tinsecret.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mall tab placeholder: MainActivity keeps it hidden behind home, with a blank script-enabled page. */
@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

    @Test
    public void mallTabIsAddedHiddenWithABlankPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MallFragment mall = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MallFragment) {
                mall = (MallFragment) fragment;
            }
        }
        assertTrue(mall.isAdded() && mall.isHidden());
        WebView web = mall.getView().findViewById(R.id.web);
        // An empty string as the last loaded URL shows the page was loaded blank rather than left
        // unloaded.
        assertEquals("", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
