/*
 * Shows a full-screen splash page and decides where the user goes next. On each start it checks
 * connectivity; when online, one thread fetches a JSON config with loadJson and fills the public
 * static flags and splash arrays. A second thread waits for that one, then on the UI thread either
 * shows an upgrade dialog, shows the privacy-policy dialog, or schedules JUMP, and starts one
 * download thread per splash image. Offline, only the policy dialog and a delayed JUMPHome run.
 * Agreeing to the policy stores "1" under "privatePolicy" in StoreHelper, so later starts skip the
 * dialog.
 */
package com.jalronex.tinsecret.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.gsonResponse.AlertModal;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    private ImageView start_img;
    private AlertDialog dialog;
    /**
     * Kept in one field so that onStart and the UI-thread block can cancel a jump that is already
     * posted before they post another.
     */
    private final Handler jumpHandler = new Handler();
    /**
     * Delay in milliseconds before either jump runs. It is not final.
     */
    private static long DELAY_TIME = 2500;
    /**
     * The fetch thread writes these four static fields and the UI thread reads them. Because they
     * are static, values from an earlier start stay in place when a later response lacks the key.
     */
    public static boolean forceUpdate;
    public static boolean isMaintaining;
    public static JSONArray VersionDesc;
    public static String VersionCode;
    /**
     * Opens GuideActivity when the splash list gave at least one image, and MainActivity
     * otherwise. Both branches finish this activity, so Back does not return to the splash.
     */
    Runnable JUMP = new Runnable() {
        @Override
        public void run() {
            if (url_guide != null && url_guide.length > 0) {
                Intent intent = new Intent(StartActivity.this, GuideActivity.class);
                StartActivity.this.startActivity(intent);
                StartActivity.this.finish();
            } else {
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                StartActivity.this.startActivity(intent);
                StartActivity.this.finish();
            }
        }
    };
    /**
     * Used only on the offline path. It always opens MainActivity, whatever url_guide holds.
     */
    Runnable JUMPHome = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            StartActivity.this.startActivity(intent);
            StartActivity.this.finish();
        }
    };

    /**
     * Parallel arrays with one slot per splash entry, all of the same length. finishTag[i] is "0"
     * until image i has been stored or found on disk, and "1" after that. They are replaced only
     * when the response has a non-empty splash list, so an empty list keeps the arrays from an
     * earlier start.
     */
    public static String[] url_guide, LinkURL, url_guide_load, finishTag, skips, imgEndStr;
    public static boolean isConnect = true;
    /**
     * Base endpoint only; onStart appends the platform and version query.
     */
    private static String DownloadURL = UrlUtils.GuideImgAndVersion;
    private StoreHelper storeHelper;
    /**
     * Set in onCreate and used as the context when the policy links open a web view.
     */
    public static StartActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        // initPermission has an empty body in this class.
        initPermission();
        start_img = (ImageView) findViewById(R.id.start_img);
        storeHelper = new StoreHelper(this);
        instance = this;
        setTrajectory(1);

    }

    /**
     * 判断是否运行
     *
     * @param context
     * @param cls
     * @return
     */
    public static boolean isLaunchedActivity(Context context, Class<?> cls) {
        // Resolves cls to a component, then scans at most 10 running tasks for one whose base
        // activity is that component. Returns false when the class does not resolve or no task
        // matches. On newer platform versions getRunningTasks reports only the caller's own tasks.
        Intent intent = new Intent(context, cls);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); //获取最近的10个任务
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;  //跳出循环，优化效率
                }
            }
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Overridden below with an empty body, so this call does nothing here.
        checkLoginOther();
        LogUtils.i("urlAwake=", "startActivity onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen comes back to the front, so jumps still pending
        // from the last start are dropped first. Otherwise the next screen could open twice.
        jumpHandler.removeCallbacks(JUMP);
        jumpHandler.removeCallbacks(JUMPHome);
        // The result is also kept in the public static isConnect.
        isConnect = isConnected();//判断是否能链接互联网
        if (isConnect) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int i = 0;
                        // loadJson blocks, which is why it runs on this thread. If it returns
                        // null, urljson.toString() throws, the catch at the end stops parsing, and
                        // every static field keeps its earlier value.
                        JSONObject urljson = loadJson(DownloadURL + "?platform=Android&version=" + getVersionName());//获取版本与引导图的JSONObject
                        LogUtils.i("TAG==", "versionName: " + getVersionName() + "   urljson------>" + urljson.toString());
                        // Each optional key is read only when present. On a first run an absent
                        // flag therefore stays false.
                        if (urljson.getJSONObject("data").has("isMaintaining")) {
                            isMaintaining = urljson.getJSONObject("data").getBoolean("isMaintaining");
                        }
                        if (urljson.getJSONObject("data").has("forceUpdate")) {
                            forceUpdate = urljson.getJSONObject("data").getBoolean("forceUpdate");
                        }
                        if (urljson.getJSONObject("data").has("version")) {
                            if (urljson.getJSONObject("data").getJSONObject("version").has("versionCode")) {
                                VersionCode = urljson.getJSONObject("data").getJSONObject("version").getString("versionCode");
                            }
                            if (urljson.getJSONObject("data").getJSONObject("version").has("descs")) {
                                VersionDesc = urljson.getJSONObject("data").getJSONObject("version").getJSONArray("descs");
                            }
                        }
                        // "splash" is required: if it is missing, getJSONArray throws and the
                        // arrays are left as they were.
                        JSONArray jsonArray = urljson.getJSONObject("data").getJSONArray("splash");
                        if (jsonArray.length() > 0) {
                            LinkURL = new String[jsonArray.length()];
                            url_guide = new String[jsonArray.length()];
                            url_guide_load = new String[jsonArray.length()];
                            finishTag = new String[jsonArray.length()];
                            skips = new String[jsonArray.length()];
                            imgEndStr = new String[jsonArray.length()];
                            while (i < jsonArray.length()) {
                                // Starts each image as not yet downloaded; the download threads
                                // set it to "1".
                                finishTag[i] = "0";
                                LogUtils.i("guide=", "jsonArray.length()--->" + jsonArray.length() + "====" + i);
                                if (urljson.getJSONObject("data").getJSONArray("splash").getJSONObject(i).has("skips")) {
                                    skips[i] = urljson.getJSONObject("data").getJSONArray("splash").getJSONObject(i).getString("skips");
                                } else {
                                    // An entry without "skips" gets "0".
                                    skips[i] = "0";
                                }
                                // The full image URL is the prefix from imgResouses plus the
                                // entry's relative "img" path. For a prefix P and img "a/b.png",
                                // url_guide is P + "a/b.png", url_guide_load is "b.png" and
                                // imgEndStr is ".png".
                                url_guide[i] = imgResouses() + urljson.getJSONObject("data").getJSONArray("splash").getJSONObject(i).getString("img");//获取图片url
                                url_guide_load[i] = getImageName(url_guide[i]);
                                imgEndStr[i] = imgEnd(url_guide[i]);
                                if (urljson.getJSONObject("data").getJSONArray("splash").getJSONObject(i).has("link")) {
                                    LinkURL[i] = urljson.getJSONObject("data").getJSONArray("splash").getJSONObject(i).getString("link");//获取图片跳转url
                                } else {
                                    // An entry without "link" gets an empty string, never null.
                                    LinkURL[i] = "";
                                }
                                LogUtils.v("TAG==", "url_guide" + i + "--->" + url_guide[i]);
                                LogUtils.v("TAG==", "url_link" + i + "--->" + LinkURL[i]);
                                LogUtils.v("TAG==", "url_guide_load" + i + "--->" + url_guide_load[i]);
                                LogUtils.v("TAG==", "skip" + i + "--->" + skips[i]);
                                i++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            // The fetch is awaited on a thread of its own, so the UI thread is not held while the
            // network is slow; the flags read below are the ones just parsed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt is ignored, and the UI step then proceeds with whatever the
                        // fetch has parsed so far.
                        thread.join();
                    } catch (InterruptedException e) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left while the fetch ran. A fetch from an
                            // earlier start may have scheduled the jump already.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            jumpHandler.removeCallbacks(JUMP);
                            try {
                                // Maintenance is checked before the forced update. In either case
                                // no JUMP is posted here, so the splash stays open behind the
                                // dialog.
                                if (isMaintaining) {
                                    showUpgradeDialog("1", 0);
                                } else if (forceUpdate) {
                                    showUpgradeDialog("2", 0);
                                } else {
                                    // Until the policy has been accepted, JUMP is posted only from
                                    // the agree button's callback.
                                    if (!"1".equals(storeHelper.getString("privatePolicy"))) {
                                        showPrivatePolicyDialog(new AlertModal.BtnClick() {
                                            @Override
                                            public void onClick() {
                                                LogUtils.i("TAG==", "11111111");
                                                // The Handler belongs to the main thread, so the
                                                // jump runs there after DELAY_TIME (2500 ms).
                                                jumpHandler.postDelayed(JUMP, DELAY_TIME);
                                            }
                                        });
                                    } else {
                                        LogUtils.i("TAG==", "11111111");
                                        jumpHandler.postDelayed(JUMP, DELAY_TIME);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            try {
                                // If no splash list has ever been parsed, url_guide is null,
                                // length throws, the catch below logs it, and no downloads start.
                                for (int i = 0; i < url_guide.length; i++) {
                                    // finalIS is the one-based position used to name the second
                                    // copy. For index 0 with ending ".png", that copy is "1.png"
                                    // in the guide image folder.
                                    final int finalIS = i + 1;
                                    final int finalI = i;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            InputStream is = null;
                                            HttpURLConnection conn = null;
                                            FileOutputStream fos = null;
                                            FileOutputStream defFos = null;

                                            try {
                                                // Only the connect timeout is set, at 3000 ms.
                                                conn = (HttpURLConnection) new URL(url_guide[finalI]).openConnection();
                                                conn.setConnectTimeout(3000);
                                                // Any status other than 200 goes to the catch, so
                                                // finishTag for this index stays "0".
                                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                                    is = conn.getInputStream();
                                                } else {
                                                    throw new Exception();
                                                }
                                                LogUtils.i("guide=", "image+" + finalI + "----->" + getImageName(url_guide[finalI]));
                                                // file is named after the image and file2 after the
                                                // position, so two downloads whose URLs end in the
                                                // same name share one file but keep separate
                                                // numbered copies.
                                                File file = new File(FileUtils.getGuideImgPath(StartActivity.this) + getImageName(url_guide[finalI]));
                                                File file2 = new File(FileUtils.getGuideImgPath(StartActivity.this) + finalIS + imgEndStr[finalI]);
                                                // mkdir creates only the last directory level of the
                                                // path.
                                                if (!file.getParentFile().exists()) {
                                                    file.getParentFile().mkdir();
                                                }
                                                if (!file2.getParentFile().exists()) {
                                                    file2.getParentFile().mkdir();
                                                }
                                                // Creates an empty file2 if none exists, so the
                                                // length test below sees 0 and downloads the image.
                                                if (!file2.exists()) {
                                                    file2.createNewFile();
                                                }
                                                // A file already stored under the same image name,
                                                // with a non-empty second copy, is not fetched
                                                // again but still marks this index done.
                                                if (!file.exists() || file2.length() == 0) {
                                                    // The body is written to a ".part" file first and
                                                    // renamed to the final name only after both copies
                                                    // are written. A failed download therefore never
                                                    // leaves a partial file under the image name, and
                                                    // the next start fetches it again.
                                                    File part = new File(file.getPath() + ".part");
                                                    fos = new FileOutputStream(part);
                                                    byte[] buf = new byte[1024];
                                                    int ch;
                                                    while ((ch = is.read(buf)) != -1) {
                                                        fos.write(buf, 0, ch);
                                                    }
                                                    fos.close();
                                                    LogUtils.v("TAG==", "Download-" + finalI + "-success " + url_guide_load[finalI]);
                                                    is.close();
                                                    is = new FileInputStream(part);
                                                    defFos = new FileOutputStream(file2);
                                                    byte[] defBuf = new byte[1024];
                                                    int defCh;
                                                    while ((defCh = is.read(defBuf)) != -1) {
                                                        defFos.write(defBuf, 0, defCh);
                                                    }
                                                    defFos.close();
                                                    is.close();
                                                    // If the rename fails, the catch runs, finishTag
                                                    // stays "0" and the part file is left in place.
                                                    if (!part.renameTo(file)) {
                                                        throw new Exception();
                                                    }
                                                    LogUtils.v("TAG==", "DownloadDefault-" + finalI + "-success " + finalIS + imgEndStr[finalI]);
                                                } else {
                                                    LogUtils.v("TAG==", "image" + finalI + "已存在");
                                                }
                                                // Reached both after a fresh download and when the
                                                // file was already present. Each thread writes only
                                                // its own index.
                                                finishTag[finalI] = "1";
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtils.v("TAG==", "DownloadFailed " + finalI + "===" + finalIS + imgEndStr[finalI] + e.toString());
                                            } finally {
                                                // Runs on every path. closeQuietly skips nulls and
                                                // ignores errors from streams that are already
                                                // closed.
                                                closeQuietly(is);
                                                closeQuietly(fos);
                                                closeQuietly(defFos);
                                                if (conn != null) {
                                                    conn.disconnect();
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();

        } else {
            // Offline there is no fetch and no download, and the route is always JUMPHome, after
            // the policy dialog if it has not been accepted yet.
            if (!"1".equals(storeHelper.getString("privatePolicy"))) {
                showPrivatePolicyDialog(new AlertModal.BtnClick() {
                    @Override
                    public void onClick() {
                        jumpHandler.postDelayed(JUMPHome, DELAY_TIME);
                    }
                });
            } else {
                jumpHandler.postDelayed(JUMPHome, DELAY_TIME);
            }
        }
    }

    /**
     * Reads the whole response line by line, joins the lines without separators and parses the
     * result as one JSON object. The connect and read timeouts are both 3000 ms. Any failure, such
     * as a timeout, a bad URL or invalid JSON, is printed and null is returned. The call blocks,
     * and Android throws if network I/O runs on the main thread, so callers must use a worker
     * thread.
     */
    public static JSONObject loadJson(String urlAddr) {
        JSONObject jsonContont = null;
        StringBuilder urlstring = new StringBuilder();
        try {
            URL url = new URL(urlAddr);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            try {
                String tmp;
                while ((tmp = buffer.readLine()) != null) {
                    urlstring.append(tmp);
                }
            } finally {
                // Closes the reader even when reading fails partway.
                buffer.close();
            }
            jsonContont = new JSONObject(urlstring.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonContont;
    }

    /**
     * Closes c if it is not null and ignores any exception from close, so finally blocks can pass
     * streams that may never have been opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    public void initPermission() {
    }

    /**
     * 获取图片名
     */
    public String getImageName(String img_guide) {
        // Returns the text after the last '/'. For example, "a/b.png" gives "b.png", and a string
        // with no '/' is returned whole. Because split drops trailing empty strings, "a/" gives
        // "a".
        String[] imgs = img_guide.split("/");
        return imgs[imgs.length - 1];
    }

    /**
     * Returns the last four characters when the string is longer than four, and ".jpg" otherwise
     * or when it is null or empty. For example, "x/b.png" gives ".png", but "x/b.jpeg" gives
     * "jpeg" without the dot.
     */
    public String imgEnd(String imgStr) {
        try {
            if (!TextUtils.isEmpty(imgStr)) {
                if (imgStr.length() > 4) {
                    return imgStr.substring(imgStr.length() - 4, imgStr.length());
                }
            }
            return ".jpg";
        } catch (Exception e) {
            return ".jpg";
        }

    }

    @Override
    public boolean isConnected() {
        ConnectivityManager connectivity = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            //判断当前网络是否已经连接
            return true;
        }
        return false;
    }

    /**
     * A stored "resource" value takes priority. Without it, the test environment uses the test
     * prefix; otherwise "isabroad" equal to "1" picks the abroad prefix, and any other value picks
     * the default one.
     */
    public String imgResouses() {
        if (TextUtils.isEmpty(storeHelper.getString("resource"))) {
            if ("test".equals(UrlUtils.ENVIRONMENT_PARAMES)) {
                return UrlUtils.ImgUrl_test;
            } else {
                if ("1".equals(storeHelper.getString("isabroad"))) {
                    return UrlUtils.ImgUrl_abroad;
                } else {
                    return UrlUtils.ImgUrl;
                }
            }
        }
        return storeHelper.getString("resource");
    }

    private AlertDialog dialog_private;

    /**
     * Builds the dialog only when none is currently shown. While one is open, a second call does
     * nothing and its btnClick is never run. The dismiss listener clears the field, so a later
     * call can build the dialog again. Neither Back nor a tap outside closes it, so the user must
     * pick a button.
     */
    public void showPrivatePolicyDialog(final AlertModal.BtnClick btnClick) {
        if (dialog_private == null) {
            dialog_private = new AlertDialog.Builder(this, R.style.testDlg).create();
            Window window = dialog_private.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.y = -100;
            window.setAttributes(lp);
            dialog_private.show();
            dialog_private.setCancelable(false);// 不可以用“返回键”取消
            dialog_private.setCanceledOnTouchOutside(false);
            dialog_private.setContentView(R.layout.private_policy_modal);
            dialog_private.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog_private = null;
                }
            });

            TextView authFail_text = (TextView) dialog_private.findViewById(R.id.content_text);
            textViewAppend(authFail_text);

            LinearLayout llCancel = (LinearLayout) dialog_private.findViewById(R.id.llCancel);
            llCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Declining dismisses the dialog and ends the whole process.
                        dialog_private.dismiss();
                        System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            LinearLayout llAgree = (LinearLayout) dialog_private.findViewById(R.id.llAgree);
            llAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog_private.dismiss();
                        // The acceptance is saved before the callback runs, so later starts skip
                        // the dialog even if the callback fails.
                        storeHelper.setString("privatePolicy", "1");
                        if (btnClick != null) {
                            btnClick.onClick();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds the policy text from the starting string, a clickable agreement title, a joining
     * character, a clickable privacy title and the ending string. Each title opens
     * SimpleWebViewActivity with its own URL. The LinkMovementMethod lets the ClickableSpans
     * receive taps; without it, the titles would not respond.
     */
    private void textViewAppend(final TextView textView) {
        try {
            SpannableString string1 = new SpannableString(getString(R.string.private_policy_start));
            SpannableString string2 = new SpannableString("《服务协议》");
            string2.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    SimpleWebViewActivity.startWebView(instance, ImApi.chatProtocol);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        super.updateDrawState(ds);
                        //设置文字颜色
                        ds.setColor(getResources().getColor(R.color.red1));
                        // 去掉下划线
                        ds.setUnderlineText(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, 0, string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString string3 = new SpannableString("和");
            SpannableString string4 = new SpannableString("《隐私政策》");
            string4.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    SimpleWebViewActivity.startWebView(instance, ImApi.privacy);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        super.updateDrawState(ds);
                        //设置文字颜色
                        ds.setColor(getResources().getColor(R.color.red1));
                        // 去掉下划线
                        ds.setUnderlineText(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, 0, string4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString string5 = new SpannableString(getString(R.string.private_policy_end));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.append(string1);
            textView.append(string2);
            textView.append(string3);
            textView.append(string4);
            textView.append(string5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty here, so the call in onResume does nothing on this screen.
     */
    @Override
    public void checkLoginOther() {

    }
}
