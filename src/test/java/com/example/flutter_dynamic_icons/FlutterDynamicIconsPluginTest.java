/*
 * Starts the Flutter shell's MainActivity under Robolectric with the Shell runner. It sends
 * getAlternateIconName on the dynamic-icons channel as if from Dart and checks that the answer is
 * MainActivity's class name. The answer is kept in a one-element array because the anonymous
 * Result can only write through an effectively final local.
 */
package com.example.flutter_dynamic_icons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalderia.tstmall.DartSideExample;
import com.jalderia.tstmall.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The Dart side asks the Flutter shell for its current app icon. */
@RunWith(DartSideExample.Shell.class)
public class FlutterDynamicIconsPluginTest {

    @Test
    public void currentIconIsTheLauncherScreen() {
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        // Stays "(no answer)" if the handler never replies, so the assertion failure shows that
        // case plainly.
        Object[] answer = {"(no answer)"};
        dart.handleMessageFromDart("com.jalronex.tinsecret/flutter_dynamic_icons", new MethodCall("getAlternateIconName", null),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer[0] = "error " + errorCode;
                    }

                    @Override
                    public void notImplemented() {
                        answer[0] = "not implemented";
                    }
                });
        // Runs the main looper's pending tasks, so a handler that replies from a posted task on
        // the main thread has answered before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), answer[0]);
    }
}
