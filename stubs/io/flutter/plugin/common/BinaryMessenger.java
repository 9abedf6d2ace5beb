// Stand-in for the Flutter embedding's io.flutter.plugin.common.BinaryMessenger (not served by any
// registry here). The real messenger moves encoded bytes between Dart and the platform; with no
// Dart VM here, the stand-in passes MethodCall objects and their replies as they are.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /**
     * Sends a call from the platform to whatever listens on the named channel on the Dart side.
     * The callback (may be null) gets the Dart side's reply.
     */
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    /**
     * Registers the handler for calls the Dart side sends on the named channel, replacing any
     * earlier one; null removes it.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
