package com.jalronex.tinsecret.shareNine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares several images at once to WeChat: downloads them (Tools.saveImageToSdCard), then hands
 * them to WeChat's share screen, "wchat" for a chat, anything else for Moments.
 */
public class ShareManager {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_SHARE_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_SHARE_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShareManager(Context context) {
        this.context = context;
    }

    public void setShareImage(final List<String> images, final String type, final String text) {
        if (!Tools.isAppAvilible(context, WECHAT_PACKAGE)) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        if (images == null || images.isEmpty()) {
            return;
        }
        Toast.makeText(context, "正在准备图片...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> uris = new ArrayList<>();
                for (String image : images) {
                    File file = Tools.saveImageToSdCard(context, image);
                    if (file != null) {
                        uris.add(uriOf(file));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        share(uris, type, text);
                    }
                });
            }
        }).start();
    }

    private Uri uriOf(File file) {
        String authority = MainApplication.fileProvider != null ? MainApplication.fileProvider : context.getPackageName() + ".fileprovider";
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }

    private void share(ArrayList<Uri> uris, String type, String text) {
        if (uris.isEmpty()) {
            Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtils.i("sharemore==", "share " + uris.size() + " images to " + type);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, "wchat".equals(type) ? WECHAT_SHARE_FRIEND : WECHAT_SHARE_TIMELINE));
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra("Kdescription", text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }
}
