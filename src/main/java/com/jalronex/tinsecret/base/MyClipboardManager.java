/*
 * Reads the first clipboard item as plain text and hands it to a callback. On Android 10 and
 * later, when an Activity is given, the read is posted to the window's decor view and the callback
 * runs later; otherwise the read is done at once and the callback runs before getClipBoardText
 * returns. Each path ends by calling the callback, with an empty string when there is no clip, no
 * item, no text or an exception.
 */
package com.jalronex.tinsecret.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/** 剪切板 */
public class MyClipboardManager {

    public interface Function{
        void invoke(String clipboardText);
    }

    public static void getClipBoardText(Activity activity, final Function callback){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null){
            getTextFromClipFromAndroidQ(activity, callback);
        }else{
            // With a null activity, the getSystemService call inside getTextFromClip throws and is
            // caught, so the callback gets an empty string.
            callback.invoke(getTextFromClip(activity));
        }
    }

    /**
     * 从剪切板获取内容，若有多个item，仅返回第一个item内容
     * 适用于Android Q及以上的系统，读取推迟到窗口的下一次消息处理时执行
     */
    private static void getTextFromClipFromAndroidQ(final Activity activity, final Function callback) {
        // Android 10 and later lets an app read the clipboard only while it has input focus, which
        // is why the read waits for the window rather than running at once.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (null != cmb && cmb.hasPrimaryClip()) {
                        ClipData clipData = cmb.getPrimaryClip();
                        if (null != clipData && clipData.getItemCount() >= 1) {
                            ClipData.Item item = clipData.getItemAt(0);
                            if (item == null) {
                                callback.invoke("");
                                return;
                            }
                            CharSequence text = item.getText();
                            if (TextUtils.isEmpty(text)) {
                                callback.invoke("");
                                return;
                            }
                            callback.invoke(text.toString());
                            return;
                        }
                    }
                }catch (Exception e){}
                // Reached when there is no clip or an exception was swallowed; a successful read
                // has already returned.
                callback.invoke("");
            }
        });
    }

    /**
     * 从剪切板获取内容，若有多个item，仅返回第一个item内容
     * 适用于Android Q以下的系统
     */
    private static String getTextFromClip(Context context) {
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != cmb && cmb.hasPrimaryClip()) {
                ClipData clipData = cmb.getPrimaryClip();
                if (null != clipData && clipData.getItemCount() >= 1) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item == null) return "";
                    CharSequence text = item.getText();
                    return TextUtils.isEmpty(text) ? "" : text.toString();
                }
            }
        } catch (Exception e) { }
        return "";
    }
}
