/*
 * Sends a few backend requests and passes their results on. The request methods fill
 * RequestParams, build a GET or POST with CommonRequest against a UrlUtils address, and hand it to
 * CommonOkHttpClient wrapped as CommonJsonCallback around DisposeDataHandle around an anonymous
 * DisposeDataListener. In decodeTingCmd and acquireWater that listener forwards success or failure
 * to the caller's handler only when one is given, so passing null is allowed. checkIsO2o instead
 * writes its answer into the StoreHelper singleton and then posts a LoginEvent on the default
 * EventBus. acquireWater reads the uid from that same singleton, so StoreHelper.init must have run
 * before either of these is called.
 */
package com.jalronex.tinsecret.base;

import android.content.Context;
import android.text.TextUtils;

import com.telrilor.library.event.LoginEvent;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Caller-side result hook; the argument is whatever object DisposeDataListener delivered,
     * passed through unchanged.
     */
    public interface CallBackHandler{
        void onSuccess(Object responseObj);
        void onFailure(Object responseObj);
    }

    /**
     * Sends cmd as a GET parameter; unlike the other requests it is built without a Context.
     */
    public static void decodeTingCmd(String cmd, final CallBackHandler callBackHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("cmd", cmd);
        CommonOkHttpClient.sendRequest(
                CommonRequest.createGetRequestUnPublicParams(UrlUtils.decodeTingCmd, requestParams),
                new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        if (callBackHandler != null) callBackHandler.onSuccess(responseObj);
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        if (callBackHandler != null) callBackHandler.onFailure(responseObj);
                    }
                })));
    }

    public static void updateAnchorInfoByUid(Context context, String uid, String nickName,
                                             String pic, final CallBackHandler callBackHandler){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        if (!TextUtils.isEmpty(nickName)){
            map.put("nickName", nickName);
            map.put("name", nickName);
        }
        if (!TextUtils.isEmpty(pic)){
            map.put("pic", pic);
        }
    }

    /**
     * Does nothing, and never calls the handler, when no uid is stored, since getUid maps a
     * missing or "null" uid to an empty string.
     */
    public static void acquireWater(Context context, final com.telrilor.library.net.CallBackHandler callBackHandler) {
        String uid = StoreHelper.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            params.put("number", "100");
            params.put("type", "3");
            params.put("userId", uid);
            CommonOkHttpClient.sendRequest(
                    CommonRequest.createPostRequest(UrlUtils.acquireWater, params, context),
                    new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            // The log sits in its own try so that a failing toString, such as on a
                            // null response, still lets the handler be called below.
                            try {
                                LogUtils.i("aquireWater=", "success------>" + responseObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (callBackHandler != null) callBackHandler.onSuccess(responseObject);
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            // Same guard as on success, so the failure is still forwarded even if
                            // logging throws.
                            try {
                                LogUtils.i("aquireWater=", "success------>" + reasonObj.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (callBackHandler != null) callBackHandler.onFailure(reasonObj);
                        }

                    })));
        }
    }

    public static void checkIsO2o(Context context, String uid){
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        CommonOkHttpClient.sendRequest(
                CommonRequest.createGetRequest(UrlUtils.IsO2o, params, context),
                new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObject) {
                        LogUtils.i("IsO2o=", "success------>" + responseObject.toString());

                        // Any exception here, including a JSON parse error, is swallowed, leaving
                        // the stored flag as it was and posting no event.
                        try{
                            StoreHelper storeHelper = StoreHelper.getInstance();
                            JSONObject jsonObject = new JSONObject(responseObject.toString());
                            // The flag is stored as the string "1" only when data is true; a false
                            // or absent data field stores "0".
                            if (jsonObject.has("data")){
                                if (jsonObject.getBoolean("data")){
                                    storeHelper.setString("isO2o", "1");
                                }else{
                                    storeHelper.setString("isO2o", "0");
                                }
                            }else{
                                storeHelper.setString("isO2o", "0");
                            }

                            // Posted after the write so subscribers reading isO2o from StoreHelper
                            // see the new value.
                            EventBus.getDefault().post(new LoginEvent(true));

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // A failed request only logs, so isO2o keeps its previous value.
                        LogUtils.i("IsO2o=", "fail------>" + reasonObj.toString());
                    }

                })));
    }
}
