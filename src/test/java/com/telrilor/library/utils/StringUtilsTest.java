/*
 * Checks BlackNameUtils.isBlack, which matches on a URL's host and tolerates padding and null.
 * Also checks StringUtils.getHost, which returns just the host, or "" when the text is not a URL.
 */
package com.telrilor.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalronex.tinsecret.base.BlackNameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void appWebPageKeepsBlacklistedHostsFreeOfUserParameters() {
        // PubWebViewActivity appends uid/token unless BlackNameUtils finds the host blacklisted
        assertTrue(BlackNameUtils.isBlack("https://a.app.qq.com/o/simple.jsp?pkgname=x"));
        // Leading spaces are ignored, and a URL without a path still matches.
        assertTrue(BlackNameUtils.isBlack("  http://a.app.qq.com"));
        // The blacklisted name appears only in the path here; the host differs, so this does not
        // count.
        assertFalse(BlackNameUtils.isBlack("https://m.example.com/a.app.qq.com/page"));
        // A null URL is not blacklisted and does not throw.
        assertFalse(BlackNameUtils.isBlack(null));

        // Unparseable text gives an empty host; a valid URL gives the host without its port.
        assertEquals("", StringUtils.getHost("not a url"));
        assertEquals("127.0.0.1", StringUtils.getHost("http://127.0.0.1:8189/h5/a.html"));
    }
}
