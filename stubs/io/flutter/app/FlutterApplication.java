// Stand-in for the Flutter embedding's io.flutter.app.FlutterApplication (not served by any
// registry here). The real one starts loading the Flutter engine's native library; nothing native
// runs here, so it is a plain Application for the Flutter shell to extend.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
