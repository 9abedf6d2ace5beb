// Stand-in for the Alibaba Cloud push SDK's com.alibaba.sdk.android.push.MessageReceiver (not
// served by any registry here): the base of the app's push receiver. Alibaba's push channel is
// not reached here; a push arrives as the broadcast RECEIVE with extras "id" (message id), "body"
// (JSON: "type" 1 notification / 2 message, and the keys e reads), "task_id", "extData".
// onHandleCall() reads it as the SDK does: a notification is shown (or, while the app is in the
// foreground, handed to onNotificationReceivedInApp) and passed to onNotification; a message goes
// to onMessage. A click on a shown notification comes back as NOTIFICATION_OPENED
// (onNotificationOpened, or onNotificationClickedWithNoAction for open type 4, then the app, the
// activity or the URL is opened), a swipe-away as NOTIFICATION_REMOVED (onNotificationRemoved).
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.alibaba.sdk.android.push.impl.j;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.notification.c;
import com.alibaba.sdk.android.push.notification.e;
import com.alibaba.sdk.android.push.notification.f;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    private static final String TAG = "MPS:MessageReceiver";

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    public static final String EXTRA_MESSAGE_ID = "msg_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    public static final String EXTRA_OPEN_TYPE = "open_type";
    public static final String EXTRA_OPEN_ACTIVITY = "open_activity";
    public static final String EXTRA_OPEN_URL = "open_url";

    private final e messageNotification = new e();

    @Override
    public void onReceive(Context context, Intent intent) {
        SecurityBoxServiceFactory.init(context);
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            onHandleCall(context, intent);
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            String summary = intent.getStringExtra(EXTRA_SUMMARY);
            String extraMap = intent.getStringExtra(EXTRA_EXTRA_MAP);
            int openType = intent.getIntExtra(EXTRA_OPEN_TYPE, 1);
            if (openType == 4) {
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
            } else {
                onNotificationOpened(context, title, summary, extraMap);
                open(context, openType, intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                        intent.getStringExtra(EXTRA_OPEN_URL));
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    /** Reads a push that arrived and hands it on (see the class comment). */
    protected void onHandleCall(Context context, Intent intent) {
        try {
            String messageId = intent.getStringExtra("id");
            String body = intent.getStringExtra("body");
            if (StringUtil.isEmpty(messageId) || StringUtil.isEmpty(body)) {
                Log.e(TAG, "Null messageId or empty body!");
                return;
            }
            Map<String, String> map = JSONUtils.toMap(new JSONObject(body));
            int type = Integer.parseInt(map.get("type"));
            if (j.a().b()) {
                return;
            }
            map.put("task_id", intent.getStringExtra("task_id"));
            map.put("extData", intent.getStringExtra("extData"));
            String appId = SecurityBoxServiceFactory.getSecurityBoxService().getAppKey();
            if (type == 1) {
                c notification = e.a(context, map, appId, messageId);
                if (notification == null) {
                    Log.e(TAG, "Notify title is null");
                    return;
                }
                if (!notification.u() && f.a(context)) {
                    onNotificationReceivedInApp(context, notification.b(), notification.c(),
                            notification.f(), notification.a(), notification.j(), notification.e());
                    return;
                }
                messageNotification.a(context, notification);
                onNotification(context, notification.b(), notification.c(), notification.f());
            } else if (type == 2) {
                onMessage(context, e.a(map, appId, messageId));
            } else {
                Log.e(TAG, "Wrong message Type Define!");
            }
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "onHandleCall", e);
        }
    }

    /** A notification was shown. */
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    /** A message (not shown) arrived. */
    protected void onMessage(Context context, CPushMessage message) {
    }

    /** A shown notification was clicked; extraMap is its extras as a JSON object. */
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    /** A shown notification with nothing to open (open type 4) was clicked. */
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    /** A notification arrived while the app was in the foreground, and was not shown. */
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
    }

    /** A shown notification was swiped away. */
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    private static void open(Context context, int openType, String activity, String url) {
        Intent intent = null;
        if (openType == 1) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else if (openType == 2 && !StringUtil.isBlank(activity)) {
            intent = new Intent().setComponent(new ComponentName(context.getPackageName(), activity));
        } else if (openType == 3 && !StringUtil.isBlank(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                Log.e(TAG, "Cannot open " + intent, e);
            }
        }
    }
}
