/*
 * Sends one GET for the unread-notice flag, with the caller's JWT as the accessJwt parameter. The
 * answer becomes 1 or 0 on IMUnreadCountObservable, which drives the notice dot. A body that
 * cannot be read sets 0, while a failed request leaves the dot unchanged.
 */
package com.jalronex.tinsecret.base;

import android.content.Context;

import com.jalronex.tinsecret.chat.sdk.observable.IMUnreadCountObservable;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import org.json.JSONObject;

/**
 * Calls the H5 pages share with the native screens.
 */
public class WebViewComHandler {

    /**
     * Asks whether there are unread notices and sets the notice dot (1 unread, 0 none).
     */
    public static void getNoticeUnread(Context context, String accessJwt) {
        RequestParams params = new RequestParams();
        params.put("accessJwt", accessJwt);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.NoticeUnread, params, context), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("unread=", "success--->" + responseObj.toString());
                boolean showPoint;
                try {
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    // Only a "data" key holding true gives 1. For example, {"data":true} gives 1,
                    // while {"data":false} or a body without "data" gives 0.
                    showPoint = jsonObject.has("data") && jsonObject.getBoolean("data");
                } catch (Exception e) {
                    // A body that is not JSON, or a "data" value that is not a boolean, clears the
                    // dot rather than leaving it as it was.
                    showPoint = false;
                }
                // Errors from the observable are caught and printed, so they stop here instead of
                // escaping into the HTTP callback.
                try {
                    IMUnreadCountObservable.getInstance().notifyDataChange(showPoint ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                // No notify on failure, so the dot keeps whatever value it last had.
                LogUtils.i("unread=", "fail---->" + responseObj.toString());
            }
        })));
    }
}
