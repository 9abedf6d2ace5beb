// Stand-in for the ChinaUMS pay SDK's com.chinaums.pppay.unify.UnifyPayPlugin (not served by any
// registry here). The real plugin hands the order to the chosen wallet app, which takes the
// payment. This is a payment stand-in: no wallet and no payment is reached, so every request is
// answered, after it returns, as cancelled by the user ("1000"): the order stays unpaid.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnifyPayPlugin {
    private static final String CODE_CANCELLED = "1000";

    private static UnifyPayPlugin instance;

    private UnifyPayListener listener;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        final UnifyPayListener answerTo = listener;
        if (answerTo == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answerTo.onResult(CODE_CANCELLED, "支付取消");
            }
        });
    }
}
