/*
 * Downloads files over HTTP with one shared OkHttp client, saves base64 images to disk, and
 * reports each outcome through the abstract CallBack. The four-argument download does the blocking
 * fetch-and-write; the Context overload picks an image or video directory and delegates to it;
 * batchDownload runs that overload for each URL on a pool thread and reports progress and failures
 * to page handlers on the main thread. saveBase64Img decodes on the same pool and announces the
 * written file with a media-scan broadcast. All callers share the single instance returned by
 * getInstance.
 */
package com.jalronex.tinsecret.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.utils.Base64Img;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private OkHttpClient mClient;
    private HashMap<String, Call> downCalls;//用来存放各个下载的请求

    /**
     * Holds the lazily created singleton; compareAndSet lets threads race to create it without
     * locking.
     */
    private static final AtomicReference<DownloadManager> INSTANCE = new AtomicReference<>();

    /**
     * Type values compared in download and batchDownload; any other value falls back to the image
     * directory.
     */
    public static final String IMAGE_TYPE = "IMAGE_TYPE";
    public static final String VEDIO_TYPE = "VEDIO_TYPE";
    /**
     * 默认的h5函数
     */
    public static final String DEFAULT_PROGRESS_METHOD = "downloadProgress";
    /**
     * Default page handler names for progress and final results.
     */
    public static final String DEFAULT_RESULT_METHOD = "downloadResult";

    public static DownloadManager getInstance() {
        for (; ; ) {
            DownloadManager instance = INSTANCE.get();
            if (instance != null) return instance;
            instance = new DownloadManager();
            // If another thread installed an instance first, this one is discarded and the next
            // loop pass returns the winner's.
            if (INSTANCE.compareAndSet(null, instance)) return instance;
        }
    }

    private DownloadManager() {
        mClient = new OkHttpClient.Builder().build();
        downCalls = new HashMap<>();
    }

    /**
     * 下载并保存到本地
     *
     * @param url
     * @param savePath
     * @param callBack
     */
    public void download(final String url, final String savePath, final String fileName, final CallBack callBack) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        Response response = null;
        File partial = null;
        // 储存下载文件的目录
        try {
            File file = null;

            File dir = new File(savePath);
            // The return value of mkdirs is not checked; a directory that cannot be created
            // surfaces later as an IOException when the file is opened.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, fileName);
            // A trailing separator is added so a sibling such as "/a/imgX" cannot pass a prefix
            // test against "/a/img".
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            // Rejects names such as "../x" whose canonical path leaves the target directory; the
            // exception goes to the catch block, which then calls onFailure.
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                throw new IOException("File name resolves outside of " + dirPath + ": " + fileName);
            }
            // An existing file of the same name is never re-downloaded; onSuccess receives it as
            // it is, even if it is incomplete.
            if (!file.exists()) {
                Request request = new Request.Builder().url(url).build();
                response = mClient.newCall(request).execute();
                // Non-2xx responses are treated as failures, so an error page is never saved as
                // the file.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected response code " + response.code() + " for " + url);
                }
                is = response.body().byteStream();
                // partial marks the file as half-written until the flush succeeds; only then is it
                // cleared, so a failed transfer deletes the file instead of leaving a truncated
                // copy.
                partial = file;
                fos = new FileOutputStream(file);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                partial = null;
            }
            // An exception thrown from onSuccess is caught below, so onFailure can also run after
            // onSuccess.
            if (callBack != null) {
                callBack.onSuccess(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (partial != null) {
                partial.delete();
            }
            if (callBack != null) {
                callBack.onFailure();
            }
        } finally {
            // Streams are closed separately so a failure closing the response cannot prevent
            // closing the output file.
            try {
                if (response != null) {
                    response.body().close();
                }
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 下载并保存指定位置
     *
     * @param context
     * @param callBack
     */
    public void download(Context context, String type, String url, CallBack callBack) {
        // Any type other than the two constants uses the image directory.
        String savePath = FileUtils.getImageDirPath();
        if (IMAGE_TYPE.equals(type)) {
            savePath = FileUtils.getImageDirPath();
        } else if (VEDIO_TYPE.equals(type)) {
            savePath = FileUtils.getVideoDirPath();
        }

        // The file name is derived from the URL, so two URLs that map to the same name share one
        // file and the second is skipped as already present.
        String fileName = FileUtils.suffixUrl(url);
        download(url, savePath, fileName, callBack);
    }

    /**
     * 批量下载保存本地
     *
     * @param context
     * @param urls
     * @param h5ProgressHandler
     * @param h5ResultHandler
     * @param bridgeWebView
     */
    public void batchDownload(final Context context, final String type, final String[] urls, final String h5ProgressHandler,
                              final String h5ResultHandler, final BridgeWebView bridgeWebView) {
        //在线程池中处理
        ThreadPoolFactory.getDownLoadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Example: with 4 URLs, after the second download the progress sent is 2 * 1f / 4
                // = 0.5, posted as the string "0.5".
                final int allNum = urls.length;
                long curNum = 0;  // 统计当前执行到了第多少条数据，用于计算百分比

                //用于等待所有的url全部请求完毕之后再回调方法
                final CountDownLatch countDownLatch = new CountDownLatch(allNum);

                // Used only on the pool thread during the loop and read on the main thread after
                // await, so it needs no locking here.
                final List<String> failList = new ArrayList<>();

                // Each download blocks, so URLs are fetched one after another and each callback
                // has counted the latch down before progress is posted.
                for (final String url : urls) {
                    //执行请求网络操作
                    DownloadManager.getInstance().download(context, type, url, new CallBack() {
                        @Override
                        protected void onSuccess(File file) {
                            try {
                                Log.i("downloadImg=", "发送广播到到系统相册");
                                // Videos go through FileUtils.saveFileToAlbum; everything else is
                                // announced with a media-scanner broadcast, and errors in either
                                // path are only logged.
                                if (VEDIO_TYPE.equals(type)) {
                                    FileUtils.saveFileToAlbum(context, VEDIO_TYPE, file.getPath());
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.parse("file://" + file.getPath());
                                    intent.setData(uri);
                                    context.sendBroadcast(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The countDown sits outside the try, so every success path decrements
                            // the latch exactly once.
                            countDownLatch.countDown();
                        }

                        @Override
                        protected void onFailure() {
                            //记录失败的url，最后返回给h5
                            failList.add(url);

                            countDownLatch.countDown();
                        }
                    });
                    // Copied into a final local because the posted Runnable can only capture
                    // effectively final values.
                    curNum++;
                    final long finalCurNum = curNum;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            //向h5发送进度
                            float progress = finalCurNum * 1f / allNum;
                            // The page's reply to progress calls is ignored.
                            bridgeWebView.callHandler(h5ProgressHandler, String.valueOf(progress), new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {

                                }
                            });
                        }
                    });
                }
                // With an empty URL array the latch starts at zero, await returns at once, and the
                // result handler receives "[]".
                try {
                    //等待所有网络请求结束再继续执行
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //所有图片下载完成，向h5发送结果
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The failed URLs are serialized with Gson as a JSON array of strings; an
                        // empty array means every download succeeded.
                        bridgeWebView.callHandler(h5ResultHandler, new Gson().toJson(failList), new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * 保存bse64转图片（Android 图片保存形式为 file 通知相册更新）
     *
     * @param base64Str
     */
    public void saveBase64Img(final Context context, final String base64Str, final CallBack callBack) {
        //在线程池中处理
        ThreadPoolFactory.getDownLoadPool().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                File file = null;
                try {
                    String base64Img = base64Str;
                    // The file name is the current time in milliseconds plus ".png", so two saves
                    // within the same millisecond target the same path.
                    String imgSavePath = FileUtils.getImageDirPath() + System.currentTimeMillis() + ".png";
                    //去掉 data:...;base64, 前缀
                    if (base64Str.indexOf(",") > -1) {
                        // Keeps only the text after the first comma, so
                        // "data:image/png;base64,AAAA" becomes "AAAA"; input without a comma is
                        // decoded whole.
                        base64Img = base64Str.substring(base64Str.indexOf(",") + 1);
                    }
                    // Success requires both that the decoder reports true and that the file exists
                    // afterwards.
                    if (Base64Img.base64ToFileDefaultFlag(base64Img, imgSavePath)) {
                        file = new File(imgSavePath);
                        if (file.exists()) {
                            //通知相册更新失败不影响保存结果
                            try {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                context.sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    success = false;
                    e.printStackTrace();
                }

                // The callback runs on the pool thread, not the main thread, so callers must post
                // UI work themselves.
                if (success) {
                    if (callBack != null) {
                        callBack.onSuccess(file);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFailure();
                    }
                }
            }
        });
    }

    /**
     * 下载回调
     */
    public static abstract class CallBack {
        /**
         * Receives the saved file, or the already existing file when download found one in place.
         */
        protected abstract void onSuccess(File file);

        /**
         * Carries no cause; failures are only printed to the stack trace log.
         */
        protected abstract void onFailure();
    }
}
