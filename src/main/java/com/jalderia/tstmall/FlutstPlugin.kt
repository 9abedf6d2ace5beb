/*
 * Serves a Flutter method channel that answers Dart calls with the device ID, the SDK level and
 * model, and the notification status, and opens the notification settings or an app market page.
 * onAttachedToEngine builds the channel and keeps the application context. onMethodCall then
 * dispatches on the method name, handing work to DeviceIdUtil and FlutstSystemHandler. Every
 * incoming call also publishes the channel in a shared static field, so MyApp can push foreground
 * changes back to Dart.
 */
package com.jalderia.tstmall

import android.content.Context
import android.os.Build
import com.jalderia.tstmall.handlers.FlutstSystemHandler
import com.jalderia.tstmall.utils.DeviceIdUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutstPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {

  /** MethodChannel 用于Flutter和原生交互*/
  private var flutstChannel: MethodChannel? = null

  /** Context 上下文 */
  private var context: Context? = null

  companion object {
      /**
       * 正在通信的ChannelFlutter端和Android端并轨为一条通信channel此属性是为Application监听前后台时预留
       */
      var callingChannel: MethodChannel? = null
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    initChannel(flutterPluginBinding)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    flutstChannel?.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // The static field stays null until Dart makes its first call, so earlier foreground events
    // are dropped by the safe calls in MyApp.
    callingChannel = flutstChannel
    when (call.method) {
        "getAndroidId" -> {
            // This answers only when a context is set, and initChannel sets it on attach.
            context?.let { result.success(DeviceIdUtil.getDeviceId(it)) }
        }

        "getAndroidInfo" -> {
            val version = Build.VERSION.SDK_INT
            val model = Build.MODEL
            // Values are sent as strings, so Dart receives a map such as SDK_INT "33" together
            // with MODEL.
            val androidMap: MutableMap<String, String> = HashMap()
            androidMap["SDK_INT"] = version.toString()
            androidMap["MODEL"] = model
            result.success(androidMap)
        }

        "notificationEnabled" -> {
            FlutstSystemHandler.notificationEnabled(result, context)
        }

        "notificationOpen" -> {
            FlutstSystemHandler.notificationOpen(context)
            result.success(null)
        }

        "toAppmarket" -> {
            // This may be null when Dart omits it, and a null or blank name makes the handler use
            // the market overload without a name.
            val apkName = call.argument<String>("apkName")
            FlutstSystemHandler.toAppmarket(context, apkName)
            result.success(null)
        }

        else -> {
            result.notImplemented()
        }
    }
  }

  /**
   * 初始化Channel
   * @param flutterPluginBinding 默认的plugin绑定器
   */
  private fun initChannel(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The Dart side must open a channel with exactly this name for calls to reach onMethodCall.
    this.flutstChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.jalronex.tinsecret/flutst")
    this.flutstChannel?.setMethodCallHandler(this)
    // The application context outlives any single activity, which suits a plugin kept for the
    // engine's lifetime.
    this.context = flutterPluginBinding.applicationContext
  }

}
