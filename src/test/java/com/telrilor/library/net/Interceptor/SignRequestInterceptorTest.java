/*
 * Sends real OkHttp calls through SignRequestInterceptor. A second interceptor then records the
 * signed request and answers it locally, so no server is contacted. Each test rebuilds the
 * expected string to sign, HMACs it with the environment secret using hmac(), and compares the
 * result with the X-Co-Sign header the interceptor added.
 */
package com.telrilor.library.net.Interceptor;

import static org.junit.Assert.assertEquals;

import com.telrilor.library.config.EvnConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OpenApi requests carry an HmacSHA1 signature over method, path, sorted query, client key,
 * timestamp and (for JSON) the upper-case body MD5.
 */
@RunWith(RobolectricTestRunner.class)
public class SignRequestInterceptorTest {

    /**
     * Every request that reaches the capturing interceptor is appended here; send() returns the
     * newest one.
     */
    private final List<Request> sent = new ArrayList<>();

    private Request send(Request request) throws Exception {
        // Application interceptors run in the order they are added, so the capturing one sees the
        // request only after it has been signed.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SignRequestInterceptor())
                // the request as it would leave for the server
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    // A canned 200 response with a "{}" body lets the call complete without any
                    // network.
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "{}")).build();
                })
                .build();
        // Closing the response releases its body.
        client.newCall(request).execute().close();
        return sent.get(sent.size() - 1);
    }

    /**
     * HmacSHA1 keyed with the UTF-8 bytes of RedPacketScret, returned as standard Base64 of the
     * raw MAC, so it can be compared with the header text.
     */
    private static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(EvnConstants.CurrentEvn.RedPacketScret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void getIsSignedOverSortedNonEmptyQueryParameters() throws Exception {
        Request signed = send(new Request.Builder()
                .url("http://127.0.0.1:8189/lyf-user/auth/app1/code?b=2&empty=&A=1").build());

        // The interceptor sets the timestamp when the request is sent, so the test reads it back
        // instead of predicting it.
        String timestamp = signed.header("X-Co-TimeStamp");
        String client = EvnConstants.CurrentEvn.RedPacketKey;
        assertEquals(client, signed.header("X-Co-Client"));
        // Lines are joined with \n and the header names are lower-cased. The query is sorted by
        // code point, so A=1 (A is 65) comes before b=2 (b is 98), and empty= is dropped because
        // its value is empty.
        String expected = "GET\n/lyf-user/auth/app1/code\nA=1&b=2\nx-co-client:" + client + "\nx-co-timestamp:" + timestamp;
        assertEquals(hmac(expected), signed.header("X-Co-Sign"));
    }

    @Test
    public void jsonBodyAddsItsUpperCaseMd5ButAFormBodyDoesNot() throws Exception {
        String json = "{\"appid\":\"app1\"}";
        Request signed = send(new Request.Builder().url("http://127.0.0.1:8189/lyf-user/auth/app1/allow")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build());
        // BigInteger drops leading zero bytes, so %032x pads the digest back to 32 hex digits
        // before it is upper-cased.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(json.getBytes(StandardCharsets.UTF_8)))).toUpperCase();
        String client = EvnConstants.CurrentEvn.RedPacketKey;
        // This URL has no query, so the base has no query line at all, not even an empty one.
        String base = "POST\n/lyf-user/auth/app1/allow\nx-co-client:" + client + "\nx-co-timestamp:" + signed.header("X-Co-TimeStamp");
        // For a JSON body the MD5 is added as one more line after the timestamp.
        assertEquals(hmac(base + "\n" + md5), signed.header("X-Co-Sign"));

        Request form = send(new Request.Builder().url("http://127.0.0.1:8189/lyf-user/auth/app1/allow")
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "a=1")).build());
        String formBase = "POST\n/lyf-user/auth/app1/allow\nx-co-client:" + client + "\nx-co-timestamp:" + form.header("X-Co-TimeStamp");
        // A form-encoded body adds no MD5 line, so the signature covers only the base.
        assertEquals(hmac(formBase), form.header("X-Co-Sign"));
    }
}
