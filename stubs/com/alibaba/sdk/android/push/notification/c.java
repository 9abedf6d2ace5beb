// Stand-in for the Alibaba Cloud push SDK's internal class com.alibaba.sdk.android.push.notification.c
// (the SDK ships it under this short name; not served by any registry here): a notification push,
// as read from the push body by e.a(Context, Map, String, String).
package com.alibaba.sdk.android.push.notification;

import java.util.Map;

public class c {
    String messageId;
    String appId;
    String title;
    String summary;
    Map<String, String> extras;
    int openType;
    String openActivity;
    String openUrl;
    boolean notifyInForeground;

    /** Whether the notification is shown even while the app is in the foreground. */
    public boolean u() {
        return notifyInForeground;
    }

    /** The title. */
    public String b() {
        return title;
    }

    /** The summary (the notification's text). */
    public String c() {
        return summary;
    }

    /** The extra key/values sent with the notification. */
    public Map<String, String> f() {
        return extras;
    }

    /** What a click opens: 1 the app, 2 an activity, 3 a URL, 4 nothing. */
    public int a() {
        return openType;
    }

    /** The activity class a click opens (open type 2). */
    public String j() {
        return openActivity;
    }

    /** The URL a click opens (open type 3). */
    public String e() {
        return openUrl;
    }
}
