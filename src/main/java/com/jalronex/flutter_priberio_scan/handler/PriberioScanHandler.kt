/*
 * Routes plugin calls to the scanning SDK and scanner screen. initialize passes the context to the
 * SDK manager singleton, and open starts ScannerActivity with an optional "type" extra. Both do
 * nothing when the context is null.
 */
package com.jalronex.flutter_priberio_scan.handler

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.priberio.decode.authorization.SDKManager
import com.jalronex.flutter_priberio_scan.scan.ScannerActivity

object PriberioScanHandler {

    fun initialize(context: Context?) {
        context?.let {
            SDKManager.getInstance().initialize(it)
        }
    }

    fun open(context: Context?, type: String?) {
        context?.let {
            Handler(Looper.getMainLooper()).post {
                val intent = Intent(context, ScannerActivity::class.java)
                // NEW_TASK is required here because the plugin passes the application context,
                // which is not an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val bundle = Bundle()
                type?.let {
                    bundle.putString("type", it)
                }
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }
    }
}
