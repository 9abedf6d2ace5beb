/*
 * Provides the shared activity base that every screen extends: on create it stores the preference
 * helper and the latest activity in static fields, registers with ActivityCollector and applies
 * the saved language, and on every resume it asks the server whether the account is still valid.
 * It also offers progress, waiting, material, duplicate-login and upgrade dialogs, toasts, getters
 * over stored user values, and a key-value bridge for web pages that prefixes their keys with
 * "h5". APK updates run as a static chain: downloadApk requests storage permission,
 * startingDownload shows a progress bar, DownloadApk writes the file on a worker thread and
 * installApk hands it to the installer. The static storeHelper and contextStatic always point at
 * whichever activity last ran onCreate, so the static helpers act on that activity.
 */
package com.jalronex.tinsecret.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TrajectoryUtil;
import com.jalronex.tinsecret.activity.LoginActivity;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsManager;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsResultAction;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.view.CustomDialog;
import com.jalronex.tinsecret.chat.view.MaterialDialog;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;
import com.jalronex.tinsecret.receiver.NetWorkChangeReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * Built with new when the class loads and never passed through onCreate, so its own context,
     * dialog and progress fields stay null; its helpers reach stored data only through the static
     * storeHelper.
     */
    private static BaseActivity instance = new BaseActivity();
    /**
     * One progress dialog per activity, reused by showProgress while the requested context stays
     * the same; hideProgress dismisses it but keeps the reference.
     */
    private MyProgressDialog progress;
    private Context context;
    private AlertDialog dialog = null;

    /**
     * Static and replaced on every onCreate, so all activities and the static helpers such as
     * imgResouse share the helper of the most recently created activity; setDeviceID creates it
     * when it is still null.
     */
    public static StoreHelper storeHelper;
    private ConnectivityManager manager;
    private NetWorkChangeReceiver netWorkChangReceiver;
    private boolean isRegistered = false;


    /**
     * Sets the static storeHelper and contextStatic before anything else so the static download
     * and install helpers point at this activity, then applies the saved language to this
     * activity's resources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeHelper = new StoreHelper(this);
        context = this;
        contextStatic = this;
        // Pairs with removeActivity in onDestroy so the collector only holds live activities.
        ActivityCollector.addActivity(this, getClass());
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        setLanguage(context);
    }

    /**
     * Every return to the foreground repeats the account-validity check, so a login made on
     * another device is detected while this screen is open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkLoginOther();
    }

    /**
     * Dismisses the progress dialog before the window goes to the background so it is not left
     * showing over a paused activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progress != null) {
            hideProgress(this);
        }
    }

    /**
     * Dismisses any progress dialog and removes this activity from the collector on every destroy,
     * whatever the subclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progress != null) {
            hideProgress(this);
        }
        LogUtils.i("urlAwake=", "PubWebView onDestroy");
        ActivityCollector.removeActivity(this);
    }

    //从新打开app，是否需要跳转webview
    public void urlAwakeApp() {
        // Reads a link saved under "awakeUrl"; when present it opens the web view through
        // contextStatic and then stores an empty string, so each saved link is opened at most
        // once.
        String awakUrl = storeHelper.getString("awakeUrl");
        LogUtils.i("urlAwake=", "awakeUrl: " + awakUrl);
        if (!TextUtils.isEmpty(awakUrl)) {
            Intent intent = new Intent(contextStatic, PubWebViewActivity.class);
            intent.putExtra("params", awakUrl);
            contextStatic.startActivity(intent);
            storeHelper.setString("awakeUrl", "");
        }
    }


    /**
     * Hands the trajectory value to TrajectoryUtil together with this activity's context and the
     * shared preference helper.
     */
    public void setTrajectory(int trajectory) {
        TrajectoryUtil.record(context, storeHelper, trajectory);
    }

    /**
     * Returns the class-load instance described at the field; it is not the activity currently on
     * screen.
     */
    public static BaseActivity getInstance() {
        return instance;
    }


    /**
     * Builds its own StoreHelper from the given context, so it also works before the static helper
     * is set, and writes the stored language into that context's resource configuration.
     */
    public void setLanguage(Context context) {

        StoreHelper storeHelper3 = new StoreHelper(context);
        String languageType = storeHelper3.getString("languageType");
        LogUtils.i("languageType=", "languageType: " + languageType);
        Locale myLocale = new Locale(languageType);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }


    /**
     * 检查账号是否在其他设备登录
     */
    public void checkLoginOther() {
        // The check only runs when an account token is stored; a logged-out user sends no request.
        String accountToken = storeHelper.getString("accountToken");
        LogUtils.i("checkAccount=", "accountToken--->" + accountToken);
        if (!TextUtils.isEmpty(accountToken)) {
            RequestParams params = new RequestParams();
            // Posts to IsAccountValid with empty parameters; the callback handles the reply
            // asynchronously, so this method returns before the answer arrives.
            CommonOkHttpClient.sendRequest(CommonRequest.
                    createPostRequest(UrlUtils.IsAccountValid, params, this), new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            LogUtils.i("checkAccount=", "success--->" + responseObj.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(responseObj.toString());
                                // Only a reply shaped like {"data":{"invalidType":1}} triggers the
                                // dialog; any other value, a missing field or unparsable JSON is
                                // ignored, since parse errors fall into the empty catch.
                                if (jsonObject.has("data")) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                    if (jsonObject.has("invalidType")) {
                                        LogUtils.i("checkAccount=", "invalidType--->" + jsonObject.getInt("invalidType"));
                                        if (1 == jsonObject.getInt("invalidType")) {
                                            showLoginOther();
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            LogUtils.i("checkAccount=", "fail--->" + reasonObj.toString());
                        }
                    })));
        }
    }

    /**
     * 显示账号在其他设备登录的提示
     */
    public void showLoginOther() {
        // Builds the dialog only when no duplicate-login dialog is open, so repeated resumes while
        // it is showing do not stack copies.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this, R.style.testDlg).create();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            params.y = -130; // 弹框的Y坐标；
            window.setAttributes(params);
            // The custom layout is set after show(), once the dialog window exists; the
            // findViewById calls below depend on that layout being in place.
            dialog.show();
            // 点击其他区域不消失
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.login_other);

            LinearLayout confirmLayout = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
            TextView hintTextview = (TextView) dialog.findViewById(R.id.title_text);
            hintTextview.setText(getString(R.string.duplicate_sign_in));
            // All logout work runs on dismiss rather than on the button, so it happens however the
            // dialog is closed: stored login data is cleared, the socket session is told to log
            // out, the home tab is selected and home, smart-select and message screens are flagged
            // to refresh.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    clearDatabase();
                    /**
                     * 注销ws链接
                     */
                    EventProcessor.getInstance().handleEvent("Logout", new JSONObject());
                    storeHelper.setString("checkBtn", "home");
                    MainApplication.freshHome = true;
                    MainApplication.freshSmartSelect = true;
                    MainApplication.freshMessage = true;
                    // Opens the login screen and finishes this activity so the user cannot
                    // navigate back into the logged-out screen.
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();


                }
            });
            // Dismissing triggers the logout listener above; the field is then cleared so a later
            // check can build a new dialog.
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }
    }


    /**
     * Held separately from the duplicate-login dialog so both can exist; it is created once per
     * activity and later calls to showUpgradeDialog do nothing while it is set.
     */
    private AlertDialog dialog_first;

    /**
     * 显示升级或维护提示
     *
     * @param type "2"为升级，"1"为维护
     * @param tag  为1时对话框关闭后退出应用
     */
    public void showUpgradeDialog(final String type, final int tag) {
        // With type "2" the texts ask for an upgrade and the button starts downloadApk; with type
        // "1" they report maintenance and the button exits; any other type leaves the layout's own
        // texts and a button that does nothing.
        if (dialog_first == null) {
            dialog_first = new AlertDialog.Builder(this, R.style.testDlg).create();
            Window window = dialog_first.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            params.y = -100; // 弹框的Y坐标；
            window.setAttributes(params);
            dialog_first.show();
            // 点击其他区域不消失
            dialog_first.setCanceledOnTouchOutside(false);
            dialog_first.setContentView(R.layout.first_dialog);
            // With tag 1 any dismissal ends the process, so the user cannot continue past the
            // dialog; with other tags dismissing just closes it.
            dialog_first.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (tag == 1) {
                        System.exit(0);
                    }
                }
            });
            TextView first_1_text = (TextView) dialog_first.findViewById(R.id.first_1_text);
            TextView first_2_text = (TextView) dialog_first.findViewById(R.id.first_2_text);
            TextView press_text = (TextView) dialog_first.findViewById(R.id.press_text);
            if ("2".equals(type)) {
                first_1_text.setText(getString(R.string.upgrade_hint));
                first_2_text.setText(getString(R.string.upgrade_low));
                press_text.setText(getString(R.string.upgrade_now));
            } else if ("1".equals(type)) {
                first_1_text.setText(getString(R.string.maintain));
                first_2_text.setText(getString(R.string.maintain_msg));
                press_text.setText(getString(R.string.confirm));
            }
            press_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For maintenance the dialog is dismissed before System.exit, so a tag of 1
                    // reaches exit through the dismiss listener first.
                    if ("1".equals(type)) {
                        try {
                            dialog_first.dismiss();
                            System.exit(0);
                        } catch (Exception e) {

                        }

                    } else if ("2".equals(type)) {
                        // The upgrade button leaves the dialog open while the download runs, so
                        // the user cannot return to the app before the installer starts.
                        downloadApk();
                    }
                }
            });


        }

    }


    /**
     * 避免出现null和空字符串
     *
     * @param obj
     * @return
     */
    public String isEmptyStr(Object obj) {
        // Treats null, the literal text "null" and an empty string alike; for example a stored
        // value "null" comes back as "" while "42" comes back unchanged.
        if (obj == null || "null".equals(obj.toString()) || TextUtils.isEmpty(obj.toString())) {
            return "";
        } else {
            return obj.toString();
        }
    }

    /**
     * These getters read one preference key each and pass it through isEmptyStr, so callers get ""
     * instead of null or "null" for missing values.
     */
    public String getUid() {
        return isEmptyStr(storeHelper.getString("uid"));
    }

    public String AccessJwt() {
        return isEmptyStr(storeHelper.getString("accessJwt"));
    }

    public String getNickName() {
        return isEmptyStr(storeHelper.getString("nickName"));
    }

    public String getUserKey() {
        return isEmptyStr(storeHelper.getString("userKey"));
    }

    public String getAccoutnToken() {
        return isEmptyStr(storeHelper.getString("accountToken"));
    }

    public String getAccessJwt() {
        return isEmptyStr(storeHelper.getString("accessJwt"));
    }

    public String getVersionName() {
        return isEmptyStr(storeHelper.getString("versionName"));
    }

    public String getVersionCode() {
        return isEmptyStr(storeHelper.getString("versionCode"));
    }

    public String getIsVip() {
        return isEmptyStr(storeHelper.getString("isVip"));
    }

    public String getDeviceID() {
        return isEmptyStr(storeHelper.getString("deviceId"));
    }

    public String getUUID() {
        return isEmptyStr(storeHelper.getString("uuidstr"));
    }

    /**
     * Falls back to UrlUtils.headImgUrl when no "resource" value is stored, so callers always get
     * an image base address.
     */
    public String getImgHead() {
        String resouse = storeHelper.getString("resource");
        if (TextUtils.isEmpty(resouse)) {
            resouse = UrlUtils.headImgUrl;
        }
        return resouse;
    }

    public String getAvatar() {
        String avatar = storeHelper.getString("avatar");
        if (TextUtils.isEmpty(avatar)) {
            avatar = "";
        }
        return avatar;
    }

    /**
     * Defaults to "0" when nothing is stored; imgResouse treats only "1" as the abroad case.
     */
    public String getIsabroad() {
        if (TextUtils.isEmpty(storeHelper.getString("isabroad"))) {
            return "0";
        } else {
            return storeHelper.getString("isabroad");
        }
    }

    public String getChatAuth() {
        String chatauth = storeHelper.getString("chatAuth");
        if (TextUtils.isEmpty(chatauth)) {
            chatauth = "";
        }
        return chatauth;
    }

    /**
     * Reads the key "chatForceUpdate"; unlike the isEmptyStr getters, a stored "null" text is
     * returned as is.
     */
    public String getForceUpdate() {
        String forceUpdate = storeHelper.getString("chatForceUpdate");
        if (TextUtils.isEmpty(forceUpdate)) {
            forceUpdate = "";
        }
        return forceUpdate;
    }

    public String getChatOpen() {
        return isEmptyStr(storeHelper.getString("chatOpen"));
    }

    /**
     * 旋转的菊花
     */

    public void showProgress(Context context) {
        // When the existing dialog belongs to another context, the old one is dismissed and a new
        // one is built for the caller, so a dialog never outlives its window; otherwise the same
        // dialog is shown again.
        if (progress == null) {
            progress = new MyProgressDialog(context);
        } else {
            if (progress.getContext() != context) {
                LogUtils.e("dialog", "there is a leaked window here,orign context: " + progress.getContext() + " now: " + context);
                hideProgress(context);
                progress = new MyProgressDialog(context);
            }
        }
        progress.show();
    }

    public void showProgress(Context context, String msg) {
        if (progress == null) {
            progress = new MyProgressDialog(context, msg);
        } else {
            if (progress.getContext() != context) {
                LogUtils.e("dialog", "there is a leaked window here,orign context: " + progress.getContext() + " now: " + context);
                hideProgress(context);
                progress = new MyProgressDialog(context, msg);
            }
        }
        progress.show();
    }

    /**
     * Only dismisses; because the field keeps its reference, the next showProgress with the same
     * context reshows this dialog.
     */
    public void hideProgress(Context context) {
        if (progress != null) {
            progress.dismiss();
        }
    }


    /**
     * toast的工具类
     *
     * @param context
     * @param msg
     */

    public void toastUtil(Context context, String msg) {
        // Empty messages are skipped, and errors raised while showing the toast are printed
        // instead of thrown.
        try {
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    /**
     * Same as toastUtilLong but without the try, so any error while showing the toast reaches the
     * caller.
     */
    public void toastLongUtil(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expects the failure object's text to be JSON such as {"msg":"Timeout"}, which shows
     * "Timeout"; with no msg field or an empty one it shows onFailToast.
     */
    public void toastOnFailure(Context context, Object reasonObj, String onFailToast) {
        try {
            JSONObject jsonObject = new JSONObject(reasonObj.toString());
            if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, onFailToast, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // When the text is not JSON, the fallback is shown only if it is non-empty, so a
            // caller can pass "" to stay silent for such failures.
            if (!TextUtils.isEmpty(onFailToast)) {
                Toast.makeText(context, onFailToast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 设置顶部操作栏的标题和返回按钮
     *
     * @param msg
     */

    public void registerTopBar(String msg) {
        // Requires the current layout to contain back_layout and title_text, so call it after
        // setContentView; the back area simply finishes this activity.
        LinearLayout back_layout = (LinearLayout) findViewById(R.id.back_layout);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_text.setText(msg);
    }

    /**
     * Picks the image host in a fixed order: the test environment wins over everything, then a
     * stored "isabroad" of "1", otherwise the default host.
     */
    public static String imgResouse() {
        if ("test".equals(UrlUtils.ENVIRONMENT_PARAMES)) {
            return UrlUtils.ImgUrl_test;
        }
        if ("1".equals(storeHelper.getString("isabroad"))) {
            return UrlUtils.ImgUrl_abroad;
        }
        return UrlUtils.ImgUrl;
    }


    private CustomDialog mDialogWaiting;
    private MaterialDialog mMaterialDialog;

    /**
     * 判断当前网络是否已经连接
     *
     * @return
     */
    public boolean isConnected() {
        // Looks up the connectivity service each time and returns true only when an active network
        // exists and reports itself connected.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * 推送账号绑定
     *
     * @param accountToken
     */
    public void bindAccount(String accountToken) {
        // Binds the token as the push account; success and failure are only logged, so callers get
        // no result.
        LogUtils.i("aliPush", "account--->" + accountToken);
        PushServiceFactory.getCloudPushService().bindAccount(accountToken, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("aliPush", "aliPush绑定账号成功");
            }

            @Override
            public void onFailed(String s, String s1) {
                LogUtils.i("aliPush", "aliPush绑定账号失败");
            }
        });
    }


    /**
     * 推送账号解绑
     */
    public void unbindAccount() {
        // Results of unbinding are only logged; nothing is retried.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("aliPush", "aliPush账号解绑成功");
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.d("aliPush", "aliPush账号解绑失败");
            }
        });
    }


    /**
     * 旋转进度条ProgressDialog 对外暴露的接口
     *
     * @param msg
     * @return
     */
    public Dialog showWaitingDialog(String msg) {
        // Closes any earlier waiting dialog first, so at most one exists per activity; the tip
        // text is only replaced when msg is non-empty.
        hideWaitingDialog();
        View view = View.inflate(this, R.layout.dialog_waiting, null);
        if (!TextUtils.isEmpty(msg)) {
            TextView tvTip = (TextView) view.findViewById(R.id.tvTip);
            tvTip.setText(msg);
        }
        mDialogWaiting = new CustomDialog(this, view, R.style.dialog);
        mDialogWaiting.show();
        // Made non-cancelable so only hideWaitingDialog can close it.
        mDialogWaiting.setCancelable(false);
        return mDialogWaiting;
    }


    public void hideWaitingDialog() {
        if (mDialogWaiting != null) {
            mDialogWaiting.dismiss();
            mDialogWaiting = null;
        }
    }

    /**
     * 显示确认对话框或者对话框
     *
     * @param title                     标题
     * @param message                   内容
     * @param positiveButtonText        确认按钮内容
     * @param negativeButtonText        取消按钮内容
     * @param positiveButtonClickListen 确认按钮点击响应事件
     * @param negativeButtonClickListen 取消按钮点击响应事件
     *                                  <p/>
     *                                  <b>注意</b>：若某个文字参数为空，则不设置对应的内容或按钮
     */
    public MaterialDialog showMaterialDialog(
            String title, String message, String positiveButtonText,
            String negativeButtonText, View.OnClickListener positiveButtonClickListen,
            View.OnClickListener negativeButtonClickListen) {
        // Replaces any dialog still shown; each part whose text is empty is left out, so passing
        // "" for negativeButtonText gives a single-button dialog.
        hideMaterialDialog();
        mMaterialDialog = new MaterialDialog(this);
        if (!TextUtils.isEmpty(title)) {
            mMaterialDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            mMaterialDialog.setMessage(message);
        }
        if (!TextUtils.isEmpty(positiveButtonText)) {
            mMaterialDialog.setPositiveButton(positiveButtonText, positiveButtonClickListen);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            mMaterialDialog.setNegativeButton(negativeButtonText, negativeButtonClickListen);
        }
        mMaterialDialog.show();
        return mMaterialDialog;
    }

    public void hideMaterialDialog() {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
    }


    /**
     * 以下是对h5activity类的支持方法
     */

    public String setDataFromH5(String data) {
        // Stores every field of the given JSON under its own name with an "h5" prefix; for
        // {"theme":"dark","uid":"9"} it saves "h5theme" as "dark" and skips uid.
        String setDataBack = "set success";
        LogUtils.i("DataFromH5=", "data: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                // The five account keys are never written from a page, so a page cannot overwrite
                // the login data that getDataFromH5 reads without prefix.
                if (!key.equals("uid") && !key.equals("accountToken") && !key.equals("userKey") && !key.equals("deviceId") &&
                        !key.equals("accessJwt")) {
                    String value = jsonObject.getString(key);
                    LogUtils.i("setDataFromH5=", "key: " + key + "====value:" + value);
                    storeHelper.setString("h5" + key, value);
                }
            }
        } catch (Exception e) {
            LogUtils.i("DataFromH5=", "exception: " + e.toString());
            // Returns "" on any parse error, so the page can tell failure from the "set success"
            // reply; fields saved before the error stay stored.
            return "";
        }
        return setDataBack;
    }

    /**
     * Accepts either {"key":"a"} or {"keys":["a","b"]}; when both are present only "key" is used,
     * and each name is removed with the "h5" prefix.
     */
    public void deleteDataFromH5(String data) {
        LogUtils.i("DataFromH5=", "data: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("key")) {
                String dataKey = jsonObject.getString("key");
                LogUtils.i("DataFromH5=", "deleteData: " + "h5" + dataKey);
                storeHelper.remove("h5" + dataKey);
            } else if (jsonObject.has("keys")) {
                JSONArray jsonArray = jsonObject.getJSONArray("keys");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        storeHelper.remove("h5" + jsonArray.get(i).toString());
                        LogUtils.i("DataFromH5=", "deleteData: " + "h5" + jsonArray.get(i).toString());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.i("DataFromH5=", "exception: " + e.toString());
        }
    }

    /**
     * Returns a JSON object holding the requested keys; for {"key":"theme"} after the example
     * above it returns {"theme":"dark"}.
     */
    public String getDataFromH5(String data) {
        LogUtils.i("DataFromH5=", "data: " + data);
        String getDataBack = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("key")) {
                String key = jsonObject.getString("key");
                String value = "";
                // Account keys are read from their own unprefixed entries, so pages can read login
                // values that setDataFromH5 prevents them from writing.
                if (key.equals("uid") || key.equals("accountToken") || key.equals("userKey") || key.equals("deviceId") ||
                        key.equals("accessJwt")) {
                    value = isEmptyStr(storeHelper.getString(key));
                } else {
                    value = isEmptyStr(storeHelper.getString("h5" + key));
                }
                LogUtils.i("DataFromH5=", "getData: " + value);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(key, value);
                getDataBack = (new JSONObject(map)).toString();
            } else if (jsonObject.has("keys")) {
                JSONArray jsonArray = jsonObject.getJSONArray("keys");
                HashMap<String, String> map = new HashMap<String, String>();
                // An empty "keys" array, or input with neither field, leaves the reply as "";
                // missing stored values appear as "" inside the map.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String key = jsonArray.get(i).toString();
                        if (key.equals("uid") || key.equals("accountToken") || key.equals("userKey") || key.equals("deviceId") ||
                                key.equals("accessJwt")) {
                            map.put(key, isEmptyStr(storeHelper.getString(key)));
                        } else {
                            map.put(key, isEmptyStr(storeHelper.getString("h5" + key)));
                        }
                    }
                    getDataBack = (new JSONObject(map).toString());
                } else {
                    LogUtils.i("DataFromH5=", "getData:" + getDataBack);
                }
            }
        } catch (Exception e) {
            LogUtils.i("DataFromH5=", "exception: " + e.toString());
        }
        return getDataBack;
    }

    /**
     * Returns a JSON object with the stored uid and accessJwt plus the host given by the caller.
     */
    public String getStoreHost(String host) {
        String getHostBack = "";
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", storeHelper.getString("uid"));
            map.put("accessJwt", storeHelper.getString("accessJwt"));
            map.put("host", host);
            getHostBack = (new JSONObject(map).toString());
        } catch (Exception e) {
            LogUtils.i("DataFromH5=", "exception: " + e.toString());
        }
        return getHostBack;
    }

    /**
     * Walks the full installed-package list and returns true as soon as one fixed package name
     * matches, ignoring case.
     */
    public boolean isMobile_spExist() {

        PackageManager pm = getPackageManager();
        List<PackageInfo> appList = pm.getInstalledPackages(0);
        for (int i = 0; i < appList.size(); i++) {
            PackageInfo info = appList.get(i);
            if (info.packageName.equalsIgnoreCase("com.tencent.android.qqdownloader")) {
                return true;
            }
        }
        return false;
    }

    //apk下载
    public static void downloadApk() {
        // Static so it can be called from the upgrade dialog's listener; it relies on
        // contextStatic, the most recently created activity.
        try {
            // From Android 6.0 storage access is asked at runtime; PermissionsManager calls back
            // once onRequestPermissionsResult below forwards the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                        contextStatic, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {

                            @Override
                            public void onGranted() {
                                startingDownload();
                            }

                            @Override
                            public void onDenied(String permission) {
                                try {
                                    Toast.makeText(contextStatic, contextStatic.getString(R.string.permission_read_write), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            } else {
                startingDownload();
            }
        } catch (Exception e) {
            // A toast suffix tells the failure points apart: "0" here while setting up, "1" for an
            // unsuccessful HTTP reply, "2" for a socket timeout and "3" for other download errors.
            e.printStackTrace();
            try {
                Toast.makeText(contextStatic, contextStatic.getString(R.string.download_fail) + "0", Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The horizontal dialog is not cancelable and is dismissed by DownloadApk at the end of run,
     * so the user waits for the download to finish or fail.
     */
    private static void startingDownload() {
        ProgressDialog progressDialog = new ProgressDialog(contextStatic);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new DownloadApk(progressDialog)).start();
    }

    /**
     * Runs on a worker thread; any toast it shows goes through runOnUiThread on contextStatic.
     */
    private static class DownloadApk implements Runnable {

        private ProgressDialog dialogdl;
        /**
         * Kept as fields so the finally block can close whichever streams were opened, whatever
         * point the download failed at.
         */
        FileOutputStream fos;
        InputStream is;

        public DownloadApk(ProgressDialog dialog) {
            this.dialogdl = dialog;
        }

        @Override
        public void run() {

            OkHttpClient okHttpClient = new OkHttpClient();
            String url = UrlUtils.DOWNLOAD_URL;

            try {
                Request request = new Request.Builder().get().url(url).build();
                Response response = okHttpClient.newCall(request).execute();

                // 下面对获取到的response进行操作
                if (response.isSuccessful()) {
                    long total = response.body().contentLength();
                    // The cast applies to total before the division; a body of 5,120,000 bytes
                    // gives a maximum of 5, and setProgress below uses the same divisor so both
                    // scales match.
                    dialogdl.setMax((int) total / 1024000);

                    String apkName = "tstTinsecret.apk";
                    // Always the same file name in the app's external downloads folder, so each
                    // download replaces the previous one; the static apkFile keeps the latest
                    // path.
                    apkFile = new File(contextStatic.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);

                    fos = new FileOutputStream(apkFile);
                    int size = 0;
                    is = response.body().byteStream();
                    int len;
                    byte[] arr = new byte[1024];
                    while ((len = is.read(arr)) != -1) {
                        try {
                            fos.write(arr, 0, len);
                            fos.flush();
                            size = size + len;
                            // Each chunk is flushed before the progress update, so the whole file
                            // is on disk when the loop ends and installApk runs.
                            dialogdl.setProgress((size) / 1024000);
                        } catch (Exception e) {
                            LogUtils.d("downloadApk=", "下载exception11--->" + e.toString());
                            throw e;
                        }
                    }
                    // 安装应用
                    installApk(apkFile);
                } else {
                    // An unsuccessful status closes the response without reading the body and
                    // shows the "1" failure toast.
                    response.close();
                    contextStatic.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(contextStatic, contextStatic.getString(R.string.download_fail) + "1", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (SocketTimeoutException e) {
                // A timeout shows the "2" failure toast; it is caught before the general Exception
                // handler below.
                contextStatic.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(contextStatic, contextStatic.getString(R.string.download_fail) + "2", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                LogUtils.i("error=", "apkdown---->" + e.getMessage());
                contextStatic.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(contextStatic, contextStatic.getString(R.string.download_fail) + "3", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                // Both streams are closed and cleared whatever the outcome, after installApk has
                // already been called on success.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    is = null;
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fos = null;
                }
            }
            // Runs after every path, so the progress dialog closes on success and on failure
            // alike.
            dialogdl.dismiss();
        }
    }

    /**
     * Set in onCreate; the download, permission and install helpers use it both as context and for
     * runOnUiThread.
     */
    private static Activity contextStatic;
    public static File apkFile;

    //bitmap类
    public Bitmap bitmap = null;//要返回的Bitmap对象

    /**
     * Starts a network thread and then joins it, so the caller blocks until the download ends; the
     * result comes back through the shared bitmap field.
     */
    public Bitmap urlToBitmap(final String url) {
        LogUtils.i("homeSetting=", "url: " + url);
        // On a malformed URL or an IOException the field is not assigned, so the method returns
        // whatever bitmap an earlier call left there, or null.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL fileUrl = null;
                //获取一个URL对象
                try {
                    fileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    //获取一个HttpURLConnection对象
                    HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    //获取一个InputStream对象
                    InputStream is = conn.getInputStream();
                    try {
                        //把InputStream对象解析成Bitmap对象
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        //关闭InputStream对象
                        is.close();
                        conn.disconnect();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        //启动网络线程，开始执行
        thread.start();
        try {
            //主线程等待网络线程执行完
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtils.i("homeSetting=", "bitmapLength: " + bitmap);
        return bitmap;
    }


    /**
     * Wraps the bitmap in a BitmapDrawable without any resources, so no screen density is applied.
     */
    public Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * 10101：下载更新APK文件
     */


    private static void installApk(File apkFile) {
        //判读版本是否在8.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later an app needs the unknown-sources permission; without it the
            // settings screen for this package is opened, and install is still started right
            // after.
            boolean hasInstallPermission = contextStatic.getPackageManager().canRequestPackageInstalls();
            if (!hasInstallPermission) {
                //注意这个是8.0新API
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + contextStatic.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextStatic.startActivity(intent);
                install(apkFile);
            } else {
                install(apkFile);
            }
        } else {
            install(apkFile);
        }
    }

    /**
     * Builds a VIEW intent with the package archive MIME type; it carries the new-task flag
     * because the helpers run from static code.
     */
    private static void install(File apkFile) {
        Intent installApkIntent = new Intent();
        installApkIntent.setAction("android.intent.action.VIEW");
        installApkIntent.addCategory("android.intent.category.DEFAULT");
        installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        //适配7.0，不然会报FileUriExposedException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 a content URI from the FileProvider with the authority
            // MainApplication.fileProvider is used, with read permission granted to the installer.
            uri = FileProvider.getUriForFile(contextStatic, MainApplication.fileProvider, apkFile);
            installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Before Android 7.0 a plain file URI is accepted.
            uri = Uri.fromFile(apkFile);
            installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        // Started for a result with request code 10101 on contextStatic.
        contextStatic.startActivityForResult(installApkIntent, 10101);
    }


    public interface PermissionsCallBack {
        public void callBack();

        public void onDenied();
    }

    /**
     * Returns null instead of throwing when the phone permission is missing, so setDeviceID can
     * fall through to other ids.
     */
    private static String safeDeviceId(TelephonyManager tm) {
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            LogUtils.i("deviceid=", "exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Each of the three ids is derived only while its stored value is empty, so once saved they
     * stay fixed across launches.
     */
    public void setDeviceID(Context context) {
        if (storeHelper == null) {
            storeHelper = new StoreHelper(context);
        }
        String deviceIdMain = storeHelper.getString("deviceId");
        String androidIdMain = storeHelper.getString("androidId");
        String imeiMain = storeHelper.getString("imei");
        LogUtils.i("deviceid=", "deviceIdMain----------->" + deviceIdMain + ", " + androidIdMain);
        try {
            // Fallback order for deviceId: telephony id, then ANDROID_ID, then a random UUID;
            // since a UUID string always has 36 characters, the "0" start value is replaced
            // whenever the last branch is reached.
            if (TextUtils.isEmpty(deviceIdMain)) {
                deviceIdMain = "0";
                TelephonyManager tm;
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String tmDeviceId = safeDeviceId(tm);
                if (!TextUtils.isEmpty(tmDeviceId)) {
                    deviceIdMain = tmDeviceId;
                } else if (!TextUtils.isEmpty(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                    deviceIdMain = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else if (!TextUtils.isEmpty(UUID.randomUUID().toString())) {
                    deviceIdMain = UUID.randomUUID().toString();
                }
                LogUtils.i("deviceid=", "deviceIdMain111---------->" + deviceIdMain);
                storeHelper.setString("deviceId", deviceIdMain);
            }
            // Saves whatever androidIdMain holds after the lookup, so an empty setting stores the
            // empty value and it is looked up again next time.
            if (TextUtils.isEmpty(androidIdMain)) {
                if (!TextUtils.isEmpty(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                    androidIdMain = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                storeHelper.setString("androidId", androidIdMain);
            }

            // Calls getDeviceId directly, so a missing phone permission throws into the outer
            // catch after deviceId and androidId have already been saved.
            if (TextUtils.isEmpty(imeiMain)) {
                TelephonyManager tm;
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (!TextUtils.isEmpty(tm.getDeviceId())) {
                    imeiMain = tm.getDeviceId();
                }
                storeHelper.setString("imei", imeiMain);
            }

            LogUtils.i("deviceid=", "deviceId----------->" + deviceIdMain);
            LogUtils.i("deviceid=", "androidId----------->" + androidIdMain);
            LogUtils.i("deviceid=", "imeiMain----------->" + imeiMain);
        } catch (Exception e) {
            LogUtils.i("deviceid=", "exception: " + e.getMessage());
        }
    }

    //dp and px conversion
    public int Dp2Px(Context context, float dpValues) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; at density 3.0, 10.2dp gives 30.6 + 0.5 = 31.1,
        // truncated to 31.
        return (int) (dpValues * scale + 0.5f);
    }

    public int Px2Dp(Context context, float pxValues) {
        // Same rounding in reverse: 45px at density 2.0 gives 22.5 + 0.5 = 23.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValues / scale + 0.5f);
    }


    //clear storeHelper
    public void clearDatabase() {
        // Removes the stored third-party login tokens and the account values that the getters
        // above read, then unbinds the push account through a newly created MainApplication
        // object.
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
        MainApplication mainApplication = new MainApplication();
        mainApplication.unbindAccount();


    }

    /**
     * Same removal through a fresh helper for the given context, so it works without this
     * activity's static helper; it also removes "showEncourage".
     */
    public void clearDatabase(Context context) {
        StoreHelper storeHelper = new StoreHelper(context);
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
        storeHelper.remove("showEncourage");
        MainApplication mainApplication = new MainApplication();
        mainApplication.unbindAccount();


    }


    /**
     * Forwards every permission result to PermissionsManager, which is how the callbacks passed by
     * downloadApk and other requesters are delivered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

}
