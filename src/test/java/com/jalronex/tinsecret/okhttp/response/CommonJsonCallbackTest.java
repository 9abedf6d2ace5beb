/*
 * Feeds hand-built OkHttp responses straight into CommonJsonCallback and records what its listener
 * receives. The `answer` helpers reset both fields, call onResponse, and idle the main looper so
 * the posted listener call lands before the checks. A status of true, or no status at all, gives
 * success. A status of false, a non-2xx code or a body that is not JSON gives failure. In each
 * case the raw body is handed on. A network failure hands on the IOException itself, and a class
 * given to DisposeDataHandle turns the body into an instance of it.
 */
package com.jalronex.tinsecret.okhttp.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalronex.tinsecret.gsonResponse.BindModelResponse;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** How an API answer ({status, msg, data}) reaches onSuccess or onFailure on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class CommonJsonCallbackTest {

    /**
     * The last objects the listener got; null means that side was not called for the current
     * answer.
     */
    private Object success;
    private Object failure;

    private final DisposeDataListener listener = new DisposeDataListener() {
        @Override
        public void onSuccess(Object responseObj) {
            success = responseObj;
        }

        @Override
        public void onFailure(Object reasonObj) {
            failure = reasonObj;
        }
    };

    private void answer(CommonJsonCallback callback, int code, String body) throws IOException {
        Request request = new Request.Builder().url("http://127.0.0.1/api").build();
        Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        // The callback is called directly with a null Call in place of OkHttp's own dispatch.
        callback.onResponse(null, response);
        // Results reach the listener through the main thread, so idling is needed before the
        // fields are set.
        ShadowLooper.idleMainLooper();
    }

    private void answer(int code, String body) throws IOException {
        // Both fields are cleared so each answer is judged on its own.
        success = null;
        failure = null;
        answer(new CommonJsonCallback(new DisposeDataHandle(listener)), code, body);
    }

    @Test
    public void statusDecidesSuccessOrFailureAndTheBodyIsHandedOn() throws IOException {
        String ok = "{\"status\":true,\"msg\":\"\",\"data\":{\"uid\":\"7\"}}";
        answer(200, ok);
        assertEquals(ok, success);
        assertNull(failure);

        String refused = "{\"status\":false,\"msg\":\"账号或密码错误\",\"data\":null}";
        answer(200, refused);
        assertEquals(refused, failure);
        assertNull(success);

        // A body with no status field still counts as success.
        String noStatus = "{\"res\":{\"count\":3}}";
        answer(200, noStatus);
        assertEquals(noStatus, success);
    }

    @Test
    public void httpErrorsBodiesThatAreNotJsonAndLostConnectionsFail() throws IOException {
        // A 500 code fails even though the body says status true.
        answer(500, "{\"status\":true}");
        assertEquals("{\"status\":true}", failure);
        assertNull(success);

        answer(200, "<html>gateway</html>");
        assertEquals("<html>gateway</html>", failure);
        assertNull(success);

        // Reset by hand because this path does not go through `answer`.
        success = null;
        failure = null;
        IOException lost = new IOException("connection refused");
        new CommonJsonCallback(new DisposeDataHandle(listener)).onFailure(null, lost);
        ShadowLooper.idleMainLooper();
        assertSame(lost, failure);
    }

    @Test
    public void aGivenClassTurnsTheBodyIntoThatObject() throws IOException {
        success = null;
        answer(new CommonJsonCallback(new DisposeDataHandle(listener, BindModelResponse.class)), 200,
                "{\"status\":true,\"msg\":\"hi\",\"data\":null}");
        assertTrue(success instanceof BindModelResponse);
        // The body's msg field must come through getMsg on the built object.
        assertEquals("hi", ((BindModelResponse) success).getMsg());
    }
}
