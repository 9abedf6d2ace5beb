package com.jalronex.tinsecret.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.nkzawa.engineio.client.transports.WebSocket;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.InitChatUtil;
import com.jalronex.tinsecret.chat.sdk.client.SocketClientManager;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.observable.IMConnectedStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMMsgStatusObservable;
import com.jalronex.tinsecret.chat.sdk.observable.IMUnreadCountObservable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the chat tests share: the app as the main screen starts the chat (InitChatUtil), accounts
 * registered on the stand-in backend, the login the login screen dispatches, other users on plain
 * socket.io clients, and a wait that runs the main looper.
 */
public abstract class ChatTestBase {

    private static final AtomicInteger PHONE = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));
    private static final OkHttpClient HTTP = new OkHttpClient();

    protected Application app;
    protected Socket peer;
    private final List<Observer> observers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InitChatUtil.getInstance().initMain(app, app);
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.disconnect();
        }
        for (Observer observer : observers) {
            IMConnectedStatusObservable.getInstance().deleteObserver(observer);
            IMMsgStatusObservable.getInstance().deleteObserver(observer);
            IMUnreadCountObservable.getInstance().deleteObserver(observer);
        }
        EventProcessor.getInstance().handleEvent("Logout", new JSONObject());
        // The next test starts like a new process: no socket yet.
        forgetSocket();
    }

    protected static void forgetSocket() {
        try {
            java.lang.reflect.Field instance = SocketClientManager.class.getDeclaredField("ourInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an account on the stand-in backend; returns {userId}. */
    protected static long[] register(String nickName) throws Exception {
        return new long[]{Long.parseLong(registerAccount(nickName).getString("uid"))};
    }

    /** The same; returns its login data (uid, accountToken, discount ...). */
    protected static JSONObject registerAccount(String nickName) throws Exception {
        String phone = "139" + String.format("%08d", PHONE.incrementAndGet() % 100000000);
        post(UrlUtils.GetCode_Phone, new FormBody.Builder().add("phoneNumber", phone).add("type", "1").build());
        JSONArray outbox = get(UrlConfig.SERVER + "/standin/outbox?to=" + phone).getJSONArray("data");
        String code = outbox.getJSONObject(outbox.length() - 1).getString("code");
        JSONObject registered = post(UrlUtils.Register_Phone, new FormBody.Builder().add("phoneNumber", phone)
                .add("password", "secret1").add("validateCode", code).build());
        assertTrue(registered.toString(), registered.getBoolean("status"));
        return registered.getJSONObject("data");
    }

    protected static JSONObject post(String url, FormBody body) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private static JSONObject get(String url) throws Exception {
        return new JSONObject(new String(fetch(url), "UTF-8"));
    }

    /** The body of a GET of the URL; fails on an answer other than 200. */
    protected static byte[] fetch(String url) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, response.code());
            return response.body().bytes();
        }
    }

    /** What the login screen dispatches for a distributor account. */
    protected void login(long userId, String userName) throws Exception {
        EventProcessor.getInstance().handleEvent("Login", new JSONObject().put("userId", String.valueOf(userId))
                .put("userName", userName).put("accountToken", "t").put("distributorAccount", "1"));
    }

    /** Login, then the chat switch; waits until the socket's login is acknowledged. */
    protected void loginAndOpenChat(long userId, String userName) throws Exception {
        final List<Boolean> connected = observe(IMConnectedStatusObservable.getInstance());
        login(userId, userName);
        EventProcessor.getInstance().handleEvent("ChatOpen", new JSONObject().put("chatOpen", "1"));
        waitFor(() -> connected.contains(Boolean.TRUE));
        // The login connects on its own after a second, and the chat switch again once it has the
        // chat address: wait until both have run and the last socket is logged in.
        Thread.sleep(1200);
        waitFor(() -> connected.get(connected.size() - 1));
    }

    /** The other user, on a plain socket.io client at the address the backend names. */
    protected Socket peerSocket(long userId) throws Exception {
        return peerSocket(userId, "");
    }

    /** The newMsg bodies the socket receives from now on. */
    protected static List<Object> newMessages(Socket socket) {
        final List<Object> got = new CopyOnWriteArrayList<>();
        socket.on("newMsg", args -> got.add(args[0]));
        return got;
    }

    /** Lays the list out on a phone-sized screen, so that its rows are bound. */
    protected static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    /** The view with that id in the first list row that has it, or null. */
    protected static View row(RecyclerView list, int id) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The same in a lesson room's namespace ("/roomId"). */
    protected Socket peerSocket(long userId, String namespace) throws Exception {
        Response response = ImApi.fetchImSocketIp(userId).execute();
        String address = new JSONObject(response.body().string()).getString("data");
        IO.Options options = new IO.Options();
        options.forceNew = true;
        // Straight to websocket: under load the stand-in's netty-socketio can hold a packet back
        // until the next ping while a client switches from polling to websocket (see ImServer's
        // ping interval); the test's other user need not go through that switch.
        options.transports = new String[]{WebSocket.NAME};
        final Socket socket = IO.socket("http://" + address + namespace, options);
        final List<Object> acked = new CopyOnWriteArrayList<>();
        socket.on(Socket.EVENT_CONNECT, args -> {
            try {
                socket.emit("loginReq", new JSONObject().put("userId", userId).put("pwd", "12312"),
                        (Ack) ackArgs -> acked.add(Boolean.TRUE));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        socket.connect();
        waitFor(() -> !acked.isEmpty());
        return socket;
    }

    protected static IMessage outgoing(long to, String text) {
        IMessage message = new IMessage();
        message.setcType(ChatType.P2P.getType());
        message.setTo(to);
        message.setmType(1);
        message.setContent(text);
        message.setMe(1);
        message.setAts(new HashSet<Long>());
        return message;
    }

    @SuppressWarnings("unchecked")
    protected <T> List<T> observe(java.util.Observable observable) {
        final List<T> seen = new CopyOnWriteArrayList<>();
        Observer observer = (o, arg) -> seen.add((T) arg);
        observable.addObserver(observer);
        observers.add(observer);
        return seen;
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 20000);
    }

    protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            Thread.sleep(50);
        }
    }
}
