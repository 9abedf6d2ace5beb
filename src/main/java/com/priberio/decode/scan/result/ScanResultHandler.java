/*
 * Receives decoder results on the main looper and routes each one to an OnScanListener as a QR
 * success, a barcode success or an error. Before routing, it also counts results over roughly
 * one-second windows and stamps that count into the result's product info as a frame rate. The
 * counting runs even after clearListener, and routing then stops.
 */
package com.priberio.decode.scan.result;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.log.LibLog;

/**
 * 识别结果处理,在主线程中执行
 */
public class ScanResultHandler extends Handler {

    private final static String TAG = "a";
    private OnScanListener listener;

    /**
     * Start of the current counting window and the number of results seen in it. Both are touched
     * only on the main thread, through handleMessage.
     */
    long lastScanTime = System.currentTimeMillis();

    int scanCount = 0;

    public ScanResultHandler(OnScanListener onScanListener) {
        // Binding to the main looper makes every listener callback run on the UI thread, so
        // listeners may update views directly.
        super(Looper.getMainLooper());
        listener = onScanListener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public void handleMessage(Message msg) {
        ScanResult scanResult = (ScanResult) msg.obj;
        // 每秒统计一次收到的结果数
        if ((System.currentTimeMillis() - lastScanTime) / 1000 >= 1) {
            lastScanTime = System.currentTimeMillis();
            if (scanResult != null && scanResult.codeInfo != null) {
                Product codeInfo = scanResult.codeInfo;
                // Only a result that carries a Product gets the rate, and only the message that
                // closes the window.
                codeInfo.frameRate = scanCount;
            }
            scanCount = 0;
        } else {
            scanCount++;
        }
        if (listener == null) {
            return;
        }
        String sdkCode = scanResult.result;
        int lScanType = scanResult.scanType;
        int lState = scanResult.state;
        // A null result string is reported as an error whatever the type or state is.
        if (sdkCode == null) {
            listener.onError(scanResult);
            LibLog.log("ResultHandler", "onError result = null state:" + lState);
            return;
        }
        // Success codes differ by type: scan type 2 succeeds on state 1, and every other type
        // succeeds on state 0.
        if (lScanType == 2) {
            if (1 == lState) {
                listener.onScanQr(scanResult);
            } else {
                listener.onError(scanResult);
                LibLog.log("ResultHandler", "onError");
            }
        } else //条码
        {
            if (lState == 0) {
                listener.onScanPriberio(scanResult);
                LibLog.log("ResultHandler", "onScanPriberio");
            } else {
                listener.onError(scanResult);
                LibLog.log("ResultHandler", "onError 1 state:" + lState);
            }
        }
    }

}
