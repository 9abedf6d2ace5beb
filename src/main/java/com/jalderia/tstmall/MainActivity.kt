/*
 * Hosts the Flutter UI and adds a new FlutstPlugin to each engine it configures, so the native
 * channel exists before Dart calls it.
 */
package com.jalderia.tstmall

import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity: FlutterActivity() {

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    //向engine注册插件
    flutterEngine.plugins.add(FlutstPlugin())
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }
}
