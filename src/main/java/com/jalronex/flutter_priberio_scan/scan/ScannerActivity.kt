/*
 * Sends each scan result to Dart over the plugin's shared channel. Type "1" goes to
 * scanAntiCounterfeitResult, and any other type goes to scanPageResult. Nothing is sent while
 * callingChannel is null.
 */
package com.jalronex.flutter_priberio_scan.scan

import com.jalronex.flutter_priberio_scan.FlutterPriberioScanPlugin

class ScannerActivity : TestScanningActivity() {

    override fun scanOpenWebView(result: String?, type:String) {
        val maps: Map<String?, Any?> = mapOf("result" to result)
        if(type=="1"){
            FlutterPriberioScanPlugin.callingChannel?.invokeMethod("scanAntiCounterfeitResult", maps)
        }else{
            FlutterPriberioScanPlugin.callingChannel?.invokeMethod("scanPageResult", maps)
        }
    }

}
