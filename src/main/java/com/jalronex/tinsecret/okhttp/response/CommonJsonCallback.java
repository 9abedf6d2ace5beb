package com.jalronex.tinsecret.okhttp.response;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads an answer of the app's API ({"status": bool, "msg": ..., "data": ...}) and hands it to
 * the listener on the main thread: onSuccess with the body when status is true, onFailure with the
 * body when it is false or the HTTP code is not 2xx, onFailure with the exception when the
 * request did not get through.
 */
public class CommonJsonCallback implements Callback {

    protected static final String RESULT_CODE = "status";

    protected final Handler mDeliveryHandler = new Handler(Looper.getMainLooper());
    protected final DisposeDataListener mListener;
    protected final Class<?> mClass;

    public CommonJsonCallback(DisposeDataHandle handle) {
        this.mListener = handle.mListener;
        this.mClass = handle.mClass;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final boolean httpOk = response.isSuccessful();
        final String result = response.body() == null ? "" : response.body().string();
        response.close();
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!httpOk) {
                    mListener.onFailure(result);
                    return;
                }
                handleResponse(result);
            }
        });
    }

    protected boolean isSuccess(JSONObject jsonObject) {
        return !jsonObject.has(RESULT_CODE) || jsonObject.optBoolean(RESULT_CODE, false);
    }

    protected void handleResponse(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
        } catch (Exception e) {
            mListener.onFailure(result);
            return;
        }
        if (!isSuccess(jsonObject)) {
            mListener.onFailure(result);
            return;
        }
        if (mClass == null) {
            mListener.onSuccess(result);
            return;
        }
        Object object;
        try {
            object = new Gson().fromJson(result, mClass);
        } catch (Exception e) {
            mListener.onFailure(result);
            return;
        }
        mListener.onSuccess(object);
    }
}
