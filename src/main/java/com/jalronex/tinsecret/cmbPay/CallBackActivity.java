/*
 * Starts a CmblifeSDK payment and passes its outcome to a CallBackResultListener. A caller first
 * builds an instance with its Activity, an order number and a listener, which go into static
 * fields, and then calls toPay. When the SDK reopens this class as an Activity through the
 * no-argument constructor, onCreate hands the intent back to the SDK. onCmblifeCallBack then reads
 * the same static fields to show a toast and report "success" or "fail".
 */
package com.jalronex.tinsecret.cmbPay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalronex.tinsecret.activity.MainActivity;

import java.util.Map;

public class CallBackActivity extends Activity implements ICmblifeListener {

    /**
     * Static, so the instance the caller creates and the instance the system launches share the
     * activity, the order number and the listener.
     */
    private static Activity activity;
    private static String payOrderNo;
    private static CallBackResultListener callBackResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This instance is given to the SDK as the ICmblifeListener; any exception is only
        // printed.
        try {
            // 处理SDK跳转回来的结果
            CmblifeSDK.handleCallBack(this, getIntent());
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public CallBackActivity(
            Activity activity,
            String payOrderNo,
            CallBackResultListener callBackResultListener) {
        CallBackActivity.activity = activity;
        CallBackActivity.payOrderNo = payOrderNo;
        CallBackActivity.callBackResultListener = callBackResultListener;
    }

    public CallBackActivity(Activity activity) {
        CallBackActivity.activity = activity;
    }

    public CallBackActivity() {

    }

    /**
     * The static activity must already be set by a constructor; the SDK is told to return to this
     * class with request code "pay".
     */
    public void toPay(String strPayINf) {
        Log.i("cmbPay", "招行支付报文------>" + strPayINf);
        // 调起招行支付SDK
        CmblifeSDK.startCmblife(activity, strPayINf, this.getClass(), "pay");

    }

    @Override
    public void onCmblifeCallBack(String requestCode,
                                  Map<String, String> resultMap) {
        Log.i("cmbPay", "执行回调requestCode------------->" + requestCode);

        finish();

        String result = "fail";
        // 注意：此处的requestCode是调起sdk api接口时的入参，为确保回调的是本实例发起的请求
        // 建议此处做requestCode的判断
        // 支付结果回调
        if ("pay".equals(requestCode)) {

            String respCode = resultMap.get("respCode");
            if ("1000".equals(respCode)) {
                Toast.makeText(activity ,"支付成功！",Toast.LENGTH_LONG).show();
                result = "success";
            } else if ("2000".equals(respCode)) {
                Toast.makeText(activity ,"支付取消！",Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity ,"支付失败！",Toast.LENGTH_LONG).show();
            }


        }

        // 回调
        if (callBackResultListener != null && activity != null && !(activity instanceof MainActivity)) {
            callBackResultListener.payResult(payOrderNo, result);
            callBackResultListener = null;
            payOrderNo = "";
        }
        Log.i("cmbPay", "回调结果--->requesCode: " + requestCode + "----resultMap:  "
                + resultMap.toString());
    }

}
