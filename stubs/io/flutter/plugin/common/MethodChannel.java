// Stand-in for the Flutter embedding's io.flutter.plugin.common.MethodChannel (not served by any
// registry here): a named channel on a BinaryMessenger, carrying method calls both ways.
package io.flutter.plugin.common;

public class MethodChannel {

    /** Handles the method calls the Dart side sends on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one method call; exactly one of its methods is called, at most once. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Calls the method on the Dart side of this channel; the reply, if any, is dropped. */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments), null);
    }

    /** Sets the handler for calls that arrive from the Dart side on this channel (null removes it). */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }
}
