// Payment stand-in for the China Merchants Bank "CMB Life" SDK class
// com.jalronex.tinsecret.cmbPay.CmblifeSDK (missing from the project; the bank's SDK is not served
// by any registry here). The real class opens the bank app with the pay message, and the bank app
// returns its answer to the callback activity. No bank app and no payment are reached here: the
// answer is always "cancelled" (respCode 2000), so the order stays unpaid. It is handed to the
// callback activity the way the bank app hands it, and handleCallBack() reads it back from the
// intent for the listener.
package com.jalronex.tinsecret.cmbPay;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CmblifeSDK {
    private static final String EXTRA_REQUEST_CODE = "cmblife_request_code";
    private static final String EXTRA_RESP_CODE = "cmblife_resp_code";
    private static final String RESP_CANCELLED = "2000";

    /** Asks for the payment; the answer (cancelled) goes to callbackActivity. */
    public static void startCmblife(Activity activity, String payInfo, Class<?> callbackActivity,
                                    String requestCode) {
        Intent intent = new Intent(activity, callbackActivity);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_RESP_CODE, RESP_CANCELLED);
        activity.startActivity(intent);
    }

    /**
     * Hands the answer an intent carries to the listener as (requestCode, {respCode}); an intent
     * without an answer is left alone.
     */
    public static void handleCallBack(ICmblifeListener listener, Intent intent) {
        if (listener == null || intent == null || !intent.hasExtra(EXTRA_RESP_CODE)) {
            return;
        }
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("respCode", intent.getStringExtra(EXTRA_RESP_CODE));
        listener.onCmblifeCallBack(intent.getStringExtra(EXTRA_REQUEST_CODE), resultMap);
    }
}
