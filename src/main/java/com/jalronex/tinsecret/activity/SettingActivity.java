/*
 * Drives the settings screen. onCreate binds the row views and click handlers, then starts a
 * background request for the latest published version. onResume refreshes the notification and
 * route labels every time the screen comes back, since the user can change either one on another
 * screen. A single onClick switch sends each row to a navigation method, the notification settings
 * intent or the upgrade check. The version request stores the server's version code and
 * description list in fields. A later tap on the upgrade row reads those fields to build a dialog,
 * kept in a static field that onDestroy dismisses.
 */
package com.jalronex.tinsecret.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.utils.LongClickUtils;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统设置页面activity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    private LinearLayout appdownload_layout;
    private LinearLayout map_layout;
    private LinearLayout help_layout;
    private LinearLayout version_layout;
    private TextView version_text;
    private LinearLayout new_notice_layout;
    private TextView new_notice_text;
    private LinearLayout route_layout;
    private TextView route_text;
    private TextView upgrade_text;
    private LinearLayout upgrade_layout;
    private TextView tvUserProtocol;
    private TextView tvPrivatePolicy;
    /**
     * Lets the anonymous listeners and callbacks refer to this activity, where plain this would
     * mean the inner object. It is assigned at the top of initView and stays null until then, so
     * the version request in onCreate depends on initView having run first.
     */
    private SettingActivity thisActivity;
    /**
     * Badge made visible by updateText when the server reports a version newer than the installed
     * one.
     */
    private View vDot;
    /**
     * Last value read from the stored "routeType" key in onResume.
     */
    private String routeType;
    private String pathFile = "";
    /**
     * Starts from the description list held by StartActivity and is replaced only when a server
     * response carries a "descs" array. versionUpdate turns it into the dialog text.
     */
    private JSONArray appVersionDesc = StartActivity.VersionDesc;
    /**
     * Starts from StartActivity's value and is overwritten by the server's "versionCode" when
     * present. A tap on the upgrade row passes the value held at that moment to versionUpdate.
     */
    private String appVersionCode = StartActivity.VersionCode;
    private LinearLayout language_layout;
    private TextView language_text;
    /**
     * Static so that the static showUpdateDialog and its listeners can reach it. Each call
     * replaces the reference, and onDestroy dismisses and clears the current one.
     */
    private static AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come before getAppLatestVersion, because the request uses thisActivity and its
        // callback writes to upgrade_text and vDot.
        initView();
        //获取app 最新版本信息
        getAppLatestVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //查询通知是否已开启
        boolean isOpen = NotificationManagerCompat.from(this).areNotificationsEnabled();
        LogUtils.i("noticeSystem=", "open----->" + isOpen);
        if (isOpen) {
            new_notice_text.setText(getString(R.string.opened));
        } else {
            new_notice_text.setText(getString(R.string.to_open));
        }
        //获取当期设置的路由类型类型
        routeType = storeHelper.getString("routeType");
        // "1" shows the overseas route and "0" the mainland route. Any other value, including an
        // unset key, shows the default label.
        if ("1".equals(routeType)) {
            route_text.setText(getString(R.string.route_overseas));
        } else if ("0".equals(routeType)) {
            route_text.setText(getString(R.string.route_mainland));
        } else {
            route_text.setText(getString(R.string.route_default));
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the activity is destroyed keeps the dialog from outliving its window.
        // Nulling it drops the static reference to a dialog built on this activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    public void initView() {
        thisActivity = this;
        registerTopBar(getString(R.string.setting));
        appdownload_layout = (LinearLayout) findViewById(R.id.appdownload_layout);
        appdownload_layout.setOnClickListener(this);
        map_layout = (LinearLayout) findViewById(R.id.map_layout);
        map_layout.setOnClickListener(this);
        help_layout = (LinearLayout) findViewById(R.id.help_layout);
        help_layout.setOnClickListener(this);
        new_notice_layout = (LinearLayout) findViewById(R.id.new_notice_layout);
        new_notice_layout.setOnClickListener(this);
        new_notice_text = (TextView) findViewById(R.id.new_notice_text);
        route_layout = (LinearLayout) findViewById(R.id.route_layout);
        route_layout.setOnClickListener(this);
        route_text = (TextView) findViewById(R.id.route_text);
        language_layout = (LinearLayout) findViewById(R.id.language_layout);
        language_layout.setOnClickListener(this);
        language_text = (TextView) findViewById(R.id.language_text);
        version_text = (TextView) findViewById(R.id.version_text);
        version_text.setText(getVersionName());
        version_layout = (LinearLayout) findViewById(R.id.version_layout);
        upgrade_layout = (LinearLayout) findViewById(R.id.upgrade_layout);
        upgrade_layout.setOnClickListener(this);
        upgrade_text = (TextView) findViewById(R.id.upgrade_text);
        tvUserProtocol = (TextView) findViewById(R.id.tvUserProtocol);
        tvUserProtocol.setOnClickListener(this);
        tvPrivatePolicy = (TextView) findViewById(R.id.tvPrivatePolicy);
        tvPrivatePolicy.setOnClickListener(this);
        vDot = findViewById(R.id.vDot);
        // A long hold on the version row, which has no click listener, fires an "ExceptionReport"
        // event with an empty JSON payload and shows a confirmation toast.
        LongClickUtils.setLongClick(new Handler(), version_layout, 10000, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // runOnUiThread runs the block at once when already on the main thread and posts
                // it otherwise, so the toast is shown on the main thread whichever thread
                // LongClickUtils calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventProcessor.getInstance().handleEvent("ExceptionReport", new JSONObject());
                        toastUtil(thisActivity, getString(R.string.exception_report));
                    }
                });

                return false;
            }
        });

        String language = storeHelper.getString("languageType");
        // "en" and "tw" select those languages. Any other value, including an unset one, falls
        // back to Chinese.
        if ("en".equals(language)) {
            language_text.setText(getString(R.string.language_english));
        } else if ("tw".equals(language)) {
            language_text.setText(getString(R.string.language_ft));
        } else {
            language_text.setText(getString(R.string.language_chinese));
        }
    }

    //跳转到下载页面
    public void gotoAppDownload() {
        Intent intent = new Intent(this, APPDownloadQrcodeActivity.class);
        startActivity(intent);
    }

    //跳转到帮助页面
    public void gotoHelp() {
        Intent intent = new Intent(this, UnOpenActivity.class);
        startActivity(intent);
    }

    //打开通知
    public void openNotice() {
        // Decides from the label text set in onResume instead of querying the notification state
        // again. This only works while both places use the same R.string.opened resource.
        String noticeState = new_notice_text.getText().toString().trim();
        if (getString(R.string.opened).equals(noticeState)) {
            toastUtil(thisActivity, getString(R.string.opened));
        } else {
            // On API 21 and above it opens this app's notification settings. The package goes in
            // under both the "app_package" key and EXTRA_APP_PACKAGE, with the uid alongside, so
            // settings pages that read either form find the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                startActivity(intent);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

    //获取app最新版本信息
    private void getAppLatestVersion() {
        // Sends the platform and the installed version name as query parameters of a GET request.
        RequestParams params = new RequestParams();
        params.put("platform", "Android");
        params.put("version", getVersionName());
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GuideImgAndVersion, params, thisActivity),
                new CommonJsonCallback(
                        new DisposeDataHandle(
                                new DisposeDataListener() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        try {
                                            LogUtils.i("forceUpdate=", "response=" + response.toString());
                                            JSONObject jsonObject = new JSONObject(response.toString());
                                            // The nested "version" object is read only when
                                            // present. A response without "data" throws into the
                                            // catch, which leaves both version fields as they
                                            // were.
                                            if (jsonObject.getJSONObject("data").has("version")) {

                                                if (jsonObject.getJSONObject("data").getJSONObject("version").has("versionCode")) {
                                                    // Compares the server code with the installed
                                                    // version name. When the server's is newer, the
                                                    // upgrade row switches to the find_newversion text
                                                    // and shows the dot.
                                                    appVersionCode = jsonObject.getJSONObject("data").getJSONObject("version").getString("versionCode");
                                                    if (updateVersion(appVersionCode, getVersionName())) {
                                                        updateText();
                                                    }
                                                }

                                                // Keeps the previous description list unless the
                                                // response carries its own "descs".
                                                if (jsonObject.getJSONObject("data").getJSONObject("version").has("descs")) {
                                                    appVersionDesc = jsonObject.getJSONObject("data").getJSONObject("version").getJSONArray("descs");
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void onFailure(Object response) {
                                    }
                                }
                        )));
    }

    //版本更新
    private void updateText() {
        upgrade_text.setText(R.string.find_newversion);
        vDot.setVisibility(View.VISIBLE);
    }

    public void versionUpdate(String versionCode) {
        // Builds one line per description entry, each ending in a newline. For example, ["Fix
        // A","Fix B"] gives "Fix A\nFix B\n". An empty array gives the placeholder text, and a
        // null array leaves the text empty.
        StringBuffer sb = new StringBuffer();
        // Here the installed version comes from the stored "versionName" key, which is then
        // compared against the code passed in.
        final String versionName = storeHelper.getString("versionName");
        try {
            if (appVersionDesc != null) {
                if (appVersionDesc.length() != 0) {
                    for (int i = 0; i < appVersionDesc.length(); i++) {
                        LogUtils.i("versionUpdate", appVersionDesc.getString(i));
                        sb.append(appVersionDesc.getString(i));
                        sb.append("\n");
                    }
                } else {
                    sb.append("暂无更新内容");
                }
            }
            // Type 1 shows the download row together with the description text. Type 0 shows only
            // the confirm row.
            if (updateVersion(versionCode, versionName)) {
                //显示最新版本可以升级-----
                showUpdateDialog(sb.toString(), thisActivity, 1, versionCode);
            } else {
                //当前版本已是最新版本`````````
                showUpdateDialog(sb.toString(), thisActivity, 0, versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares dot-separated numeric versions segment by segment and returns true only when
     * versionCode is strictly newer. For example, "1.2.10" against "1.2.9" is true because 10 > 9,
     * equal versions are false, and an empty or null argument is false. A non-numeric segment
     * throws inside the try and also gives false. A segment missing from currentVersion counts
     * as 0.
     */
    public boolean updateVersion(String versionCode, String currentVersion) {
        try {
            if (TextUtils.isEmpty(versionCode) || TextUtils.isEmpty(currentVersion))
                return false;

            // The dot is escaped because split takes a regular expression. An unescaped "." would
            // match every character and leave an empty array.
            String[] version1Array = versionCode.split("\\.");
            String[] version2Array = currentVersion.split("\\.");

            // Only the new version's segments are walked, and extra segments in currentVersion are
            // never looked at. For example, "1.2" against "1.2.1" runs out of segments and falls
            // through to false.
            if (version1Array.length > 0) {
                for (int i = 0; i < version1Array.length; i++) {
                    int v2 = i < version2Array.length ? Integer.parseInt(version2Array[i]) : 0;
                    if (Integer.parseInt(version1Array[i]) > v2) {
                        return true;
                    } else if (Integer.parseInt(version1Array[i]) < v2) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        // Reached when every compared segment is equal.
        return false;
    }

    private static void showUpdateDialog(String updateDesc, final Context context, int updateType, String newVersionName) {
        // The dialog is shown before setContentView because AlertDialog installs its own layout
        // when it is first shown. Setting the custom layout afterwards is what replaces it.
        dialog = new AlertDialog.Builder(context, R.style.testDlg).create();
        dialog.show();
        dialog.setContentView(R.layout.updateversion);
        // Touches outside the dialog do not close it. Only the buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        TextView ignoreText = (TextView) dialog.findViewById(R.id.ignore_text);
        TextView gotoText = (TextView) dialog.findViewById(R.id.goto_text);
        TextView updateTextView = (TextView) dialog.findViewById(R.id.update_text);
        LinearLayout confirm_layout = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
        LinearLayout goto_layout = (LinearLayout) dialog.findViewById(R.id.goto_layout);

        TextView titleText = (TextView) dialog.findViewById(R.id.title_text);
        if (updateType == 0) {
            titleText.setText("当前已是最新版本!");
            //隐藏升级
            confirm_layout.setVisibility(View.VISIBLE);
            goto_layout.setVisibility(View.GONE);
            updateTextView.setVisibility(View.GONE);
        } else {
            titleText.setText("发现新版本:" + newVersionName);
            //隐藏知道了
            confirm_layout.setVisibility(View.GONE);
            goto_layout.setVisibility(View.VISIBLE);
            updateTextView.setVisibility(View.VISIBLE);
            updateTextView.setText(updateDesc);
        }

        // Each listener dismisses whatever dialog the static field holds when the click happens.
        confirm_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ignoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Closes the dialog first and then starts downloadApk.
        gotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //下载并安装apk
                downloadApk();
            }
        });
    }

    public void gotoSetRoute() {
        Intent intent = new Intent(this, AccelerateRouteActivity.class);
        startActivity(intent);
    }


    public void gotoMap() {
    }

    public void gotoSetLanguage() {
        Intent intent = new Intent(this, LanguageChooseActivity.class);
        startActivity(intent);
    }


    /**
     * 点击升级新版本
     */
    private void upgradeNewVersion() {
        try {
            // Uses the code held in appVersionCode at tap time: the server's value if the request
            // has finished and carried one, otherwise StartActivity's.
            versionUpdate(appVersionCode);
        } catch (Exception e) {
            Log.e(TAG, "upgradeNewVersion: ", e);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id that initView registered with this listener.
        switch (v.getId()) {
            case R.id.map_layout:
                gotoMap();
                break;
            case R.id.appdownload_layout:
                gotoAppDownload();
                break;
            case R.id.help_layout:
                gotoHelp();
                break;
            case R.id.new_notice_layout:
                openNotice();
                break;
            case R.id.route_layout:
                gotoSetRoute();
                break;
            case R.id.language_layout:
                gotoSetLanguage();
                break;
            case R.id.upgrade_layout:
                upgradeNewVersion();
                break;
            case R.id.tvUserProtocol:
                // Opens the user protocol address from ImApi in SimpleWebViewActivity. The privacy
                // case below does the same with the privacy address.
                SimpleWebViewActivity.startWebView(thisActivity, ImApi.chatProtocol);
                break;
            case R.id.tvPrivatePolicy:
                SimpleWebViewActivity.startWebView(thisActivity, ImApi.privacy);
        }
    }
}
