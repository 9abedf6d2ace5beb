package com.jalronex.flutter_priberio_scan

import android.content.Context
import com.jalronex.flutter_priberio_scan.handler.PriberioScanHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterPriberioScanPlugin */
class FlutterPriberioScanPlugin : FlutterPlugin,
    MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    private var context: Context? = null
    private var fluChannel: MethodChannel? = null

    companion object{
        var callingChannel: MethodChannel? = null

    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.jalronex.tinsecret/flutter_priberio_scan")
        channel.setMethodCallHandler(this)
        fluChannel = channel
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result)  {
        callingChannel = fluChannel
        when (call.method) {
            "initScanPage" -> {
                // 处理初始化 SDK 的逻辑

                PriberioScanHandler.initialize(context)
                result.success(null)
            }

            "scanPageOpen" -> {
                // 处理打开扫描页面的逻辑
                val type = call.argument<String>("type")
                PriberioScanHandler.open(context, type)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
