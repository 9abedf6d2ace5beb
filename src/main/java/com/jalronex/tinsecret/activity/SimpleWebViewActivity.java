package com.jalronex.tinsecret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalronex.tinsecret.chat.activity.ChatWebViewActivity;

/**
 * A plain web page (service agreement, privacy policy): the chat web view screen, which reads the
 * extra "url".
 */
public class SimpleWebViewActivity extends ChatWebViewActivity {

    public static void startWebView(Context context, String url) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hideMoreMenu", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
