// Stand-in for the Alibaba Cloud push SDK's internal class com.alibaba.sdk.android.push.notification.e
// (the SDK ships it under this short name; not served by any registry here): reads notification
// and message pushes from the push body's key/values, and shows a notification in the system
// tray. Body keys: "title", "summary", "ext" (a JSON object of extras), "openType" (1 app,
// 2 activity, 3 URL, 4 nothing), "activity", "url", "notifyInForeground" for notifications;
// "title", "content" for messages. A click or a swipe-away of the notification comes back to the
// app's MessageReceiver as NOTIFICATION_OPENED / NOTIFICATION_REMOVED.
package com.alibaba.sdk.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.common.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class e {
    private static final String CHANNEL_ID = "ams_push";

    /** The notification push in the body, or null when it has no title. */
    public static c a(Context context, Map<String, String> map, String appId, String messageId) {
        String title = map.get("title");
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        c notification = new c();
        notification.messageId = messageId;
        notification.appId = appId;
        notification.title = title;
        notification.summary = map.get("summary");
        notification.extras = new HashMap<>();
        String ext = map.get("ext");
        if (!TextUtils.isEmpty(ext)) {
            try {
                notification.extras = JSONUtils.toMap(new JSONObject(ext));
            } catch (JSONException ignored) {
            }
        }
        try {
            notification.openType = Integer.parseInt(map.get("openType"));
        } catch (NumberFormatException e) {
            notification.openType = 1;
        }
        notification.openActivity = map.get("activity");
        notification.openUrl = map.get("url");
        notification.notifyInForeground = "true".equals(map.get("notifyInForeground"));
        return notification;
    }

    /** The message push in the body. */
    public static CPushMessage a(Map<String, String> map, String appId, String messageId) {
        CPushMessage message = new CPushMessage();
        message.setMessageId(messageId);
        message.setAppId(appId);
        message.setTitle(map.get("title"));
        message.setContent(map.get("content"));
        return message;
    }

    /** Shows the notification in the system tray. */
    public void a(Context context, c notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        int id = notification.messageId == null ? 0 : notification.messageId.hashCode();
        Intent opened = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED);
        opened.setPackage(context.getPackageName());
        opened.putExtra(MessageReceiver.EXTRA_MESSAGE_ID, notification.messageId);
        opened.putExtra(MessageReceiver.EXTRA_TITLE, notification.title);
        opened.putExtra(MessageReceiver.EXTRA_SUMMARY, notification.summary);
        opened.putExtra(MessageReceiver.EXTRA_EXTRA_MAP, new JSONObject(notification.extras).toString());
        opened.putExtra(MessageReceiver.EXTRA_OPEN_TYPE, notification.openType);
        opened.putExtra(MessageReceiver.EXTRA_OPEN_ACTIVITY, notification.openActivity);
        opened.putExtra(MessageReceiver.EXTRA_OPEN_URL, notification.openUrl);
        Intent removed = new Intent(MessageReceiver.ACTION_NOTIFICATION_REMOVED);
        removed.setPackage(context.getPackageName());
        removed.putExtra(MessageReceiver.EXTRA_MESSAGE_ID, notification.messageId);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(notification.title)
                .setContentText(notification.summary)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, id + 1, removed, flags));
        manager.notify(id, builder.build());
    }
}
