/*
 * Points the static UrlUtils.Statistic at a local HttpServer on a free port. The server parses
 * each request body as JSON and adds it to a list. The tests then call TrajectoryUtil.record with
 * event types and check the posted fields. The original URL is saved before each test and restored
 * after it, so other tests see the usual address. The helper record waits for the list to grow and
 * returns the first new entry, tying each check to the post it caused.
 */
package com.jalronex.tinsecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/** Usage statistics: what TrajectoryUtil.record posts for each event type, and the session timer. */
@RunWith(RobolectricTestRunner.class)
public class TrajectoryUtilTest {

    /**
     * Copy-on-write because the server's handler threads add entries while the test thread reads
     * them.
     */
    private final List<JSONObject> posted = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String statistic;
    private StoreHelper store;

    @Before
    public void collectPostedStatistics() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // The "\\A" delimiter reads the whole body as one token. An empty body makes
                // next() throw, which surfaces as the RuntimeException below.
                posted.add(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Every request gets the same success answer, whatever it posted.
            byte[] body = "{\"status\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        statistic = UrlUtils.Statistic;
        UrlUtils.Statistic = "http://127.0.0.1:" + server.getAddress().getPort() + "/statistic";
        store = new StoreHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        UrlUtils.Statistic = statistic;
        server.stop(0);
    }

    private JSONObject record(int type) {
        // The size is taken before the call, so posted.get(before) is the entry this call produced
        // even when earlier ones are still in the list.
        int before = posted.size();
        TrajectoryUtil.record(RuntimeEnvironment.getApplication(), store, type);
        TestAccount.waitUntil(() -> posted.size() > before);
        return posted.get(before);
    }

    @Test
    public void eachEventTypeIsSentWithItsOperateTypeAndTheUser() throws Exception {
        store.setString("uid", "10001");
        store.setString("deviceId", "dev-1");
        store.setString("versionName", "2.3.0");
        JSONObject open = record(5);
        assertEquals("0002.0000.0000.0000.0000", open.getString("operateType"));
        assertEquals("10001", open.getString("userId"));
        assertEquals("dev-1", open.getString("appId"));
        assertEquals("2.3.0", open.getString("appVersion"));
        assertEquals("Android", open.getString("appPlatform"));
        assertEquals("0003.0000.0000.0000.0000", record(6).getString("operateType"));
        assertEquals("0005.0000.0000.0000.0000", record(7).getString("operateType"));
        assertEquals("0004.0000.0000.0000.0000", record(8).getString("operateType"));
        assertEquals("0010.0000.0000.0001.0001", record(9).getString("operateType"));
        // Type 4 is still posted, so the wait ends, but its body carries no operateType.
        assertFalse(record(4).has("operateType"));

        // With uid and deviceId gone from the store, record sends "unknown" for both userId and
        // appId.
        store.remove("uid");
        store.remove("deviceId");
        JSONObject anonymous = record(5);
        assertEquals("unknown", anonymous.getString("userId"));
        assertEquals("unknown", anonymous.getString("appId"));
    }

    @Test
    public void startThenLeaveReportsTheTimeSpentOnce() throws Exception {
        // Type 1 stores the start time, in milliseconds, under durationTime.
        assertEquals("0000.0000.0000.0000.0000", record(1).getString("operateType"));
        long started = Long.parseLong(store.getString("durationTime"));
        // Moves the start back by 65500 ms. Leaving then reports 65, because the elapsed time of
        // just over 65.5 s is cut down to whole seconds.
        store.setString("durationTime", String.valueOf(started - 65500));

        JSONObject leave = record(2);
        assertEquals("0000.0000.0000.0000.0003", leave.getString("operateType"));
        assertEquals("65", leave.getString("timeInterval"));
        // A second leave with no new start in between sends no timeInterval, so the time spent is
        // reported only once.
        assertFalse(record(2).has("timeInterval"));

        assertEquals("0000.0000.0000.0000.0001", record(3).getString("operateType"));
        // Type 3 also starts a new timer, because the next leave carries timeInterval again.
        assertTrue(record(2).has("timeInterval"));
    }
}
