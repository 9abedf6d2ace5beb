/*
 * Singleton that wires the chat SDK into an activity lifecycle. initMain sets up the local
 * broadcast manager, registers a receiver for new-message notices, points the database at the app
 * files folder, hands the context to the event processor and UI helpers, then fires
 * AppDidBecomeActive. onPause, onResume and onDestroy forward to the audio player, and onDestroy
 * also unregisters the receiver, so initMain must have run first. Each notice vibrates, plays the
 * default notification sound, or both, according to AppStatusManager flags.
 */
package com.jalronex.tinsecret.chat.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.jalronex.tinsecret.chat.audio.MediaManager;
import com.jalronex.tinsecret.chat.sdk.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.ChatDBManager;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;

import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import org.json.JSONObject;

public class InitChatUtil {
    private static final String TAG = "InitChatUtil";
    private static final InitChatUtil ourInstance = new InitChatUtil();

    public static InitChatUtil getInstance() {
        return ourInstance;
    }

    private InitChatUtil() {

    }

    public void initMain(Context context, Context activityContext) {
        LocalManager.getInstance().initBroadcastManage(activityContext);
        // initBroadcastManage must run before this call, since localBroadcastManager stays null
        // until then.
        LocalManager.getInstance().localBroadcastManager.registerReceiver(vibratorReceiver, new IntentFilter("newMsgNotice"));
        ChatDBManager.getInstance().setDbPath(context.getFilesDir().getAbsolutePath());
        // Handlers read files and the app database through the processor's context.
        EventProcessor.getInstance().setContext(context);
        UIUtils.init(context);
        // The activation event is fired only after the database path and processor context are
        // set.
        EventProcessor.getInstance().handleEvent("AppDidBecomeActive", new JSONObject());
    }

    public void onPause() {
        MediaManager.pause();
    }

    public void onResume() {
        MediaManager.resume();
    }

    public void onDestroy() {
        MediaManager.release();
        LocalManager.getInstance().localBroadcastManager.unregisterReceiver(vibratorReceiver);
    }

    private BroadcastReceiver vibratorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            vibrate(context);
        }

    };

    private void vibrate(Context context) {
        try {
            // The flags are read when each notice arrives, so changing them takes effect without
            // re-registering.
            if (AppStatusManager.vibrator) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 500 ms; a failure here or in the ringtone lookup is caught and
                // logged instead of escaping the receiver.
                vibrator.vibrate(500);
            }
            if (AppStatusManager.voice) {
                Uri notice = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(context, notice);
                if (ringtone != null && !ringtone.isPlaying()) {
                    ringtone.play();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "vibrate: ", e);
        }
    }
}
