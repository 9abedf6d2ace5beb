// Stand-in for the Flutter embedding's io.flutter.embedding.engine.dart.DartExecutor (not served by
// any registry here). The real one runs Dart code and is the engine's BinaryMessenger. No Dart VM
// runs here: this messenger keeps the platform handlers per channel name and lets the Dart side be
// played from Java: handleMessageFromDart() delivers a call to the handler registered on its
// channel, and the platform's own calls go to the DartListener registered with setDartListener().
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    /** What listens on the Dart side for the calls the platform sends. */
    public interface DartListener {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener dartListener;

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        DartListener listener = dartListener;
        if (listener == null) {
            // Nothing listens on the Dart side: the call is dropped, as an unanswered message is.
            Log.w(TAG, "No Dart listener for " + call.method + " on channel " + channel);
            if (callback != null) {
                callback.notImplemented();
            }
            return;
        }
        listener.onMethodCall(channel, call, callback != null ? callback : new DroppedReply());
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    /** Sets what plays the Dart side for the calls the platform sends (null removes it). */
    public void setDartListener(DartListener listener) {
        this.dartListener = listener;
    }

    /**
     * Delivers a call the Dart side makes on the named channel to the platform handler registered
     * there. With no handler the reply is notImplemented; a handler that throws replies an error.
     */
    public void handleMessageFromDart(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler;
        synchronized (handlers) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to handle method call " + call.method + " on " + channel, e);
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            reply.error("error", e.getMessage(), trace.toString());
        }
    }

    private static class DroppedReply implements MethodChannel.Result {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    }
}
