/*
 * Hosts the React Native screen named "app_rn_frontend" and wires native services around it: local
 * databases, local broadcasts, a location client, media playback, a payment callback handler and
 * an in-app update flow. onCreate sets up the helpers in a fixed order, starts location updates
 * and compares the server version with the installed one. When a newer version exists, a dialog
 * offers a download that runs on a worker thread, checks the package name and signature, and then
 * launches the system installer. Static fields on this class and on MainApplication carry the
 * current activity, context, coordinates and dialogs between these steps and the static helpers.
 */
package com.jalronex.tinsecret;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.priberio.sdk.ScanManager;
import com.jalronex.tinsecret.chat.audio.MediaManager;
import com.jalronex.tinsecret.chat.broadcast.LocalManager;
import com.jalronex.tinsecret.chat.event.EventProcessor;
import com.jalronex.tinsecret.chat.sql.LitePalManager;
import com.jalronex.tinsecret.chat.sql.NoticeHelper;
import com.jalronex.tinsecret.cmbPay.CallBackActivity;
import com.jalronex.tinsecret.cmbPay.CmblifeSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class MainActivity extends ReactActivity {
  /**
   * Set in onCreate so other code can reach the running activity statically.
   */
  public static Activity mainActivity;
  LocationClient mLocClient;
  /**
   * Both stay empty strings until the location listener accepts its first usable fix, and are then
   * replaced with the latest latitude and longitude as text.
   */
  public static String curLatitude = "";
  public static String curLongitude = "";
  public MyLocationListenner myListener = new MyLocationListenner();
  private MyLocationConfiguration.LocationMode mCurrentMode;
  BitmapDescriptor mCurrentMarker;

  private StoreHelper storeHelper;
  /**
   * Target of the most recent download, assigned by DownloadApk before writing starts.
   */
  static File apkFile;
  /**
   * Shared by showUpdateDialog and its click listeners, so each listener dismisses whichever
   * dialog was shown last.
   */
  private static AlertDialog dialog;

  public int isInCN = 2;

  // 该activity主要用来处理结果回调
  private CallBackActivity callBackActivity = new CallBackActivity(this);

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Publishes this instance to the MainApplication statics that downImg, showUpdateDialog,
    // downloadApk and installApk read instead of taking a context argument.
    MainApplication.activity = this;
    MainApplication.context = this;
    return "app_rn_frontend";
  }

  /**
   * Builds an SDFileHelper on MainApplication.activity and returns whatever savePicture yields for
   * the given url.
   */
  public static String downImg(String url){
    SDFileHelper sdFileHelper = new SDFileHelper(MainApplication.activity);
    return sdFileHelper.savePicture(url);
  }

  /**
   * Time of the last back press that showed the exit hint; 0 means none yet.
   */
  private long exitTime = 0;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    try {
      // Everything below shares one try block, so an exception at any step skips all later steps,
      // including starting location updates and the version check.
      mainActivity = this;
      NoticeHelper.getInstance().setContext(MainActivity.this).setDbPath(getApplicationContext().getFilesDir().getPath());
      // The context and database path must be set on the helper before buildHelper runs.
      NoticeHelper.getInstance().buildHelper(1);
      LocalManager.getInstance().initBroadcastManage(this);
      CmblifeSDK.handleCallBack(callBackActivity, getIntent());
      // The broadcast manager only exists after initBroadcastManage above; the receiver is
      // unregistered in onDestroy.
      LocalManager.getInstance().localBroadcastManager.registerReceiver(vibratorReceiver, new IntentFilter("newMsgNotice"));
      // Must be assigned before versionUpdate, because getVersionName writes through storeHelper.
      storeHelper = new StoreHelper(MainActivity.this);
      LitePalManager.getInstance().setDbPath(getApplicationContext().getFilesDir().getAbsolutePath());//获取数据库的路径并配置
      EventProcessor.getInstance().handleEvent("appDidBecomeActive",new WritableNativeMap());
      // Fixes arrive in myListener, which filters them and copies the accepted ones into the
      // static coordinates and ScanManager.
      mLocClient = new LocationClient(getApplicationContext()); //声明LocationClient类
      mLocClient.registerLocationListener( myListener );    //注册监听函数
      LocationClientOption option = new LocationClientOption();
      option.setOpenGps(true);//设置使用gps
      option.setIsNeedLocationDescribe(true);//设置需要地址描述
      option.setIsNeedAddress(true);//需要地址信息
      option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
      mLocClient.setLocOption(option);//注册选项
      mLocClient.start();
      // Compares the version held by StartActivity with the installed versionName and may show the
      // update dialog.
      versionUpdate(StartActivity.VersionCode);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 判断sim卡是否是中国的
   */
  public boolean isChinaSimCard(Context context) {
    try {
      TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String operator = manager.getSimOperator();
      Log.i("TAG===", "mcc---------->" + operator);
      // Returns true only when the operator code begins with "460"; a null, empty or
      // "null"-containing code, or any exception such as a missing telephony service, gives false.
      if (!isOperatorEmpty(operator)) {
        return operator.startsWith("460");
      } else {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
  }


  private static boolean isOperatorEmpty(String operator) {
    if (operator == null) {
      return true;
    }
    // The "null" test is case-insensitive, so "NULL" or "null" in the operator string counts as
    // empty.
    if (operator.equals("") || operator.toLowerCase(Locale.US).contains("null")) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    MediaManager.pause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.i("TAG====", "执行了onResume");
    // Paired with onStop, which writes "out", so the stored appState follows whether the activity
    // is visible.
    new StoreHelper(MainActivity.this).setString("appState", "in");
    if (RnTest.reactApplicationContext != null) {
      WritableMap writableMap = new WritableNativeMap();
      writableMap.putString("result", "backToFront");
      // The event and the permission check go to JavaScript only while the React context itself is
      // resumed; otherwise nothing is sent.
      if (RnTest.reactApplicationContext.getLifecycleState() == LifecycleState.RESUMED) {
        new NativeEventModule(RnTest.reactApplicationContext).sendTransMisson("aliMesAndChangeState", writableMap);//改变app状态
        checkNoticePermission();
      }
    }
    MediaManager.resume();
  }


  /**
   * Reports whether notifications are enabled for the app to JavaScript as "1" or "0" under
   * checkNoticePermissionResult; it reads RnTest.reactApplicationContext, which onResume checks
   * for null before calling.
   */
  public void checkNoticePermission() {
    NotificationManagerCompat notification = NotificationManagerCompat.from(MainActivity.this);
    boolean isOpenPermission = notification.areNotificationsEnabled();
    Log.i("noticePermission", "检查通知权限--->" + isOpenPermission);
    String result = isOpenPermission ? "1" : "0";
    WritableMap writableMap = new WritableNativeMap();
    writableMap.putString("result", result);
    new NativeEventModule(RnTest.reactApplicationContext).sendTransMisson("checkNoticePermissionResult", writableMap);//检测权限
  }


  @Override
  protected void onStop() {
    super.onStop();
    Log.i("TAG===", "执行了onStop");
    new StoreHelper(MainActivity.this).setString("appState", "out");

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops location updates, releases media and removes the receiver added in onCreate.
    mLocClient.stop();
    MediaManager.release();
    LocalManager.getInstance().localBroadcastManager.unregisterReceiver(vibratorReceiver);
  }

  /**
   * 定位SDK监听函数
   */
  public class MyLocationListenner implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
      // Fixes of any other type, and null fixes, are dropped, so the previous coordinates stay in
      // place.
      if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
              && location.getLocType() != BDLocation.TypeNetWorkLocation
              && location.getLocType() != BDLocation.TypeOffLineLocation
              && location.getLocType() != BDLocation.TypeCacheLocation)) {
        return;
      }
      // Values are in the bd09ll coordinate type requested in onCreate and are stored as decimal
      // text.
      curLatitude = location.getLatitude() + "";
      curLongitude = location.getLongitude() + "";
      String locationdescription = location.getAddrStr();//获取定位点语义化信息
      //将需要的定位信息传递到共享类里面保存，设置全局获取
      ScanManager.getInstance().setLocation(location.getLatitude(), location.getLongitude(), locationdescription);
    }
  }

  /**
   * 新消息广播，处理振动
   */
  private BroadcastReceiver vibratorReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      vibrate();
    }
  };

  /**
   * 新消息振动
   */
  private void vibrate() {
    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    vibrator.vibrate(500);
  }


  /**
   * Builds the release notes from StartActivity.VersionDesc, one entry per line; an empty array
   * gives a placeholder line and a null array gives empty notes. The dialog opens in update mode
   * (1) only when updateVersion says latestVersion is newer.
   */
  public void versionUpdate(String latestVersion) {
    StringBuffer sb = new StringBuffer();
    String currentVersion = getVersionName(MainApplication.context);
    try {
      if (StartActivity.VersionDesc != null) {
        if (StartActivity.VersionDesc.length() != 0) {
          for (int i = 0; i < StartActivity.VersionDesc.length(); i++) {
            Log.i("TAG====", StartActivity.VersionDesc.getString(i));
            sb.append(StartActivity.VersionDesc.getString(i)).append("\n");
          }
        } else {
          sb.append("暂无更新内容");
        }

      }
      if (updateVersion(latestVersion, currentVersion)) {
        showUpdateDialog(sb.toString(), MainApplication.context, 1, latestVersion);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Also saves the versionName and versionCode into storeHelper; if the package lookup fails, it
   * returns an empty string, which makes updateVersion return false.
   */
  public String getVersionName(Context context) {
    //获取packagemanager的实例
    String versionName = "";
    int versionCode;
    try {
      PackageManager packageManager = context.getPackageManager();
      //getPackageName()是你当前类的包名，0代表是获取版本信息
      PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      versionName = packInfo.versionName;
      versionCode = packageManager.getPackageInfo(context.getPackageName(),0).versionCode;
      storeHelper.setString("versionName", versionName);
      storeHelper.setInteger("versionCode", versionCode);
      Log.i("TAG==","versionname---->"+versionName);
    } catch (PackageManager.NameNotFoundException e) {

      e.printStackTrace();
    }
    return versionName;
  }

  /**
   * Compares dotted versions numerically, segment by segment along the latest version. Example:
   * "1.10.0" against "1.9" matches on 1, then 10 beats 9, so true. "1.2" against "1.2.5" stops
   * after two equal segments and returns false, since extra current segments are never read.
   * Missing current segments count as 0, so "1.2.1" beats "1.2". Empty input or a non-numeric
   * segment gives false.
   */
  public boolean updateVersion(String latestVersion, String currentVersion) {
    String[] latsArray;
    String[] curArray;
    try {
      if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(currentVersion)) {
        return false;
      }
      String lastVersion = latestVersion;
      latsArray = lastVersion.split("\\.");
      String curVersion = currentVersion;
      curArray = curVersion.split("\\.");
      if (latsArray.length > 0) {
        for (int i = 0; i < latsArray.length; i++) {
          int cur = i < curArray.length ? Integer.parseInt(curArray[i]) : 0;
          if (Integer.parseInt(latsArray[i]) > cur) {
            return true;
          } else if (Integer.parseInt(latsArray[i]) < cur) {
            return false;
          }
        }
        return false;
      } else {
        return false;
      }
    } catch (Exception e) {

      return false;
    }
  }

  private static void showUpdateDialog(String content, Context context, int i, String version) {
    // The custom layout is installed after show(), and the views are looked up from it afterwards,
    // so these lookups must follow setContentView.
    dialog = new AlertDialog.Builder(context, R.style.testDlg).create();
    dialog.show();
    dialog.setContentView(R.layout.updateversion);
    dialog.setCanceledOnTouchOutside(false);
    TextView ignore_text = (TextView) dialog.findViewById(R.id.ignore_text);
    TextView gotoText = (TextView) dialog.findViewById(R.id.goto_text);
    TextView updateText = (TextView) dialog.findViewById(R.id.update_text);
    LinearLayout confirm_layout = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
    LinearLayout goto_layout = (LinearLayout) dialog.findViewById(R.id.goto_layout);
    TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
    // Mode 0 shows an up-to-date notice with only a confirm button; any other mode shows the new
    // version number, its notes and the update/ignore choices.
    if (i == 0) {
      title_text.setText("当前已是最新版本!");
      confirm_layout.setVisibility(View.VISIBLE);
      goto_layout.setVisibility(View.GONE);
      updateText.setVisibility(View.GONE);
    } else {
      title_text.setText("发现新版本:" + version);
      confirm_layout.setVisibility(View.GONE);
      goto_layout.setVisibility(View.VISIBLE);
      updateText.setVisibility(View.VISIBLE);
      updateText.setText(content);
    }
    confirm_layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    ignore_text.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    gotoText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // Download starts only from the update button; confirm and ignore just close the dialog.
        downloadApk();
      }
    });
  }

  /**
   * 下载apk
   */
  private static void downloadApk() {
    // The progress dialog cannot be cancelled; DownloadApk dismisses it in its finally block
    // whether the download succeeds or fails.
    ProgressDialog dialog = new ProgressDialog(MainApplication.context);
    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    dialog.setCancelable(false);
    dialog.show();
    new Thread(new DownloadApk(dialog)).start();
  }

  /**
   * 安装apk
   */
  private static void installApk(File file) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // From Android N on, the APK is passed as a FileProvider content URI with a read grant instead
    // of a file URI.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(FileProvider.getUriForFile(MainApplication.context, MainApplication.fileProvider, file), "application/vnd.android.package-archive");
    } else {
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    }
    MainApplication.activity.startActivityForResult(intent, 101010);
  }

  /**
   * 校验apk的包名与签名是否与当前应用一致
   */
  private static boolean isSignedAsThisApp(File file) {
    try {
      Context context = MainApplication.context;
      PackageManager pm = context.getPackageManager();
      PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
      // The downloaded archive must carry this app's package name, and its signature array must be
      // non-empty and equal element by element to the installed one; an unparsable file or any
      // exception gives false.
      if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
        return false;
      }
      PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
          && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 下载并安装apk
   */
  static class DownloadApk implements Runnable {
    /**
     * Streams are kept in fields so the finally block can close whichever ones are still open.
     */
    private ProgressDialog dialogdl;
    InputStream inputStream;
    FileOutputStream fileOut;

    public DownloadApk(ProgressDialog dialogdl) {
      this.dialogdl = dialogdl;
    }

    @Override
    public void run() {
      String fileName = MainApplication.DOWNLOAD_URL;
      OkHttpClient client = new OkHttpClient();
      try {
        Request request = new Request.Builder().get().url(fileName).build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
          Log.d("TAG===", "开始下载apk");
          long fileLength = response.body().contentLength();
          // Progress runs in units of 1,024,000 bytes. A 5,120,000-byte body gives a maximum of 5,
          // and an unknown length of -1 gives 0.
          dialogdl.setMax((int) fileLength / (1000 * 1024));
          apkFile = new File(MainApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "tstTinsecret.apk");
          fileOut = new FileOutputStream(apkFile);
          inputStream = response.body().byteStream();
          byte[] buf = new byte[1024];
          int total = 0;
          int len = 0;
          // Reads in 1,024-byte chunks, writing and flushing each one and updating progress from
          // the running total.
          while ((len = inputStream.read(buf)) != -1) {
            try {
              Thread.sleep(1);
              total += len;
              fileOut.write(buf, 0, len);
              fileOut.flush();
              dialogdl.setProgress(total / (1000 * 1024));
            } catch (InterruptedException e) {
              Log.d("TAG===", "下载exception11--->" + e.toString());
            }


          }
          fileOut.close();
          // Nulled after a normal close so the finally block does not close it again.
          fileOut = null;
          if (!isSignedAsThisApp(apkFile)) {
            apkFile.delete();
            // The mismatched file is deleted first; this exception reaches the generic catch
            // below, which shows the download-failed toast.
            throw new IOException("apk package or signature mismatch");
          }
          installApk(apkFile);
        } else {
          response.close();
          // run executes on the worker thread, so every toast is posted to the UI thread.
          MainApplication.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(MainApplication.context, "下载失败，请检查链接", Toast.LENGTH_SHORT).show();

            }
          });
        }

      } catch (SocketTimeoutException e1) {
        MainApplication.activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(MainApplication.context, "链接超时，请重新下载", Toast.LENGTH_SHORT).show();

          }
        });
      } catch (Exception e) {
        MainApplication.activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(MainApplication.context, "下载失败，请检查链接", Toast.LENGTH_SHORT).show();
          }
        });
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          inputStream = null;
        }
        if (fileOut != null) {
          try {
            fileOut.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          fileOut = null;
        }
        dialogdl.dismiss();
      }
    }
  }


  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.i("cmbPay", "newIntent------>");
    try {
      // 处理结果回调
      CmblifeSDK.handleCallBack(callBackActivity, intent);
    } catch (Exception e) {
      Toast.makeText(MainActivity.this, "发生异常", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onBackPressed() {
    // Exit requires two presses within 2000 ms. The first press shows the hint and records its
    // time, and a press after the window restarts the cycle.
    if ((System.currentTimeMillis() - exitTime) < 2000) {
      MainApplication.getInstance().exit();
    } else {
      Toast.makeText(MainActivity.this, R.string.push_logout, Toast.LENGTH_SHORT).show();
      exitTime = System.currentTimeMillis();

    }
  }
}
