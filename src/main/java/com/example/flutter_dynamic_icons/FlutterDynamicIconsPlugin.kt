/*
 * Serves a Flutter method channel that answers three calls from Dart: the Android version, a
 * setter that only reports success, and a getter that returns the class name of a launcher
 * activity in the app's own package. onAttachedToEngine must run first, because it creates the
 * channel, registers this handler and stores the application context that the lookup reads. The
 * lookup confirms the package exists, then asks PackageManager for MAIN/LAUNCHER activities in it
 * and returns the first one's name.
 */
package com.example.flutter_dynamic_icons

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.NonNull

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterDynamicIconsPlugin: FlutterPlugin, MethodCallHandler {
    /**
     * Assigned in onAttachedToEngine; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel : MethodChannel

    /**
     * Stays null until the engine attaches, and while it is null the lookup returns null.
     */
    private var context: Context? = null

    private fun doStartApplicationWithPackageName(packageName: String): String? {
        if (context == null) {
            return null
        }

        // go and search for the packageName
        var packageinfo: PackageInfo? = try {
            // API 33 added the PackageInfoFlags overload and deprecated the int-flags one, so the
            // branch picks by SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.packageManager?.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0)
            );
            }else{
                context?.packageManager?.getPackageInfo(packageName, 0);
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown package is logged and treated as not found rather than failing the call.
            e.printStackTrace()
            null
        }

        if (packageinfo == null) {
            return null;
        }

        // create a Intent for default Category
        val intent = Intent(Intent.ACTION_MAIN, null)
        // Along with setPackage, this limits the query to entry points of that one package shown
        // in the launcher.
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        // Set the package so we can get the
        // ActivityInfo
        intent.setPackage(packageinfo.packageName)

        // Query the PackageManager for the activity

        val resolveInfoList = context?.packageManager?.queryIntentActivities(
                intent, 0) ?: return null

        val actIter = resolveInfoList.iterator()
        // Only the first match from the query is used, so with several launcher activities the
        // order PackageManager returns decides the answer.
        val resolveInfo = actIter.next()

        return resolveInfo.activityInfo.name
    }

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {


        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.jalronex.tinsecret/flutter_dynamic_icons")


        channel.setMethodCallHandler(this)

        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }
            "setAlternateIconName" -> {
                // Replies true without changing anything in this handler.
                result.success(true)
            }
            "getAlternateIconName" -> {
                // Sends back a fully qualified activity class name, or null when the context or
                // package lookup fails.
                result.success(doStartApplicationWithPackageName(context?.packageName ?: ""))
            }
            else -> {
                // Any other method name tells Dart it is not implemented.
                result.notImplemented()
            }
        }


    }
}
