/*
 * Reacts to incoming and opened push notifications. On arrival it broadcasts a launcher badge
 * count and, for category 4 while the home activity is alive, shows a birthday card dialog over
 * that activity. On open it parses the JSON extras and, by category, either starts
 * PubWebViewActivity at once or, when UrlUtils.INBACKSTAGE is set, stores a noticeClick target in
 * StoreHelper instead, then records the open through TrajectoryUtil. The remaining callbacks only
 * log, one also showing a toast.
 */
package com.jalronex.tinsecret.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.e;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.TrajectoryUtil;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.UrlUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageReceiver extends MessageReceiver {
    public static final String REC_TAG = "receiver";

    static AmsLogger logger = AmsLogger.getLogger("MPS:MessageReceiver");

    private e messageNotification = new e();
    /**
     * 推送通知的回调方法
     *
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.e("alipush", "title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);

        // 通知桌面图标角标数量变化
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");//这个行为由对应的手机决定，
        // The badge broadcast sends a fixed count of 1 and names StartActivity as the target
        // class, for every notification received.
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", "com.jalronex.tinsecret.activity.StartActivity");
        intent.putExtra("notificationNum", 1);
        context.sendBroadcast(intent);

        StoreHelper storeHelper = new StoreHelper(context);

        String category = null;


        // category must hold a decimal integer, since parseInt throws on anything else; an absent
        // or empty value skips the dialog entirely.
        if (!TextUtils.isEmpty(extraMap.get("category"))) {
            int type = Integer.parseInt(extraMap.get("category"));
            category = type + "";
            // The dialog needs a live home activity as its owner, so it is built only while
            // MainActivity.homeInstance exists and is not destroyed.
            if (!TextUtils.isEmpty(category) && type == 4 && MainActivity.homeInstance != null && !MainActivity.homeInstance.isDestroyed()) {
                final AlertDialog dialog = new AlertDialog.Builder(MainActivity.homeInstance, R.style.testDlg).create();

                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = -130;//设置y坐标
                window.setAttributes(lp);


                // TYPE_SYSTEM_ALERT is applied only below Android O, where apps may still use that
                // window type.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                dialog.show();

                // The custom layout is set after show, because AlertDialog installs its own
                // content during show and would replace it otherwise; the views below can be found
                // only once this layout is in place.
                dialog.setContentView(R.layout.birthday_card);

                dialog.setCanceledOnTouchOutside(false);
                final ImageView close_img = (ImageView) dialog.findViewById(R.id.close_img);
                LinearLayout to_see_layout = (LinearLayout) dialog.findViewById(R.id.to_see_layout);
                to_see_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the stored favourable page when present, else UrlUtils.favourable,
                        // then tags it: "page" becomes "page?from=birthday" and "page?id=1"
                        // becomes "page?id=1&from=birthday"; a '?' at index 0 is not counted.
                        String params = storeHelper.getString("favourable");
                        if (TextUtils.isEmpty(params)) {
                            params = UrlUtils.favourable;
                        }
                        if (params.indexOf("?") > 0) {
                            params = params + "&from=birthday";
                        } else {
                            params = params + "?from=birthday";
                        }
                        // Starts the web page from the home activity, which also owns the dialog,
                        // then closes the card.
                        Intent intent = new Intent(MainActivity.homeInstance, PubWebViewActivity.class);
                        intent.putExtra("params", params);
                        MainActivity.homeInstance.startActivity(intent);
                        if (!(dialog == null)) {
                            dialog.dismiss();
                        }
                    }
                });
                close_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(dialog == null)) {
                            dialog.dismiss();
                        }
                    }
                });

            }
        }

    }

    /**
     * 通知被点击打开的回调方法
     *
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // These defaults stay when the JSON lacks a field, so the tracking call still runs with
        // type 0, an empty url or id 0.
        int type = 0;
        String url = "";
        long systemId = 0;
        StoreHelper storeHelper = new StoreHelper(context);
        try {
            // extraMap arrives as a JSON string here; if parsing fails, the catch below prints the
            // error and no tracking record is sent.
            JSONObject json = new JSONObject(extraMap);
            String uid = storeHelper.getString("uid");

            if (json.has("category")) {
                type = json.getInt("category");
                Log.e("aliPush", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ",type: " + type);

                Log.e("aliPush", "INBACKSTAGE:  " + UrlUtils.INBACKSTAGE);
                switch (type) {
                    case 1:
                        // In the background the target is only stored under noticeClick; in the
                        // foreground the notices page opens now, unless
                        // PubWebViewActivity.isNotice is already set.
                        if (UrlUtils.INBACKSTAGE) {
                            storeHelper.setString("noticeClick", "goToNotice");
                        } else {
                            if (!PubWebViewActivity.isNotice) {
                                Intent intent = new Intent(context, PubWebViewActivity.class);
                                intent.putExtra("params", "notifications");
                                // NEW_TASK is required because the receiver's context is not an
                                // Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }

                        }
                        break;
                    case 2:
                        // Chat opens are always stored under noticeClick, in either state, and
                        // never navigate here.
                        storeHelper.setString("noticeClick", "goToChat");
                        break;
                    case 3:
                        // Nothing happens without a non-empty url; in the background both the url
                        // and the goToWebView marker are stored instead of opening the page.
                        if (json.has("url") && !TextUtils.isEmpty(json.getString("url"))) {
                            url = json.getString("url");
                            Log.i("aliPush", "url---->" + url);
                            if (UrlUtils.INBACKSTAGE) {
                                storeHelper.setString("webUrl", url);
                                storeHelper.setString("noticeClick", "goToWebView");
                            } else {
                                Intent intent = new Intent(context, PubWebViewActivity.class);
                                intent.putExtra("params", url);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        break;
                    case 4:
                        // Only the background case is handled; a foreground open does nothing
                        // here, while onNotification shows the birthday card on arrival when the
                        // home activity is alive.
                        if(UrlUtils.INBACKSTAGE){
                            storeHelper.setString("noticeClick", "showBirthdayAlert");
                        }

                        break;
                    default:
                        break;
                }
            }


            // systemNotifyId is optional and stays 0 when absent; it is read whether or not a
            // category was present.
            if (json.has("systemNotifyId")) {
                systemId = json.getLong("systemNotifyId");
            }

            // 消息打开监控埋点
            TrajectoryUtil.notifyRecord(context, uid, title, summary, type, url, systemId);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // Only shows a fixed toast and logs; no navigation happens for notifications without an
        // action.
        Toast.makeText(context, "用户点击了通知222", Toast.LENGTH_SHORT).show();
        Log.e("aliPush", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

        // Only logs; the in-app notification gets no further handling here.
        Log.e("TAG========", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap
                + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);

    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("aliPush", "onNotificationRemoved");
    }

}
