package com.jalronex.tinsecret;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Test support (not a test): a fresh account on the stand-in server, signed in the way the app
 * stores a session (prefs "tst"), and waiting for answers that OkHttp delivers to the main looper.
 */
public final class TestAccount {

    public final String phone;
    public final String password;
    public final JSONObject session;

    private TestAccount(String phone, String password, JSONObject session) {
        this.phone = phone;
        this.password = password;
        this.session = session;
    }

    /** Registers a new phone account on the server and stores its session in the app's prefs. */
    public static TestAccount signedIn() throws Exception {
        String phone = "138" + String.format("%08d", (long) (Math.random() * 100000000L));
        String password = "secret88";
        post(UrlUtils.GetCode_Phone, "phoneNumber", phone, "type", "1", "phoneRegion", "86");
        String code = lastCode(phone);
        JSONObject data = post(UrlUtils.Register_Phone, "zone", "86", "phoneNumber", phone,
                "validateCode", code, "password", password).getJSONObject("data");
        prefs().edit()
                .putString("uid", data.getString("uid"))
                .putString("userKey", data.getString("userKey"))
                .putString("nickName", data.optString("nickName"))
                .putString("accountToken", data.getString("accountToken"))
                .putString("accessJwt", data.getString("accessJwt"))
                .commit();
        return new TestAccount(phone, password, data);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tst", Context.MODE_PRIVATE);
    }

    /** The last verification code the stand-in server "sent" to that phone or address. */
    public static String lastCode(String to) throws Exception {
        return lastCode(to, null);
    }

    /** The last code sent to that phone or address for that purpose (GetCode "type"), waiting for it. */
    public static String lastCode(String to, String type) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONArray sent = get("/standin/outbox?to=" + URLEncoder.encode(to, "UTF-8")).getJSONArray("data");
            for (int j = sent.length() - 1; j >= 0; j--) {
                if (type == null || type.equals(sent.getJSONObject(j).getString("type"))) {
                    return sent.getJSONObject(j).getString("code");
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no code sent to " + to);
    }

    /** GET of a server path ("/standin/...") or of a whole URL. */
    public static JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : UrlConfig.SERVER + path).openConnection();
        return read(connection);
    }

    public static JSONObject post(String url, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static JSONObject read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Stores the file on the stand-in's file server under folder, as the app's uploads do; the stored path. */
    public static String upload(File file, String folder) throws Exception {
        try (Response stored = new OkHttpClient().newCall(CommonRequest.createPostFileRequest(UrlUtils.UploadAvatar,
                Collections.singletonMap("folder", folder), file.getPath(), RuntimeEnvironment.getApplication())).execute()) {
            return new JSONObject(stored.body().string()).getString("data");
        }
    }

    /** Runs the main looper until the condition holds (answers come from OkHttp's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }
}
