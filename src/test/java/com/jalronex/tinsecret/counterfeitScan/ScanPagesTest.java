/*
 * Opens WebViewActivity and HelpActivity under Robolectric and checks what they load and how their
 * back buttons close them. loaded builds WebViewActivity with a web_url extra and returns the last
 * URL its WebView was asked to load, read through the WebView's shadow.
 */
package com.jalronex.tinsecret.counterfeitScan;

import android.content.Intent;
import android.webkit.WebView;

import com.jalronex.tinsecret.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pages the scan screen opens: the result page and the help page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPagesTest {

    private static String loaded(String webUrl) {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("web_url", webUrl))
                .setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void resultPageLoadsTheUrlAddingHttpWhenItHasNoScheme() {
        assertEquals("http://shop.example/scan/result?code=7", loaded("shop.example/scan/result?code=7"));
        assertEquals("HTTPS://shop.example/r", loaded("HTTPS://shop.example/r"));

        // Built with no web_url extra at all, the page still opens and its back button still
        // finishes it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpPageBackButtonCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.back_btn).performClick();
        assertTrue(help.isFinishing());
    }
}
