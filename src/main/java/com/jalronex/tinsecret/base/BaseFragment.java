/*
 * Base fragment that gives its subclasses toasts, a reusable progress dialog, typed reads of the
 * logged-in account from StoreHelper, and a JSON key-value store that H5 pages can use. The
 * account getters and the H5 methods all go through the static storeHelper, which each onCreate
 * replaces, so onCreate must have run before any of them is called. H5 data lives under an "h5"
 * key prefix, while the account keys (uid, accountToken, userKey, deviceId, accessJwt) can be read
 * by H5 but never written or deleted by it. clearDatabase logs out by posting to the server and
 * wiping the account keys, and requirePermissionsStorage runs a callback only once storage and
 * camera permissions are granted.
 */
package com.jalronex.tinsecret.base;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TrajectoryUtil;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsManager;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsResultAction;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * Static, so it is shared by every BaseFragment instance and replaced by each onCreate; until
     * the first onCreate it is null and every getter below would throw.
     */
    public static StoreHelper storeHelper;
    /**
     * One dialog per fragment instance, reused across show and hide calls until a different
     * context is passed in.
     */
    private MyProgressDialog progress;
    /**
     * Called by requirePermissionsStorage only when the permissions are granted, or directly below
     * Android M.
     */
    public interface PermissionsCallBack {
        void callBack();
    }
    /**
     * Same shape as PermissionsCallBack, with an extra hook for the denial case.
     */
    public interface StepPermissionsCallBack {
        void callBack();

        void onDenied();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built from the hosting activity, so the stored values come from the
        // activity's context.
        storeHelper = new StoreHelper(getActivity());
    }

    /**
     * Whether url is on the host of pageUrl, the page a web view shows; the bridge loads only those.
     */
    public static boolean isSameHost(String url, String pageUrl) {
        // A url with no parsable host gives null and so returns false; the host match ignores
        // case.
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    public String isEmptyStr(Object object) {
        // Normalises missing values: null, empty text and the literal text "null" (for example
        // JSONObject.NULL) all become "".
        if (object == null || "null".equals(object.toString()) || TextUtils.isEmpty(object.toString())) {
            return "";
        } else {
            return object.toString();
        }
    }

    public void toastUtil(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void toastUtilLong(Context context, String msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toastCenterUtil(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void toastOnFailure(Context context, Object object, String msg) {
        try {
            JSONObject json = new JSONObject(object.toString());
            // A response with no "msg" field, or an empty one, falls back to the caller's msg;
            // non-JSON input or a null object throws and is handled the same way below.
            if (!json.has("msg") || TextUtils.isEmpty(json.getString("msg"))) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showProgress(Context context) {
        try {
            if (progress == null) {
                progress = new MyProgressDialog(context);
            } else if (progress.getContext() != context) {
                LogUtils.e("dialog", "there is a leaked window here,orign context: " + progress.getContext() + " now: " + context);
                hideProgress(context);
                progress = new MyProgressDialog(context);
            }
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a dialog already exists for this same context it is shown again with the text it was
     * created with, and msg is ignored.
     */
    public void showProgress(Context context, String msg) {
        try {
            if (progress == null) {
                progress = new MyProgressDialog(context, msg);
            } else if (progress.getContext() != context) {
                LogUtils.e("dialog", "there is a leaked window here,orign context: " + progress.getContext() + " now: " + context);
                hideProgress(context);
                progress = new MyProgressDialog(context, msg);
            }
            progress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress(Context context) {
        try {
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUid() {
        return isEmptyStr(storeHelper.getString("uid"));
    }

    public String getNickName() {
        return isEmptyStr(storeHelper.getString("nickName"));
    }

    public String getAccessJwt() {
        return isEmptyStr(storeHelper.getString("accessJwt"));
    }

    public String getUserKey() {
        return isEmptyStr(storeHelper.getString("userKey"));
    }

    public String getAccoutnToken() {
        return isEmptyStr(storeHelper.getString("accountToken"));
    }

    public String getVersionName() {
        return isEmptyStr(storeHelper.getString("versionName"));
    }

    public String getVersionCode() {
        return isEmptyStr(storeHelper.getString("versionCode"));
    }

    public String getDeviceID() {
        return isEmptyStr(storeHelper.getString("deviceId"));
    }

    public String getIsabroad() {
        // Defaults to "0" when nothing is stored.
        if (TextUtils.isEmpty(storeHelper.getString("isabroad"))) {
            return "0";
        } else {
            return storeHelper.getString("isabroad");
        }
    }

    public String getImgHead() {
        String url = storeHelper.getString("resource");
        // Falls back to the app's default head image URL when no resource is stored.
        if (TextUtils.isEmpty(url)) {
            return UrlUtils.headImgUrl;
        } else {
            return url;
        }
    }

    public String getAvatar() {
        String url = storeHelper.getString("avatar");
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            return url;
        }
    }

    public String getIsVip() {
        return isEmptyStr(storeHelper.getString("isVip"));
    }

    public String getChatOpen() {
        return isEmptyStr(storeHelper.getString("chatOpen"));
    }

    public String getChatAuth() {
        String auth = storeHelper.getString("chatAuth");
        if (TextUtils.isEmpty(auth)) {
            return "";
        } else {
            return auth;
        }
    }
    public String getForceUpdate() {
        String auth = storeHelper.getString("chatForceUpdate");
        if (TextUtils.isEmpty(auth)) {
            return "";
        } else {
            return auth;
        }
    }

    public String setDataFromH5(String data) {
        LogUtils.i("DataFromH5=", "data: " + data);
        try {
            JSONObject json = new JSONObject(data);
            // Each top-level key is handled separately; keys written before a parse failure stay
            // stored.
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                // account keys can't be overwritten from H5; other keys are stored with an "h5" prefix
                if (!key.equals("uid") && !key.equals("accountToken") && !key.equals("userKey") && !key.equals("deviceId") && !key.equals("accessJwt")) {
                    // getString turns non-string values into text, so {"size":3} is stored as
                    // "h5size" = "3".
                    String value = json.getString(key);
                    LogUtils.i("setDataFromH5=", "key: " + key + "====value:" + value);
                    storeHelper.setString("h5" + key, value);
                }
            }
        } catch (Exception e) {
            LogUtils.i("DataFromH5=", "exception: " + e.toString());
            return "";
        }
        // Returns "set success" after a full pass, or "" if the data is not a JSON object.
        return "set success";
    }

    public String getStoreHost(String host) {
        try {
            Map<String, String> params = new HashMap<>();
            // Raw stored values are used here, not the isEmptyStr-normalised ones the getters
            // return.
            params.put("uid", storeHelper.getString("uid"));
            params.put("accessJwt", storeHelper.getString("accessJwt"));
            params.put("host", host);
            JSONObject json = new JSONObject(params);
            return json.toString();
        } catch (Exception e) {
            LogUtils.i("DataFromH5=", "exception: " + e.toString());
            return "";
        }
    }

    public void deleteDataFromH5(String data) {
        LogUtils.i("DataFromH5=", "data: " + data);
        try {
            JSONObject json = new JSONObject(data);
            // "key" wins over "keys" when both are present; e.g. {"keys":["a","b"]} removes "h5a"
            // and "h5b".
            if (json.has("key")) {
                String key = json.getString("key");
                LogUtils.i("DataFromH5=", "deleteData: h5" + key);
                // The prefix means an account key such as "uid" maps to "h5uid", so account
                // entries can't be deleted from here.
                storeHelper.remove("h5" + key);
            } else if (json.has("keys")) {
                JSONArray keys = json.getJSONArray("keys");
                if (keys.length() > 0) {
                    for (int i = 0; i < keys.length(); i++) {
                        storeHelper.remove("h5" + keys.get(i).toString());
                        LogUtils.i("DataFromH5=", "deleteData: h5" + keys.get(i).toString());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.i("DataFromH5=", "exception: " + e.toString());
        }
    }

    public String getDataFromH5(String data) {
        LogUtils.i("DataFromH5=", "data: " + data);
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("key")) {
                String key = json.getString("key");
                String value;
                // Account keys are read from their own unprefixed entries, so H5 can see them
                // although setDataFromH5 will not write them.
                if (key.equals("uid") || key.equals("accountToken") || key.equals("userKey") || key.equals("deviceId") || key.equals("accessJwt")) {
                    value = isEmptyStr(storeHelper.getString(key));
                } else {
                    value = isEmptyStr(storeHelper.getString("h5" + key));
                }
                LogUtils.i("DataFromH5=", "getData: " + key);
                Map<String, String> params = new HashMap<>();
                params.put(key, value);
                JSONObject jsonObject = new JSONObject(params);
                // E.g. {"key":"theme"} with "h5theme" = "dark" stored returns {"theme":"dark"}; an
                // absent key maps to "".
                return jsonObject.toString();
            } else if (json.has("keys")) {
                JSONArray keys = json.getJSONArray("keys");
                Map<String, String> params = new HashMap<>();
                // An empty "keys" array builds no result and falls through to return "".
                if (keys.length() > 0) {
                    for (int i = 0; i < keys.length(); i++) {
                        String key = keys.get(i).toString();
                        if (key.equals("uid") || key.equals("accountToken") || key.equals("userKey") || key.equals("deviceId") || key.equals("accessJwt")) {
                            params.put(key, isEmptyStr(storeHelper.getString(key)));
                        } else {
                            params.put(key, isEmptyStr(storeHelper.getString("h5" + key)));
                        }
                    }
                    JSONObject jsonObject = new JSONObject(params);
                    return jsonObject.toString();
                }
                LogUtils.i("DataFromH5=", "getData:" + params.toString());
            }
        } catch (Exception e) {
            LogUtils.i("DataFromH5=", "exception: " + e.toString());
        }
        // Also returned for bad JSON or a request with neither "key" nor "keys".
        return "";
    }

    public int Dp2Px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 10dp at density 2.75
        // gives 27.5 + 0.5, so 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public int Px2Dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // E.g. 100px at density 3.0 gives 33.33 + 0.5, so 33dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public void clearDatabase() {
        // The logout request is sent asynchronously and its callbacks only log, so the local wipe
        // below runs at once whatever the server answers.
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.Logout, new RequestParams(), MainApplication.context), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("logout=", "logout success");
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogUtils.i("logout=", "logout fail");
            }
        })));
        // Only these login and profile keys are removed; "h5" entries, deviceId and the version
        // values stay stored.
        storeHelper.remove("WXaccess_token");
        storeHelper.remove("WXrefresh_token");
        storeHelper.remove("WXscope");
        storeHelper.remove("WXopenid");
        storeHelper.remove("WXunionid");
        storeHelper.remove("uid");
        storeHelper.remove("userKey");
        storeHelper.remove("nickName");
        storeHelper.remove("accountToken");
        storeHelper.remove("accessJwt");
        storeHelper.remove("avatar");
        storeHelper.remove("isVip");
        storeHelper.remove("isO2o");
        storeHelper.remove("showEncourage");
        new MainApplication().unbindAccount();
    }

    public void requirePermissionsStorage(Fragment context, final PermissionsCallBack callBack) {
        // Below Android M permissions are granted at install time, so the callback runs straight
        // away in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            // Requests only the permissions not yet held and reports the outcome through the
            // action below.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(context, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    callBack.callBack();
                }

                @Override
                public void onDenied(String permission) {
                    // On denial the callback is not run; the toast is wrapped because getActivity
                    // or getString can fail once the fragment is detached.
                    try {
                        toastUtil(getActivity(), getString(R.string.check_camera_permissions));
                    } catch (Exception e) {
                        Log.i("TAG", "onDenied: " + e.getMessage());
                    }
                }
            });
        } else {
            callBack.callBack();
        }
    }

    public void setTrajectory(Context context, final int type) {
        // Passes the shared storeHelper so the recorder can read the stored account values.
        TrajectoryUtil.record(context, storeHelper, type);
    }
}
