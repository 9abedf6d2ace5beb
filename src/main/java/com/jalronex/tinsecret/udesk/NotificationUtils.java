/*
 * Shows a chat notification that opens UdeskChatActivity when tapped, via one lazily created
 * shared instance.
 */
package com.jalronex.tinsecret.udesk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.udesk.activity.UdeskChatActivity;

import com.jalronex.tinsecret.R;

/**
 * @功能描述 消息通知类
 */

public class NotificationUtils {
    private static NotificationUtils instance = null;
    private NotificationUtils() {}

    public static NotificationUtils getInstance() {
        // Created on the first call and reused for every later one.
        if (instance == null) {
            instance = new NotificationUtils();
        }
        return instance;
    }

    public void notifyMsg(Context inContext, String inMsg) {
        // 1.获取通知管理器
        NotificationManager manager = (NotificationManager) inContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2.准备通知栏需要展示的内容信息
        long when = System.currentTimeMillis();
        String contentTitle = inContext.getString(R.string.app_name);
        Intent intent = new Intent(inContext, UdeskChatActivity.class);
        // CLEAR_TOP brings an existing chat screen forward and closes screens above it rather than
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(inContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 3.通过Builder类来实现通知的构建
        Notification notification = new NotificationCompat.Builder(inContext)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(contentTitle)
                .setContentText(inMsg)
                .setTicker("你有新消息了")
                .setContentIntent(pendingIntent)
                .setWhen(when)
                .build();
        // Assigning flags leaves only auto-cancel, so a tap removes the notification; the OR-ed
        // defaults add vibration, lights and sound. It is posted with the fixed id 1, so each
        // message replaces the previous one.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // 4.通过通知管理者来发布通知
        manager.notify(1, notification);
    }

}
