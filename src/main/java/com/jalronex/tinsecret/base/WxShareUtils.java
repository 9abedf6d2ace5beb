/*
 * Builds WeChat share and launch requests and sends them through the open SDK api instance held in
 * MainApplication.iwxapi, for text, links, images, videos and mini program cards; multi-image
 * shares instead go to WeChat activities through explicit intents. Entry points that need a remote
 * or local picture start a worker thread that loads it with getBitmap. The worker hands the Bitmap
 * back through a Handler created on the calling thread, where the picture is saved or scaled into
 * a thumbnail and the request is sent. Each Handler is built without a Looper argument, so those
 * entry points must be called on a thread that has a Looper, normally the main thread. For text,
 * image, video and link shares, a type of exactly "wechat" targets a chat session and any other
 * value, including null, targets the timeline.
 */
package com.jalronex.tinsecret.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WxShareUtils {

    /**
     * Package name that shareMultiImgToTimeLine's Handler passes to SystemUtils.isAppInstalled;
     * the explicit component names below spell the same package out literally.
     */
    public static final String PACKAGE_WECHAT="com.tencent.mm";
    /**
     * Built once at class load from UrlUtils.Wechat_Api. shareMpImg and getMinProgramCode POST a
     * JSON body {"scene": ...} here and decode the response body directly as the code image.
     */
    public static final String minProgCodeImgUrl = UrlUtils.Wechat_Api + "wxa/getwxacodeunlimit";

    /**
     * 打开微信小程序
     *
     * @param userName 小程序的原始id
     * @param path     跳转到小程序的页面
     * @param type     正式版KEY_MINIAPP_RELEASE、测试版KEY_MINIAPP_TEST、预览版KEY_MINIAPP_PREVIEW
     */
    public static void openMinProgram(String userName, String path, int type) {
        // Sent straight away on the calling thread with no picture to load. miniprogramType is
        // passed through unchecked, so callers must supply one of the SDK's release, test or
        // preview constants.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        if (!TextUtils.isEmpty(path)) {
            req.path = path;                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        }
        req.miniprogramType = type;// 可选打开 开发版，体验版和正式版
        // Uses the api instance shared through MainApplication, so it must exist before any send
        // method in this class runs.
        MainApplication.iwxapi.sendReq(req);
    }

    /**
     * 2.分享链接 type web
     *
     * @param type
     * @param url
     * @param title
     * @param des
     * @param icon
     */
    public static void shareLink(final String type, final String url, final String title, final String des, final String icon) {
        Log.i("share=", "分享链接区分-------->" + type + ",  " + url + ",  " + title + ",  " + des + ",  " + icon + ",  ");
        // With no icon the link goes out synchronously without a thumbnail; otherwise the icon
        // loads on a worker thread and the share happens only when the Handler receives it.
        if (TextUtils.isEmpty(icon)) {
            shareWeChatLink(type, url, title, des, null);
        } else {
            // Created on the caller's thread, so shareWeChatLink runs back on that thread after
            // the download. A null bitmap from an undecodable picture still shares the link, just
            // without a thumbnail.
            final Handler handlerShareWeb = new Handler() {
                @Override
                public void handleMessage(Message msg1) {
                    super.handleMessage(msg1);
                    Bitmap bitmap = (Bitmap) msg1.obj;
                    shareWeChatLink(type, url, title, des, bitmap);
                }
            };

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If getBitmap throws because of a bad path or a network error, the exception
                    // is only printed and no share is sent; the caller gets no signal.
                    try {
                        Bitmap bitmap = getBitmap(icon);
                        Message msg2 = new Message();
                        msg2.obj = bitmap;
                        handlerShareWeb.sendMessage(msg2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * 3.分享图片 type img
     *
     */
    public static void shareImg(final String type, final String url) {
        LogUtils.i("share=", "shareImg: " + url);
        Handler handlerShareWeb = new Handler() {
            @Override
            public void handleMessage(Message msg1) {
                super.handleMessage(msg1);
                Bitmap bitmap = (Bitmap) msg1.obj;
                // Only a decoded bitmap is shared; if getBitmap yielded null, nothing happens and
                // nothing reaches the caller.
                if (bitmap != null) {
                    // Saving first lets shareImg hand WeChat a file path instead of the bitmap;
                    // the path may be null when writing failed, which shareImg handles.
                    String shareImgPath = saveImageToGallery(bitmap);
                    LogUtils.i("share=", "shareImgPath: " + shareImgPath);
                    shareImg(type, bitmap, shareImgPath);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = getBitmap(url);
                    Message msg2 = new Message();
                    msg2.obj = bitmap;
                    handlerShareWeb.sendMessage(msg2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void shareImg(final String type, final Bitmap bitmap) {

        LogUtils.i("share=", "shareImg: " + type);
        // No worker thread here: the given bitmap is posted to a Handler on the current thread, so
        // saving and sending run on a later pass of this thread's message loop, after the caller
        // has returned. The bitmap is recycled during the share, so the caller must not draw it
        // afterwards.
        Handler handlerShareWeb = new Handler() {
            @Override
            public void handleMessage(Message msg1) {
                super.handleMessage(msg1);
                Bitmap bitmap = (Bitmap) msg1.obj;
                if (bitmap != null) {
                    String shareImgPath = saveImageToGallery(bitmap);
                    LogUtils.i("share=", "shareImgPath: " + shareImgPath);
                    shareImg(type, bitmap, shareImgPath);
                }
            }
        };

        Message msg2 = new Message();
        msg2.obj = bitmap;
        handlerShareWeb.sendMessage(msg2);
    }

    /**
     * @param type
     * @param scene 小程序码参数
     */
    public static void shareMpImg(final String type, final String scene) {
        LogUtils.i("share=", "shareImg: " + scene);
        // Same flow as shareImg(type, url), except that the picture is the code image returned by
        // the endpoint for this scene. A non-200 response gives a null bitmap, so nothing is
        // shared.
        final Handler handlerShareWeb = new Handler() {
            @Override
            public void handleMessage(Message msg1) {
                super.handleMessage(msg1);
                Bitmap bitmap = (Bitmap) msg1.obj;
                if (bitmap != null) {
                    String shareImgPath = saveImageToGallery(bitmap);
                    LogUtils.i("share=", "shareImgPath: " + shareImgPath);
                    shareImg(type, bitmap, shareImgPath);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body carries only the scene string; for example, scene "id=7" becomes
                    // {"scene":"id=7"}.
                    JSONObject json = new JSONObject();
                    json.put("scene",scene);

                    Bitmap bitmap = getBitmap(minProgCodeImgUrl, "post", json.toString());
                    Message msg2 = new Message();
                    msg2.obj = bitmap;
                    handlerShareWeb.sendMessage(msg2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 分享多张图片
     */
    public static void shareNativeImg(final Context context, final String title, final String[] shareImgUrls, final DownloadManager.CallBack callBack) {
        LogUtils.i("share=", "shareNativeImg: " + shareImgUrls.toString());

        // Downloads run on the worker thread, while saving, the share intent and the callback run
        // on the caller's thread through this Handler.
        final Handler handlerShareImg = new Handler() {
            @Override
            public void handleMessage(Message msg1) {
                try {
                    super.handleMessage(msg1);
                    List<Bitmap> bitmaps = (List<Bitmap>) msg1.obj;
                    if (bitmaps != null) {
                        List<String> shareImgPaths = new ArrayList<>();
                        for (Bitmap bitmap : bitmaps) {
                            // An entry that failed to decode is null, so saveImageToGallery
                            // throws; the catch below then reports onFailure instead of onSuccess.
                            shareImgPaths.add(saveImageToGallery(bitmap));
                        }
                        LogUtils.i("share=", "shareImgPath: ");
                        toNativeImg(context, title, shareImgPaths);
                    }

                    // onSuccess fires once the share activity has been started, not when the user
                    // finishes sharing, and it always receives null.
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onFailure();
                    }
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Bitmap> bitmaps = new ArrayList<>();
                    // Pictures load one at a time in array order, so the saved paths and Uris keep
                    // that order. Any exception stops the loop and reports onFailure without
                    // starting a share. An empty array still reaches the Handler and starts the
                    // activity with no images.
                    for (String shareImgUrl : shareImgUrls) {
                        Bitmap bitmap = getBitmap(shareImgUrl);
                        bitmaps.add(bitmap);
                    }
                    Message msg2 = new Message();
                    msg2.obj = bitmaps;
                    handlerShareImg.sendMessage(msg2);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onFailure();
                    }
                }
            }
        }).start();
    }

    private static void toNativeImg(Context context, String title, List<String> imagePaths) {
        // Turns saved file paths into Uris that WeChat can read, then opens its chat image share
        // screen with all of them.
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (String imagePath : imagePaths) {
            try {
                File file = new File(imagePath);
                // Below N a plain file Uri is used. From N on, handing a file Uri to another app
                // throws FileUriExposedException, so the file is inserted into MediaStore and its
                // content Uri is shared; each call adds another copy to the gallery.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUris.add(Uri.fromFile(file));
                } else {
                    // 把文件插入到系统图库
                    String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                    imageUris.add(Uri.parse(uri));
                }
            } catch (Exception e) {
                // A failure on one path skips only that image; the rest are still shared, and the
                // activity starts even if the list ends up empty.
                e.printStackTrace();
            }
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The explicit component sends the intent straight to WeChat's chat image screen, with no
        // chooser. If that activity is missing, startActivity throws, which surfaces as onFailure
        // in shareNativeImg.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

        shareIntent.setComponent(comp);

        //分享多张图片和文件
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        //纯图片
        shareIntent.setType("image/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        context.startActivity(shareIntent);
    }

    /**
     * 文本消息体
     */
    public static void shareText(String type, String text) {
        // 初始化WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title字段不起作用
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // Only the exact string "wechat" targets a chat session; null or any other value, such as
        // "moments", posts to the timeline.
        if ("wechat".equals(type)) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        MainApplication.iwxapi.sendReq(req);

    }

    /**
     * 5.分享小程序
     * icon可是网络地址 可以是本地地址
     *
     * @param miniProgramPath
     * @param username
     * @param icon
     * @param title
     * @param description
     * @param miniprogramType
     */
    public static void shareMiniProg(String miniProgramPath, String username, String icon, String title, String description, int miniprogramType) {
        // Supplies a fixed fallback web page URL and reorders the arguments for the longer
        // overload: username and icon swap positions between the two signatures, so callers must
        // match the overload they call.
        shareMiniProg("http://www.shop.example", miniProgramPath, icon, username, title, description, miniprogramType);
    }

    public static void shareMiniProg(final String webpageUrl, final String miniProgramPath, final String icon, final String userName, final String title, final String description, int miniprogramType) {

        // Set before the icon loads and never cleared here, so it keeps this value even when the
        // load fails and no card is sent.
        MainApplication.WECHATTYPE = "shareMiniProgram";
        // Unlike shareLink, there is no empty-icon shortcut and the icon is always loaded. A null
        // icon fails at startsWith and an empty one fails to open as a file, so in both cases no
        // card is sent.
        final Handler handlerShareMiniProg = new Handler() {
            @Override
            public void handleMessage(Message msg1) {
                super.handleMessage(msg1);
                Bitmap bitmap = (Bitmap) msg1.obj;
                shareMiniProgram(webpageUrl, userName, miniProgramPath, title, description, bitmap, miniprogramType);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = getBitmap(icon);
                    Message msg2 = new Message();
                    msg2.obj = bitmap;
                    handlerShareMiniProg.sendMessage(msg2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void shareMiniProgram(String url, String username, String minProgramPath, String title, String description, Bitmap bmp, int miniprogramType) {
        // Builds the card from the loaded icon. There is no type argument: the card always goes to
        // a chat session, never the timeline.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = miniprogramType;
        // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = username;     // 小程序原始id
        miniProgramObj.path = minProgramPath;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;               // 小程序消息desc

        if (bmp == null) {
            msg.thumbData = null;
        } else {
            try {
                // The thumbnail is cropped to 5:4 and then shrunk under 128 KB. Any failure,
                // including a null crop, leaves the card without a thumbnail instead of cancelling
                // it. bmpToByteArray128 recycles the cropped bitmap, so the source is recycled too
                // only when it was already 5:4 and came back unchanged.
                final Bitmap dipThumbBitmap = squareScaleBitmap(bmp);
                msg.thumbData = bmpToByteArray128(dipThumbBitmap, true);  // 小程序消息封面图片，小于128k
            } catch (Exception e) {
                msg.thumbData = null;
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
        MainApplication.iwxapi.sendReq(req);

    }

    /**
     * 6.分享视频
     */

    public static void shareVideo(final String type, final String videoUrl, final String title, final String desc, final String sendMusicThumb) {
        Log.i("share=", "分享视频区分-------->" + type + ",  " + videoUrl + ",  " + title + ",  " + desc + ",  " + sendMusicThumb + ",  ");
        // Same flow as shareLink: an empty thumbnail address sends at once without a thumbnail.
        // Otherwise the picture loads on a worker thread, and a load exception means nothing is
        // sent.
        if (TextUtils.isEmpty(sendMusicThumb)) {
            shareVideoType(type, videoUrl, title, desc, null);
        } else {
            final Handler handlerShareWeb = new Handler() {
                @Override
                public void handleMessage(Message msg1) {
                    super.handleMessage(msg1);
                    Bitmap bitmap = (Bitmap) msg1.obj;
                    shareVideoType(type, videoUrl, title, desc, bitmap);
                }
            };

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = getBitmap(sendMusicThumb);
                        Message msg2 = new Message();
                        msg2.obj = bitmap;
                        handlerShareWeb.sendMessage(msg2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    private static void shareVideoType(String type, String videoUrl, String title, String desc, Bitmap sendMusicThumb) {
        // 初始化WXVideoObject，填写url
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;

        // 用WXVideoObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg1 = new WXMediaMessage(video);
        msg1.title = title;
        msg1.description = desc;
        if (sendMusicThumb == null) {
            msg1.thumbData = null;
        } else {
            try {
                // Scaled to a fixed 120x120 whatever the aspect ratio, so non-square pictures are
                // stretched. The source is recycled right away and the scaled copy is recycled by
                // bmpToByteArray, so the caller's bitmap is unusable afterwards.
                Bitmap dipThumbBitmap = Bitmap.createScaledBitmap(sendMusicThumb, 120, 120, true);
                sendMusicThumb.recycle();

                msg1.thumbData = bmpToByteArray(dipThumbBitmap, true);
            } catch (Exception e) {
                msg1.thumbData = null;
            }
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg1;
        if ("wechat".equals(type)){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }


        MainApplication.iwxapi.sendReq(req);

    }

    // 保存图片到指定位置
    public static String saveImageToGallery(Bitmap bmp) {
        // Writes under the root of shared external storage, not app-private storage, which needs
        // storage permission. mkdir creates only the last directory level, which is enough because
        // the storage root already exists.
        String fileDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "shareImg";
        File fileDir = new File(fileDirPath);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        // The name is the current millisecond count, for example 1234567.jpg, so files build up in
        // the folder; nothing here deletes them.
        String imgName = System.currentTimeMillis() + ".jpg";
        File imgFile = new File(fileDir, imgName);
        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            // JPEG at quality 60 keeps the file small; any transparency in the bitmap is lost
            // because JPEG has no alpha channel.
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The path is returned only when writing succeeded; a write failure returns null. A
        // null bmp throws instead, which reaches the caller.
        return fileDirPath + "/" + imgName;

    }


    // 分享图片，有本地路径时优先使用路径
    private static void shareImg(String type, Bitmap bitmap, String packAge) {
        // 初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj;
        // When saveImageToGallery could not write the file, packAge is null and the bitmap itself
        // is sent. The bitmap is still required for the thumbnail below.
        if (!StringUtil.isBlank(packAge)) {
            imgObj = new WXImageObject();
            imgObj.setImagePath(packAge);
        } else {
            imgObj = new WXImageObject(bitmap);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is a stretched 90x90 copy. Recycling the source here means every public
        // image entry point consumes the bitmap it was given.
        Bitmap dipThumbBitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
        bitmap.recycle();
        msg.thumbData = bmpToByteArray(dipThumbBitmap, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        if ("wechat".equals(type)) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        MainApplication.iwxapi.sendReq(req);
    }

    private static Bitmap getBitmap(String shareImgUrl) throws Exception {
        Bitmap bitmap = null;
        // Any string starting with "http", including "https", is fetched over the network;
        // everything else is opened as a local file path. A null argument throws at startsWith.
        if (shareImgUrl.startsWith("http")) {
            URL url2 = null;
            try {
                url2 = new URL(shareImgUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Blocking network I/O, so it must stay off the main thread; every caller in this
            // class runs it on a worker thread.
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            InputStream is = null;
            try {
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                // The status is not checked here: an error status makes getInputStream throw,
                // while a successful body that is not an image decodes to null, which callers then
                // see.
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                if (is != null) is.close();
                conn.disconnect();
            }
        } else {
            // A missing file throws FileNotFoundException to the caller.
            FileInputStream fis = new FileInputStream(shareImgUrl);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }

        return bitmap;
    }

    private static Bitmap getBitmap(String shareImgUrl, String requestType, String params) throws Exception {
        // Only requestType "post" uses this method's own logic. Any other value, including null,
        // falls back to the GET or file load of getBitmap(String), and params is ignored.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        FileInputStream fis = null;
        InputStream fis2 = null;

        OutputStream outputStream = null;
        try {
            // For "post", an http address gets the JSON POST below. A non-http address is read as
            // a local file and params is ignored.
            if ("post".equals(requestType)) {
                URL url2 = null;
                if (shareImgUrl.startsWith("http")) {
                    try {
                        url2 = new URL(shareImgUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    conn = (HttpURLConnection) url2.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);

                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // The length counts bytes in the default charset, which on Android is UTF-8
                    // and matches the header; for example, {"scene":"a"} is 13 bytes.
                    conn.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
                    outputStream = conn.getOutputStream();
                    outputStream.write(params.getBytes());
                    outputStream.flush();

                    //判断请求是否成功
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        fis2 = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(fis2);
                    }
                } else {
                    fis = new FileInputStream(shareImgUrl);
                    bitmap = BitmapFactory.decodeStream(fis);
                }

            } else {
                bitmap = getBitmap(shareImgUrl);
            }


        } catch (Exception e) {
            // Rethrown so that callers' catch blocks see the original failure once the finally
            // block has closed the streams and connection.
            throw e;
        } finally {
            // Close failures are only printed; they never replace a returned bitmap or the
            // exception already propagating.
            try {
                if (fis2 != null) fis2.close();
                if (fis != null) fis.close();
                if (outputStream != null) outputStream.close();
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    // 分享链接到微信好友或朋友圈
    private static void shareWeChatLink(String type, String url, String title, String des,
                                        Bitmap sendMusicThumb) {

        Log.i("share=", "分享链接区分icon-------->" + type + ",  " + url + ",  " + title + ",  " + des + ",  " + sendMusicThumb + ",  ");
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // An empty or null title is replaced with a fixed placeholder so the card never goes out
        // untitled; the description may stay null.
        if (TextUtils.isEmpty(title)) {
            msg.title = "标题";
        } else {
            msg.title = title;
        }
        msg.description = des;


        if (sendMusicThumb == null) {
            msg.thumbData = null;
        } else {
            try {
                // Same stretched 120x120 thumbnail and immediate recycling as the video share; a
                // failure here only drops the thumbnail.
                Bitmap dipThumbBitmap = Bitmap.createScaledBitmap(sendMusicThumb, 120, 120, true);
                sendMusicThumb.recycle();

                msg.thumbData = bmpToByteArray(dipThumbBitmap, true);
            } catch (Exception e) {
                msg.thumbData = null;
            }
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if ("wechat".equals(type)) {
            req.scene = SendMessageToWX.Req.WXSceneSession;

        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

        }


        MainApplication.iwxapi.sendReq(req);
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect, and no size limit is applied,
     * unlike bmpToByteArray128. With needRecycle true, the passed bitmap must not be used again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch exists only because close
            // declares IOException.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    private static String buildTransaction(final String type) {
        // Appends the current millisecond count to the message kind, for example "img" followed by
        // the millis, and a null kind yields the millis alone. Two requests of the same kind in
        // one millisecond get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     *  分享多张图片到朋友圈
     * @param context
     * @param shareImgUrls
     */
    public static void shareMultiImgToTimeLine (final Context context,final String[] shareImgUrls) {
        // Given a posted list of Uris, returns early when the list is empty or WeChat is not
        // installed; otherwise it starts the timeline share activity with them.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                ArrayList<Uri> uris = (ArrayList<Uri>)msg.obj;
                if (uris == null || uris.isEmpty()) {
                    return;
                }
                if (!SystemUtils.isAppInstalled(context,PACKAGE_WECHAT)){
                    return;
                }
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //在N以上的版本应该对Intent.FLAG_GRANT_READ_URI_PERMISSION权限进行临时授权
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra("Kdescription", "shareMultiplePictureToTimeLine");
                context.startActivity(intent);
            }
        };
        // The worker does the whole job itself: it loads each picture, saves it as JPEG, wraps it
        // in a Uri and starts the timeline activity from this thread, without the install check.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    for (String shareImgUrl : shareImgUrls) {
                        // A picture that fails to decode makes saveImageToGallery throw, and a
                        // failed save makes new File(null) throw. Either way the whole share is
                        // abandoned with only a printed stack trace.
                        Bitmap bitmap = getBitmap(shareImgUrl);
                        String shareImgPath = saveImageToGallery(bitmap);
                        File fileRealPath = new File(shareImgPath);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                            // From N on, a FileProvider content Uri is used. This needs a provider
                            // declared with authority package name plus ".fileprovider" (for
                            // package a.b, "a.b.fileprovider") whose paths cover the shareImg
                            // folder; otherwise getUriForFile throws.
                            uris.add(FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider",fileRealPath));
                        } else {
                            uris.add(Uri.fromFile(fileRealPath));
                        }
                    }

                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    intent.setComponent(comp);
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("image/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Grants WeChat temporary read access to the content Uris, which it could
                        // not open otherwise.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra("Kdescription", "shareMultiplePictureToTimeLine");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    public static void getMinProgramCode(final String scene,final Handler handler){
        // Delivers the code image to the caller's handler instead of sharing it. obj holds the
        // Bitmap, or null after a non-200 response or any exception, so the handler must check for
        // null.
        LogUtils.i("share=","shareImg: "+scene);
        // One Message is created up front and filled in by whichever of the success or failure
        // paths runs.
        final Message message = new Message();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("scene",scene);

                    Bitmap bitmap = getBitmap(minProgCodeImgUrl,"post",json.toString());
                    message.obj = bitmap;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.obj = null;
                    handler.sendMessage(message);
                }
            }
        });
        thread.start();
    }

    /**
     * 把BIt图byte值应该是小于128kb
     *
     * @param bmp         Bit图
     * @param needRecycle 是否需要回收
     * @return
     */
    private static byte[] bmpToByteArray128(final Bitmap bmp, final boolean needRecycle) {
        // Starts with lossless PNG. While the result is over the limit, it re-encodes as JPEG at
        // quality 90, then 80, and so on. JPEG output drops any transparency.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        int size = 100;
        // Integer division sets the threshold: 140,000 bytes counts as 136 KB and triggers a
        // retry, while 132,000 bytes counts as 128 KB and is accepted, so results up to 132,095
        // bytes pass.
        while (output.toByteArray().length / 1024 > 128) {
            //大于128k时逐步降低JPEG质量重新压缩
            output.reset();//重置baos即清空baos
            size -= 10;
            // Quality drops by 10 each pass. If the picture is still too large at quality 0, the
            // next pass asks for -10, which Bitmap.compress rejects with an exception;
            // shareMiniProgram catches that and sends no thumbnail.
            bmp.compress(Bitmap.CompressFormat.JPEG, size, output);
        }
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 根据宽高等比例缩放图片，居中展示.得到规定的比例图片。
     *
     * @param bitmap 原图
     * @return 新图
     */
    public static Bitmap squareScaleBitmap(Bitmap bitmap) {
        // A null input returns null, which makes the thumbnail step in shareMiniProgram fail into
        // its no-thumbnail path.
        if (bitmap == null) {
            return null;
        }

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        //宽度/高度 = 5/4 时返回原图,不转换
        if (sourceHeight * 5 == sourceWidth * 4) {
            return bitmap;
        }
        //以短边为基准裁剪
        int cropWidth = Math.min(sourceWidth, sourceHeight);
        int cropHeight = cropWidth;
        // 计算x轴的起点
        int cropX = (sourceWidth - cropWidth) / 2;
        // 计算y轴的起点
        int cropY = (sourceHeight - cropHeight) / 2 - cropWidth / 10;
        // Both offsets move back by a tenth of the side, shifting the window up and left, and
        // clamping keeps them at 0 or more. For 1200x900: side 900, cropX 150-90=60, cropY -90
        // clamped to 0, giving 900x720 at (60,0). For 600x1000: cropX 0, cropY 200-60=140, giving
        // 600x480 at (0,140).
        cropX -= cropWidth / 10;
        if (cropX < 0) {
            cropX = 0;
        }
        if (cropY < 0) {
            cropY = 0;
        }

        int imgWidth = cropWidth;
        // Because the height is 4/5 of the shorter side and the offsets only move toward 0, the
        // window stays inside the picture. A shorter side of 1 pixel gives a height of 0, which
        // createBitmap rejects, so null comes back.
        int imgHeight = cropWidth * 4 / 5;
        try {
            return Bitmap.createBitmap(bitmap, cropX, cropY, imgWidth, imgHeight);
        }catch (Exception e){
            return null;
        }
    }

}
