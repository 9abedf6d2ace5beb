package com.jalderia.tstmall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Test support (not a test): the Flutter shell started as its launcher starts it (MainActivity),
 * with the Dart side played from Java as DartSideExample plays it: calls on a channel and their
 * answers, and the calls the platform sends to Dart. Tests run with DartSideExample.Shell.
 */
public final class DartSide {
    public static final String FLUTST = "com.jalronex.tinsecret/flutst";
    public static final String SCAN = "com.jalronex.tinsecret/flutter_priberio_scan";
    public static final String FLUDESK = "com.jalronex.tinsecret/fludesk";
    /** The answer of a call that the platform never answers. */
    public static final String NO_ANSWER = "(no answer)";
    public static final String NOT_IMPLEMENTED = "(not implemented)";

    public final ActivityController<MainActivity> host;
    private final DartExecutor dart;
    private final List<Map.Entry<String, MethodCall>> sent = new CopyOnWriteArrayList<>();

    public DartSide() {
        host = Robolectric.buildActivity(MainActivity.class).setup();
        dart = host.get().getFlutterEngine().getDartExecutor();
        dart.setDartListener((channel, call, reply) -> sent.add(new AbstractMap.SimpleEntry<>(channel, call)));
    }

    /** Calls the method on the channel as Dart does; returns the answer, NO_ANSWER or NOT_IMPLEMENTED. */
    public Object call(String channel, String method, Object arguments) {
        final Object[] answer = {NO_ANSWER};
        dart.handleMessageFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /** The calls the platform sent to Dart on the channel, in order. */
    public List<MethodCall> sent(String channel) {
        List<MethodCall> calls = new ArrayList<>();
        for (Map.Entry<String, MethodCall> entry : sent) {
            if (entry.getKey().equals(channel)) {
                calls.add(entry.getValue());
            }
        }
        return calls;
    }

    /** The next activity started (from any context) whose class is the given one, or null. */
    public static Intent started(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
