package com.jalronex.tinsecret.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Host building: every base URL comes from the one server setting. */
public class UrlConfigTest {

    @Test
    public void hostsWithoutSchemeGetHttpsAndPathsAreAppended() {
        assertEquals("https://resource.example/avatar/1.png", UrlConfig.config("resource.example/", "avatar/1.png"));
        // A host that already has a scheme is kept as given, http included.
        assertEquals("http://127.0.0.1:1/app/x", UrlConfig.config("http://127.0.0.1:1/app/", "x"));
        assertEquals("https://cdn.example/", UrlConfig.config("cdn.example/"));
    }

    @Test
    public void everyBaseUrlStandsOnTheServerSetting() {
        String server = UrlConfig.SERVER;
        assertEquals(server + "/app/api/user/login", UrlConfig.baseUrl("api/user/login"));
        assertEquals(server + "/appapi/x", UrlConfig.baseApiUrl("x"));
        assertEquals(server + "/h5/page.html", UrlConfig.baseH5("page.html"));
        assertEquals(server + "/h5old/page.html", UrlConfig.baseH5Old("page.html"));
        assertEquals(server + "/community/c.html", UrlConfig.baseH5Community("c.html"));
        assertEquals(server + "/resource/a.png", UrlConfig.baseImg("a.png"));
        assertEquals(UrlConfig.ImgUrl, UrlConfig.headImgUrl);
        // UrlUtils constants must be built from the same SERVER value.
        assertTrue(UrlUtils.Login.startsWith(server + "/"));
    }
}
