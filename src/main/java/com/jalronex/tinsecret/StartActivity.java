/*
 * Splash screen. When the device is online, it loads a JSON config from
 * HttpsUrl.GuideImgAndVersion on a background thread and stores the version data and the "splash"
 * entries in public static arrays. It then starts one thread per splash image, each saving the
 * image under "images/" in the app's files directory. After DELAY_TIME the JUMP runnable opens
 * GuideActivity if any splash URLs were loaded and MainActivity otherwise; when offline,
 * MainActivity opens after the same delay. Each finishTag entry becomes "1" once that image's
 * numbered copy has been written.
 */
package com.jalronex.tinsecret;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.jalronex.tinsecret.okhttp.HttpsUrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    private StoreHelper storeHelper;
    /**
     * Delay in milliseconds before either jump runnable moves on from the splash screen.
     */
    private static long DELAY_TIME = 2500;
    private static final String ImgURL="http://images.example";
    private static String DownloadURL= HttpsUrl.GuideImgAndVersion;
    /**
     * url_guide, url_guide_load, skips, imgEndStr, finishTag and LinkURL are parallel arrays,
     * indexed by the position of the entry in the config's "splash" array.
     */
    public static String[] url_guide;
    public static String[] url_guide_load;
    public static String[] skips;
    public int numDef = 3;
    public static String[] imgEndStr;
    public static String[] finishTag;
    private ProgressBar progressBar;
    private Thread Download1;
    /**
     * Set in onCreate with a trailing slash, so the download threads can append file names
     * directly.
     */
    private String fileURL = "";
    private int i = 1;
    /**
     * Holds three empty links until a config with at least one splash entry replaces it.
     */
    public static String[] LinkURL = new String[]{"", "", ""};
    /**
     * Stays empty unless the config has data.version.versionCode.
     */
    public static String VersionCode = "";
    public static JSONArray VersionDesc;
    public static boolean DownloadFlag1 = false;
    public static boolean DownloadFlag2 = false;
    public static boolean DownloadFlag3 = false;
    public static boolean DownloadFlag4 = false;
    public static boolean DownloadFlag5 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storeHelper = new StoreHelper(this);
        // Must come before setContentView, since Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        fileURL = MainApplication.application.getFilesDir().getAbsolutePath() + "/images/";

    }

    @Override
    protected void onStart() {
        super.onStart();
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        if (MainApplication.application.isConnected()) {
            final Handler jumpHandler = new Handler();
            // Scheduled before the config is loaded, so the delay includes the time the UI thread
            // spends waiting in join below.
            jumpHandler.postDelayed(JUMP, DELAY_TIME);
            Runnable loadGuideImg = new Runnable() {
                @Override
                public void run() {
                    // 取得guide的URL地址

                    // 读取json数据
                    try {
                        // loadJson returns null on any network or parse failure; json.toString()
                        // then throws, the catch below prints it, and the arrays are left as they
                        // were.
                        JSONObject json = loadJson(DownloadURL);
                        Log.i("TAG==", "urljson------>" + json.toString());
                        // 更新的数据的version和更新文字desc
                        if (json.getJSONObject("data").has("version")) {
                            if (json.getJSONObject("data").getJSONObject("version").has("versionCode")) {
                                VersionCode = json.getJSONObject("data").getJSONObject("version").getString("versionCode");
                            }
                            if (json.getJSONObject("data").getJSONObject("version").has("descs")) {
                                VersionDesc = json.getJSONObject("data").getJSONObject("version").getJSONArray("descs");
                            }
                        }

                        // A missing "splash" array throws after the version data has already been
                        // stored.
                        int jsonArray = json.getJSONObject("data").getJSONArray("splash").length();
                        // With an empty splash array, the static arrays keep their earlier values,
                        // which are null on the first start in a process.
                        if (jsonArray > 0) {
                            LinkURL = new String[jsonArray];
                            url_guide = new String[jsonArray];
                            url_guide_load = new String[jsonArray];
                            finishTag = new String[jsonArray];
                            skips = new String[jsonArray];
                            imgEndStr = new String[jsonArray];
                            for (int i = 0; i < jsonArray; i++) {
                                // Each image starts as not finished; the download thread sets "1"
                                // only after the numbered copy is written.
                                finishTag[i] = "0";
                                Log.i("TAG===", "jsonArray.length()--->" + jsonArray + "====" + i);
                                if (json.getJSONObject("data").getJSONArray("splash").getJSONObject(i).has("skips")) {
                                    skips[i] = json.getJSONObject("data").getJSONArray("splash").getJSONObject(i).getString("skips");
                                } else {
                                    // An entry with no "skips" field gets "0".
                                    skips[i] = "0";
                                }
                                // 拼接URL
                                url_guide[i] = HttpsUrl.headImgUrl + json.getJSONObject("data").getJSONArray("splash").getJSONObject(i).getString("img") ;
                                // The cache name is the last path segment of the full image URL.
                                url_guide_load[i] = getImageName(url_guide[i]);
                                // Keeps the last four characters as the extension, which is used
                                // to name the numbered copy.
                                imgEndStr[i] = imgEnd(url_guide[i]);
                                if (json.getJSONObject("data").getJSONArray("splash").getJSONObject(i).has("link")) {
                                    LinkURL[i] = json.getJSONObject("data").getJSONArray("splash").getJSONObject(i).getString("link");
                                } else {
                                    LinkURL[i] = "";
                                }
                                Log.v("TAG==", "url_guide" + i + "--->" + url_guide[i]);
                                Log.v("TAG==", "url_link" + i + "--->" + LinkURL[i]);
                                Log.v("TAG==", "url_guide_load" + i + "--->" + url_guide_load[i]);
                                Log.v("TAG==", "skip" + i + "--->" + skips[i]);
                            }
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            };

            Thread thread = new Thread(loadGuideImg);
            thread.start();

            try {
                // Blocks the UI thread until the config load ends, which gives up after 3 s without
                // an answer, so url_guide is filled before the download loop reads it.
                thread.join();
            } catch (Exception e) {

            }

            try {

                // If the config load failed on the first start, url_guide is null and .length
                // throws; the catch below then cancels JUMP and opens MainActivity at once.
                for (int index = 0; index < url_guide.length; index++) {
                    final int finalI = index;
                    // The numbered copies are 1-based, e.g. entry 0 with imgEndStr ".png" is
                    // copied to fileURL + "1.png".
                    final int finalIS = index + 1;
                    Runnable AsyncDownload1 = new Runnable() {
                        @Override
                        public void run() {
                            // Here the code for downloading and saving to storage
                            HttpURLConnection conn = null;
                            try {
                                URL url = new URL(url_guide[finalI]);
                                // 打开连接
                                conn = (HttpURLConnection) url.openConnection();
                                // 设置超时间为3秒
                                conn.setConnectTimeout(3 * 1000);
                                // The response code is checked before the cache, so an image that
                                // is already cached still needs a 200 response, or it is neither
                                // copied nor marked finished.
                                if (conn.getResponseCode() != 200) {
                                    throw new Exception();
                                }

                                // 转换为输入流
                                InputStream is = conn.getInputStream();
                                // 声明字节数组
                                byte[] sg = new byte[1024];
                                int len = 0;

                                // The "new"-prefixed file marks a finished download. If it exists,
                                // the download is skipped and only the numbered copy is refreshed.
                                File cache_path = new File(fileURL + "new" + getImageName(url_guide[finalI]));
                                File path = new File(fileURL + finalIS + imgEndStr[finalI]);

                                Log.i("TAG===", "image+" + finalI + "----->" + getImageName(url_guide[finalI]));

                                // mkdir creates only the last level, which works because the
                                // parent is the app's files directory.
                                if (!cache_path.getParentFile().exists()) {
                                    cache_path.getParentFile().mkdir();
                                }
                                if (!path.getParentFile().exists()) {
                                    path.getParentFile().mkdir();
                                }
                                if (!path.exists()) {
                                    path.createNewFile();
                                }
                                if (!cache_path.exists()) {
                                    cache_path.createNewFile();
                                    // 创建文件输出流
                                    FileOutputStream fos = new FileOutputStream(cache_path);
                                    // If writing or closing fails, the partial file is deleted, so
                                    // a later start does not treat it as a finished download.
                                    boolean saved = false;
                                    try {
                                        while ((len = is.read(sg)) != -1) {
                                            fos.write(sg, 0, len);
                                        }
                                        fos.close();
                                        saved = true;
                                    } finally {
                                        if (!saved) {
                                            cache_path.delete();
                                            fos.close();
                                        }
                                    }

                                    Log.v("TAG==", "Download-" + finalI + "-success " + fileURL + url_guide_load[finalI]);
                                } else {
                                    Log.v("TAG==", "image" + finalI + "已存在");
                                }

                                // copy the saved image to the numbered file
                                FileInputStream cached = new FileInputStream(cache_path);
                                try {
                                    FileOutputStream fos1 = new FileOutputStream(path);
                                    try {
                                        len = 0;
                                        while ((len = cached.read(sg)) != -1) {
                                            fos1.write(sg, 0, len);
                                        }
                                    } finally {
                                        fos1.close();
                                    }
                                } finally {
                                    cached.close();
                                }
                                is.close();

                                Log.v("TAG==", "DownloadDefault-" + finalI + "-success " + fileURL + finalIS + imgEndStr[finalI]);
                                // Reached only after the copy succeeds; any exception above leaves
                                // the entry at "0".
                                finishTag[finalI] = "1";
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.v("TAG==", "Downloadqqq" + finalI + " failed " + fileURL + finalIS + imgEndStr[finalI] + e.toString());

                            } finally {
                                // Runs on success and failure alike, releasing the connection
                                // opened for this image.
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }
                    };
                    // The download threads are never joined, so JUMP can fire while images are
                    // still being saved.
                    new Thread(AsyncDownload1).start();
                }
            } catch (Exception e) {
                // Handles failures of the loop itself, such as url_guide being null, by skipping
                // the splash delay entirely.
                jumpHandler.removeCallbacks(JUMP);
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }

        } else {
            // Offline starts never load a config and always end in MainActivity.
            new Handler().postDelayed(JUMPHome, DELAY_TIME);
        }
    }

    Runnable JUMP = new Runnable() {
        @Override
        public void run() {
            // url_guide is static, so entries loaded by an earlier start in the same process also
            // lead to GuideActivity.
            if (url_guide != null && url_guide.length > 0) {
                Intent intent = new Intent(StartActivity.this, GuideActivity.class);
                startActivity(intent);
                finish();

            } else {
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    Runnable JUMPHome = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };


    /**
     * 读取url中的json数据
     */
    public static JSONObject loadJson(String url) {
        //        URL 中要获取的json数据
        StringBuilder json = new StringBuilder();
        try {
            // Both timeouts are 3 seconds; the read timeout applies to each blocking read, not to
            // the whole response.
            URL urlObject = new URL(url);
            URLConnection uc = urlObject.openConnection();
            uc.setConnectTimeout(3000);
            uc.setReadTimeout(3000);
            BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            String inputLine = null;
            try {
                // Lines are joined without separators, which does not change the meaning of the
                // JSON.
                while ((inputLine = in.readLine()) != null) {
                    json.append(inputLine);
                }
            } finally {
                in.close();
            }
            // Returns null for a malformed URL, an I/O error or invalid JSON; other runtime
            // exceptions reach the caller.
            return new JSONObject(json.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getImageName(String url) {
        String[] imgaes = url.split("/");
        return imgaes[imgaes.length - 1];
    }

    public String imgEnd(String url) {
        String imgTail = ".jpg";
        try {
            // URLs of four characters or fewer fall back to ".jpg"; otherwise the last four
            // characters are taken as they are, e.g. "a.jpeg" gives "jpeg", without the dot.
            if (!TextUtils.isEmpty(url) && url.length() > 4) {
                imgTail = url.substring(url.length() - 4, url.length());
            }
        } catch (Exception e) {
        }
        return imgTail;
    }

}
