/*
 * Bridges a React Native front end, registered under the name "NativeAlipay", to Android features:
 * a local SQLite store of notifications, a contact-list diff, device and phone-number queries,
 * WeChat login and sharing, Alipay payment, APK self-update, image download and native screen
 * launches. Every exposed method returns void, so any result that goes back to JavaScript is
 * handed, as a WritableMap with an event name, to NativeEventModule.sendTransMisson. Screens,
 * dialogs and system services are reached through the static MainApplication.activity and
 * MainApplication.context, which must be set before these methods run. callNative is a string
 * dispatcher that forwards the names it does not know to EventProcessor.
 */
package com.jalronex.tinsecret;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.activity.MallWebviewActivity;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.camera.CameraActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.zxinglibrary.android.CaptureActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.jalronex.tinsecret.chat.activity.ChatMainActivity;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.chat.sql.NoticeHelper;
import com.jalronex.tinsecret.cmbPay.CallBackActivity;
import com.lorvoLio.TestScanningActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission-result callback so that request code 100, which getDeviceId asks for,
 * can end in setDeviceId once the user grants READ_PHONE_STATE.
 */
public class RnTest extends ReactContextBaseJavaModule implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Shared by all instances and by the static nested DownloadApk, which has no module instance
     * and uses it for its Toasts; the constructor and several WeChat and webview methods reassign
     * it.
     */
    public static ReactApplicationContext reactApplicationContext;

    /**
     * Holds the update dialog that showUpdateDialog builds; its click listeners dismiss through
     * this field at click time rather than through a local reference.
     */
    private static AlertDialog dialog;
    /**
     * Set by DownloadApk to the file being written, then checked by isSignedAsInstalled and passed
     * to installApk.
     */
    static File apkFile;
    /**
     * Written by AlipayTest and read by mHandler only when the payment result arrives, so the
     * value of the most recent AlipayTest call decides which event the result is sent as.
     */
    public static String alipayFrom = "";//o2o-线上线下，mall-总商城
    /**
     * Unused: the kind of each WeChat request goes to MainApplication.WECHATTYPE, which the answer
     * screen WXEntryActivity reads.
     */
    public static String weChatType = "";

    /**
     * EventProcessor gets the context its handlers use for the method names callNative does not
     * handle.
     */
    public RnTest(ReactApplicationContext reactContext) {
        super(reactContext);
        // Reassigned on each construction, so the static field always refers to the context of the
        // latest module instance.
        reactApplicationContext = getReactApplicationContext();
        EventProcessor.getInstance().setContext(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.NativeAlipay; the name has nothing to do
        // with which methods are Alipay-related.
        return "NativeAlipay";
    }

    /**
     * Dispatches on exact, case-sensitive names; note "notificationwillread" is all lower case
     * while the others are camel case. The named branches read params directly and need a non-null
     * map, while only the fallback tolerates null.
     */
    @ReactMethod
    public void callNative(String methodName, ReadableMap params) {
        // methodName must be non-null, and an empty name that reaches the fallback makes
        // substring(0, 1) throw; getNotificationCount has no name here and runs only after
        // updateNotificationRead or setNotice.
        if (methodName.equals("getNotificationOffset")) {
            getNotificationOffset(params);
        } else if (methodName.equals("notificationCategoryWillLoad")) {
            getNotificationCategory(params);
        } else if (methodName.equals("notificationWillLoad")) {
            getNotificationWillLoad(params);
        } else if (methodName.equals("notificationwillread")) {
            updateNotificationRead(params);
        } else if (methodName.equals("deleteNoticeDb")) {
            deleteNoticeDb();
        } else if (methodName.equals("bindAccount")) {
            bindAccount(params);
        } else if (methodName.equals("unbindAccount")) {
            unbindAccount();
        } else {
            // The chat handlers are named in UpperCamelCase ("login" -> LoginHandler) and take JSON.
            EventProcessor.getInstance().handleEvent(methodName.substring(0, 1).toUpperCase() + methodName.substring(1),
                    params == null ? new JSONObject() : new JSONObject(params.toHashMap()));
        }
    }

    @ReactMethod
    public void scanAndValidate() {
        // Only starts the scanning screen; whatever it produces is not routed back through this
        // method.
        Intent mIntent = new Intent(MainApplication.activity, TestScanningActivity.class);
        MainApplication.activity.startActivity(mIntent);
    }

    @ReactMethod
    public void cameraVideo() {
        // Any exception from launching the camera is swallowed, so JavaScript gets no signal that
        // the launch failed.
        try {
            CameraActivity.lanuchForPhoto(MainApplication.activity);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void scanBarcode() {
        // Starts the barcode capture screen on the shared activity; any result stays with that
        // screen, not with this call.
        Intent mIntent = new Intent(MainApplication.activity, CaptureActivity.class);
        MainApplication.activity.startActivity(mIntent);
    }

    @ReactMethod
    public void getGuidenceImages() {
    }


    @ReactMethod
    public void getEventInstance() {
    }

    @ReactMethod
    public void isWeChatInstalled() {
    }

    @ReactMethod
    public void onPressCMBPay(String parameter) {
        //招行支付
        try {
            // The payment helper is built around MainActivity.homeInstance and given the raw
            // parameter string; any failure, including a null home instance, is swallowed.
            CallBackActivity cmbPayActivity = new CallBackActivity(MainActivity.homeInstance);
            cmbPayActivity.toPay(parameter);
        } catch (Exception e) {
        }
    }

    /**
     * Reports whether the device's public IP is outside China: getIPAddress fetches the IP, a
     * server lookup returns its country, and "1" (abroad) or "0" is both stored as isInCN and sent
     * as "gotIPTag". The result starts as "0", so a null IP or a reply without braces reports "0"
     * without touching isInCN. Any exception skips the send entirely, and the call blocks its
     * thread for up to two network round trips.
     */
    @ReactMethod
    public void getIPTag() {
        HttpURLConnection conn = null;
        try {
            // A second, separate request; its failure returns null and lands in the empty-IP
            // branch below.
            String ip = getIPAddress();
            Log.i("TAG==", "手机IP地址------>" + ip);
            String result = "0";
            if (!TextUtils.isEmpty(ip)) {
                java.net.URL url = new java.net.URL(UrlConfig.SERVER + "/iplookup/iplookup.php?format=js&ip=" + ip);
                conn = (HttpURLConnection) url.openConnection();
                // Each of connect and read waits at most 2000 ms, after which the
                // SocketTimeoutException falls to the catch below and nothing is sent.
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.connect();
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.flush();
                out.close();
                // The lookup body is read as UTF-8 and joined without line breaks, so the JSON
                // below must not depend on newlines.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                Log.i("TAG==", "判断是否在国内4------>" + buffer.toString());
                String istr = buffer.toString();
                // The reply is wrapped in script text, so the JSON is cut from the first "{" to
                // the last "}"; for example x = {"country":"A"}; keeps {"country":"A"}. Both
                // braces must lie past index 0 for the test to pass.
                if (istr.indexOf("{") > 0 && istr.indexOf("}") > 0) {
                    istr = istr.substring(istr.indexOf("{"), istr.lastIndexOf("}") + 1);
                    JSONObject json = new JSONObject(istr);
                    String country = String.valueOf(json.getString("country"));
                    // Storing the flag as well as sending it lets other code read the last known
                    // answer without a new lookup.
                    StoreHelper storeHelper = new StoreHelper(MainApplication.context);

                    //不在中国返回1，在中国返回0
                    if (!"中国".equals(country)) {
                        result = "1";
                        storeHelper.setString("isInCN", "1");
                    } else {
                        result = "0";
                        storeHelper.setString("isInCN", "0");
                    }
                    Log.i("TAG==", "国家------>" + country);
                }
            }
            // Built only after the lookup finishes, so JavaScript receives exactly one "gotIPTag"
            // per successful call.
            WritableMap map = new WritableNativeMap();
            map.putString("result", result);
            new NativeEventModule(getReactApplicationContext()).sendTransMisson("gotIPTag", map);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    //获取ip地址
    public static String getIPAddress() {
        try {
            java.net.URL url = new java.net.URL(UrlConfig.SERVER + "/ip138/ic.asp");
            //根据url地址打开资源链接
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            // getResponseCode performs the request itself, so no explicit connect call is needed.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //获取响应的输入流
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "gb2312"));//使用gb2312字符编码
                StringBuilder builder = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                is.close();
                //截取方括号中的ip地址
                return builder.substring(builder.indexOf("[") + 1, builder.indexOf("]"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Formats an int whose lowest byte is the first octet; 0x0100A8C0 gives 192.168.0.1. Masking
     * each shifted value with 0xFF also removes the sign bits that >> copies in for negative ints.
     */
    public static String intIP2StringIP(int ip){
        return (ip & 0xFF) + "." + ((ip>>8) & 0xFF) + "." + ((ip>>16) & 0xFF) + "." + (ip>>24 & 0xFF);
    }

    //    启动聊天页面
    @ReactMethod
    public void chat(ReadableMap params) {
        // The params argument is not read; the chat screen starts the same way whatever JavaScript
        // passes.
        try {
            Intent intent = new Intent(MainApplication.activity, ChatMainActivity.class);
            MainApplication.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from callNative with its params; an empty or null userId does nothing, and only a
     * non-empty one is passed on to be bound.
     */
    public void bindAccount(ReadableMap params) {
        if (!TextUtils.isEmpty(params.getString("userId"))) {
            new MainApplication().bindAccount(params.getString("userId"));
        }
    }

    /**
     * Reached from callNative with no arguments; the unbinding is done by MainApplication.
     */
    public void unbindAccount() {
        new MainApplication().unbindAccount();
    }

    //校验客户通讯录
    @ReactMethod
    public void checkAddressList(String contacts, String uid) {
        // Reports contacts not reported before for this uid, using address_current as a staging
        // table and address_last as the record of what was already sent. Each call stages the
        // given contacts, selects staged rows with no matching phone and user_id in address_last,
        // records those in address_last so they are not reported again, sends them as
        // "uploadAddressList" if any, then empties the staging table.
        Log.i("addressList==", "通讯录信息---->" + contacts);
        Log.i("addressList==", "uid---->" + uid);
        try {
            // Both handles come from the same singleton helper; writes go through db and the diff
            // query and the final delete through db1.
            NoticeHelper noticeHelper = NoticeHelper.getInstance();
            SQLiteDatabase db = noticeHelper.getWritableDatabase();
            SQLiteDatabase db1 = noticeHelper.getReadableDatabase();
            // contacts must be a JSON array of objects, each with string "name" and "phone"; a
            // missing key throws and the whole call ends in the catch below.
            JSONArray temp = new JSONArray(contacts);
            if (temp.length() > 0) {
                for (int j = 0; j < temp.length(); j++) {
                    Log.i("addressList==", "通讯录name---->" + temp.getJSONObject(j).getString("name"));
                    ContentValues cv = new ContentValues();
                    cv.put("name", temp.getJSONObject(j).getString("name"));
                    cv.put("phone", temp.getJSONObject(j).getString("phone"));
                    cv.put("user_id", uid);
                    // replace inserts each contact or, where the table's unique constraint matches
                    // an existing row, deletes that row and inserts the new one, so duplicates in
                    // one list do not add rows twice under such a constraint.
                    db.replace("address_current", null, cv);
                }
            }
            // Groups by phone and user_id so a phone listed under several names is reported once,
            // with the name that sorts highest; names "Bo" and "Bob" for one phone report "Bob". A
            // phone already in address_last for this uid is left out.
            Cursor cursor = db1.rawQuery("select phone,user_id,max(name) as maxName from address_current where not exists(select 1 from address_last where phone = address_current.phone and user_id = address_current.user_id ) group by phone,user_id ", null);
            WritableArray writableArray = new WritableNativeArray();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("maxName"));
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                Log.i("addressList==", "新增通讯录信息--->name--->" + name + ";phone" + phone);
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("name", name);
                writableMap.putString("phone", phone);
                writableArray.pushMap(writableMap);
                ContentValues cv = new ContentValues();
                cv.put("name", name);
                cv.put("phone", phone);
                cv.put("user_id", uid);
                // Recording the reported contact here is what keeps the next call from reporting
                // it again.
                db.replace("address_last", null, cv);
            }
            cursor.close();
            // An empty diff sends no event at all, so JavaScript hears nothing when the list is
            // already up to date.
            if (writableArray.size() > 0) {
                WritableMap writableMap1 = new WritableNativeMap();
                writableMap1.putArray("result", writableArray);
                new NativeEventModule(getReactApplicationContext()).sendTransMisson("uploadAddressList", writableMap1);
            } else {
                Log.i("addressList==", "新增通讯录信息已是最新");
            }
            // Clearing the staging table keeps the next comparison to that call's contacts only;
            // if an exception skips this line, the leftover rows take part in the next comparison.
            db1.execSQL("delete from address_current");
        } catch (Exception e) {
            Log.i("addressList==", "Exception" + e.toString());
        }
    }

    //检测通知权限
    @ReactMethod
    public void checkNoticePermission(String pageName) {
        // Sends "1" if the app's notifications are enabled, else "0". For pageName "home" the
        // event goes out only while the stored nfPermission flag is "yes", and the flag is then
        // set to "no", so the home page receives at most one answer each time that flag is set;
        // every other pageName always gets "checkNoticePermissionResult".
        String result = "0";
        try {
            StoreHelper storeHelper = new StoreHelper(MainApplication.context);
            //检测是否开启
            boolean isEnable = NotificationManagerCompat.from(getReactApplicationContext()).areNotificationsEnabled();
            Log.i("noticePermission", "检查通知权限--->" + isEnable);
            if (isEnable) {
                result = "1";
            } else {
                result = "0";
            }
            WritableMap map = new WritableNativeMap();
            map.putString("result", result);
            if ("home".equals(pageName)) {
                if ("yes".equals(storeHelper.getString("nfPermission"))) {
                    Log.i("noticePermission", "home页检查通知权限--->" + result);
                    new NativeEventModule(getReactApplicationContext()).sendTransMisson("checkNoticePermissionResultHome", map);
                    storeHelper.setString("nfPermission", "no");
                }
            } else {
                new NativeEventModule(getReactApplicationContext()).sendTransMisson("checkNoticePermissionResult", map);
            }
        } catch (Exception e) {
        }
    }

    //跳转消息通知设置界面
    @ReactMethod
    public void goToNoticeSetting() {
        // From API 21 the app's notification settings page is opened; on API 19 the general app
        // details page; API 20 and anything below 19 match neither branch and nothing opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
//            Android 5.0及以上
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // Both the older "app_package" and "app_uid" extras and Settings.EXTRA_APP_PACKAGE are
            // set so one intent reaches the page on the older and the newer settings screens.
            intent.putExtra("app_package", MainApplication.activity.getPackageName());
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, MainApplication.activity.getPackageName());
            intent.putExtra("app_uid", MainApplication.activity.getApplicationInfo().uid);
            MainApplication.activity.startActivity(intent);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
//            Android 4.4
            Intent intent = new Intent();
            // On API 19 there is no notification settings action here, so the app details screen
            // for this package is opened instead.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + MainApplication.activity.getPackageName()));
            MainApplication.activity.startActivity(intent);
        }
    }

    /**
     * Reached via callNative "getNotificationOffset"; params must carry "uid". For each category 1
     * to 4 it finds the highest sync_key stored for that user and sends the four results as
     * "gotNotificationOffset", with "0" for a category that has no rows, e.g.
     * [{syncKey:"57",category:1},{syncKey:"0",category:2},...].
     */
    public void getNotificationOffset(ReadableMap params) {
        Log.i("noticeCount", "根据uid获取标记--->" + params.getString("uid"));
        NoticeHelper noticeHelper = NoticeHelper.getInstance();
        SQLiteDatabase db = noticeHelper.getReadableDatabase();
        WritableArray w_array = new WritableNativeArray();
        // Categories are numbered 1 to 4, matching the notification_category values setNotice
        // writes for "categoty1" to "categoty4".
        for (int i = 1; i < 5; i++) {
            WritableMap w_map = new WritableNativeMap();
            // order by sync_key desc with limit 1 picks the newest row; the ordering follows the
            // column's stored type.
            Cursor cursor = db.rawQuery("select notification_category,sync_key from notification  where user_id = ? and notification_category = ? order by sync_key desc limit 1 ", new String[]{params.getString("uid"), String.valueOf(i)});
            if (cursor.moveToNext()) {
                String syncKey = cursor.getString(cursor.getColumnIndex("sync_key"));
                Log.i("TAG==", "cursor.sync_key--->" + syncKey);
                w_map.putString("syncKey", syncKey);
            } else {
                w_map.putString("syncKey", "0");
            }
            cursor.close();
            w_map.putInt("category", i);
            w_array.pushMap(w_map);
        }
        WritableMap map = new WritableNativeMap();
        map.putArray("result", w_array);
        new NativeEventModule(getReactApplicationContext()).sendTransMisson("gotNotificationOffset", map);
    }

    /**
     * Builds one summary per category 1 to 4 for the uid: title, body and datetime of the newest
     * row by sync_key, plus the category's total unread count, and sends the four maps as
     * "notificationCategoryDidLoad". A category with no rows contributes only unread 0 and its
     * category number.
     */
    public void getNotificationCategory(ReadableMap params) {
        NoticeHelper noticeHelper = NoticeHelper.getInstance();
        SQLiteDatabase db = noticeHelper.getReadableDatabase();
        //四个分类通知对象下标1-4
        WritableArray w_array = new WritableNativeArray();
        for (int i = 1; i < 5; i++) {
            WritableMap w_map = new WritableNativeMap();
            // Limited to one row, so the loop body runs at most once and fills the map from the
            // newest notification.
            Cursor cursor = db.rawQuery("select user_id, title, body,unread,created_datetime from notification where notification_category = ? and user_id = ? order by sync_key desc limit 1", new String[]{String.valueOf(i), params.getString("uid")});
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                int unread = cursor.getInt(cursor.getColumnIndex("unread"));
                String datetime = cursor.getString(cursor.getColumnIndex("created_datetime"));
                String uid = cursor.getString(cursor.getColumnIndex("user_id"));
                w_map.putString("title", title);
                w_map.putString("body", body);
                w_map.putString("datetime", datetime);
                w_map.putInt("unread", unread);
            }
            cursor.close();
            // An aggregate without group by always returns one row; with no matching rows sum is
            // NULL and getInt reads it as 0.
            Cursor cursor1 = db.rawQuery("select notification_category,sum(unread) from notification where notification_category = ? and user_id = ?", new String[]{String.valueOf(i), params.getString("uid")});
            int totalUnread = 0;
            while (cursor1.moveToNext()) {
                totalUnread = cursor1.getInt(cursor1.getColumnIndex("sum(unread)"));
            }
            cursor1.close();
            // Overwrites the newest row's own unread flag with the category total, so "unread" is
            // a count, not a 0/1 flag.
            w_map.putInt("unread", totalUnread);
            w_map.putInt("category", i);
            w_array.pushMap(w_map);
        }
        WritableMap map = new WritableNativeMap();
        map.putArray("result", w_array);
        new NativeEventModule(getReactApplicationContext()).sendTransMisson("notificationCategoryDidLoad", map);
    }

    /**
     * Sends the user's unread total across all categories as "notificationCount". Any failure,
     * such as a missing "uid", still sends a result of 0, so JavaScript always gets one event per
     * call.
     */
    public void getNotificationCount(ReadableMap params) {
        WritableMap map = new WritableNativeMap();
        try {
            Log.i("noticeCount", "获取通知未读总数---->" + params.getString("uid"));
            NoticeHelper noticeHelper = NoticeHelper.getInstance();
            SQLiteDatabase db = noticeHelper.getReadableDatabase();
            // The column is read back by the expression text "sum(unread)" because the query gives
            // it no alias; the one aggregate row reads as 0 when the user has no rows.
            Cursor cursor = db.rawQuery("select sum(unread) from notification where user_id = ?", new String[]{params.getString("uid")});
            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("sum(unread)"));
            }
            cursor.close();
            map.putInt("result", count);
            new NativeEventModule(getReactApplicationContext()).sendTransMisson("notificationCount", map);
        } catch (Exception e) {
            map.putInt("result", 0);
            new NativeEventModule(getReactApplicationContext()).sendTransMisson("notificationCount", map);
        }
    }

    /**
     * Reached via callNative "notificationWillLoad"; params need an int "category" and a string
     * "uid". Every notification of that category for the user is sent as "notificationDidLoad",
     * newest sync_key first.
     */
    public void getNotificationWillLoad(ReadableMap params) {
        Log.i("TAG====", "获取通知详情category---->" + params.getInt("category"));
        int category = params.getInt("category");
        NoticeHelper noticeHelper = NoticeHelper.getInstance();
        SQLiteDatabase db = noticeHelper.getReadableDatabase();
        // Rows are newest sync_key first, so the list order sent to JavaScript follows sync_key,
        // not created_datetime.
        Cursor cursor = db.rawQuery("select id, sync_key, attach_type, user_id, push_datetime, title, subtitle, body,attach_file,unread,created_datetime from notification where notification_category = ? and user_id = ? order by sync_key desc", new String[]{String.valueOf(category), params.getString("uid")});
        WritableArray array = new WritableNativeArray();
        while (cursor.moveToNext()) {
            WritableMap map = new WritableNativeMap();
            try {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                map.putInt("id", id);
                // The row id is sent under both "id" and "key"; "id" is what
                // updateNotificationRead expects back.
                map.putInt("key", id);
                String sync_key = cursor.getString(cursor.getColumnIndex("sync_key"));
                String attach_type = cursor.getString(cursor.getColumnIndex("attach_type"));
                int unread = cursor.getInt(cursor.getColumnIndex("unread"));
                String attach_file = cursor.getString(cursor.getColumnIndex("attach_file"));
                String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String created_datetime = cursor.getString(cursor.getColumnIndex("created_datetime"));
                map.putString("sync_key", sync_key);
                map.putString("attach_type", attach_type);
                map.putInt("unread", unread);
                map.putString("attach_file", attach_file);
                map.putString("user_id", user_id);
                map.putString("title", title);
                map.putString("subtitle", subtitle);
                map.putString("body", body);
                map.putString("created_datetime", created_datetime);
                array.pushMap(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putArray("result", array);
        cursor.close();
        new NativeEventModule(getReactApplicationContext()).sendTransMisson("notificationDidLoad", resultMap);
    }

    /**
     * Marks one notification read, then resends both the category summaries and the total count,
     * so params must hold the int "id" and the "uid" those two follow-ups read.
     */
    public void updateNotificationRead(ReadableMap params) {
        Log.i("TAG====", "已读消息id---->" + params.getInt("id"));
        int id = params.getInt("id");
        NoticeHelper noticeHelper = NoticeHelper.getInstance();
        SQLiteDatabase db = noticeHelper.getReadableDatabase();
        // id is an int, so the concatenated statement can only carry a number; an unknown id
        // updates no rows and the follow-up events still go out.
        db.execSQL("update notification set unread=0 where id = " + id);
        getNotificationCategory(params);
        getNotificationCount(params);
    }

    @ReactMethod
    public void updateUserInfo(ReadableMap userInfo) {
    }

    @ReactMethod
    public void getDeviceIdIMEI() {
    }

    /**
     * Asks for READ_PHONE_STATE with request code 100 when it is missing and returns; the id then
     * arrives only through onRequestPermissionsResult. With the permission already held it sends
     * the id at once. Any exception is swallowed.
     */
    @ReactMethod
    public void getDeviceId() {
        try {
            //获取本机deviceId 系统版本6.0以上需要手动申请权限
            if (ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.i("TAG===", "未调用授权");
                // The request is made on the shared activity, so the grant result is delivered to
                // that activity.
                ActivityCompat.requestPermissions(
                        MainApplication.activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        100);
            } else {
                //已授权
                setDeviceId();
            }
        } catch (Exception e) {
        }
    }

    //    获取设备id
    public void setDeviceId() {
        // Reads the device id and sends it as "setDeviceId"; any exception, such as a
        // SecurityException from TelephonyManager, is swallowed and no event is sent.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getReactApplicationContext().getSystemService(getReactApplicationContext().TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            Log.i("TAG===", "deviceId---->" + deviceId);
            WritableMap w_map = new WritableNativeMap();
            w_map.putString("result", deviceId);
            new NativeEventModule(getReactApplicationContext()).sendTransMisson("setDeviceId", w_map);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Only request code 100 with its first result granted reaches setDeviceId; a
                // denial or any other code sends nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
//                    获取本机deviceId
                    setDeviceId();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this returns false there regardless of
     * state.
     */
    private boolean islacksOfPermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getReactApplicationContext(), permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Sends the stored linkUrl once as "linkUrl" and then clears it, so a second call sends
     * nothing until a new link is stored.
     */
    @ReactMethod
    public void getLinkUrl() {
        StoreHelper storeHelper = new StoreHelper(MainApplication.context);
        if (!TextUtils.isEmpty(storeHelper.getString("linkUrl"))) {
            Log.i("TAG====", "引导页跳转链接--->" + storeHelper.getString("linkUrl"));
            WritableMap params = new WritableNativeMap();
            params.putString("result", storeHelper.getString("linkUrl"));
            new NativeEventModule(getReactApplicationContext()).sendTransMisson("linkUrl", params);
            // Clearing to "" makes the isEmpty check above fail on the next call, which is what
            // makes this one-shot.
            storeHelper.setString("linkUrl", "");
        }
    }

    /**
     * Sends the stored noticeClick action as "noticeClicked", adding the stored webUrl only when
     * the action is "goToWebView"; any other action is sent with an empty url.
     */
    @ReactMethod
    public void getNoticeTag() {
        StoreHelper storeHelper = new StoreHelper(MainApplication.context);
        if (!TextUtils.isEmpty(storeHelper.getString("noticeClick"))) {
            String result = storeHelper.getString("noticeClick"); //goToURl   goToNoticeList
            String weburl = "";
            // webUrl is read only for this action; for the others the url stays "" even if a
            // webUrl is stored.
            if ("goToWebView".equals(storeHelper.getString("noticeClick"))) {
                if (!TextUtils.isEmpty(storeHelper.getString("webUrl"))) {
                    weburl = storeHelper.getString("webUrl");
                }
            }
            WritableMap params = new WritableNativeMap();
            params.putString("result", result);
            params.putString("url", weburl);
            new NativeEventModule(getReactApplicationContext()).sendTransMisson("noticeClicked", params);
            // noticeClick is reset to "no", not emptied, so later calls still pass the isEmpty
            // check and send result "no" with an empty url until the value is changed.
            storeHelper.setString("noticeClick", "no");
            storeHelper.setString("webUrl", "");
        }
    }

    //插入通知数据库
    @ReactMethod
    public void setNotice(ReadableMap noticeContent, ReadableMap userInfo) {
        // Stores each notice from noticeContent under the uid in userInfo, marked unread, and then
        // sends the new unread total through getNotificationCount. Keys "categoty1" to "categoty4"
        // map to categories 1 to 4; any other key is ignored. Each item's map must hold string
        // values for every column read.
        NoticeHelper noticeHelper = NoticeHelper.getInstance();
        SQLiteDatabase db = noticeHelper.getWritableDatabase();
        Log.i("TAG========", "执行到我了--->" + noticeContent.toString());
        // Iterating the keys present means a missing category key is simply skipped, and an empty
        // array adds nothing.
        ReadableMapKeySetIterator iterator = noticeContent.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            Log.i("TAG", "notice category--->" + key);
            // The four branches differ only in the key and the category number written, so a
            // change to the stored columns must be made in all four.
            if ("categoty1".equals(key)) {
                ReadableArray array1 = noticeContent.getArray("categoty1");
                if (array1.size() > 0) {
                    for (int i = 0; i < array1.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("sync_key", array1.getMap(i).getString("sync_key"));
                        cv.put("notification_category", 1);
                        cv.put("attach_type", array1.getMap(i).getString("attach_type"));
                        cv.put("attach_file", array1.getMap(i).getString("attach_file"));
                        cv.put("user_id", "");
                        cv.put("push_datetime", array1.getMap(i).getString("push_datetime"));
                        cv.put("title", array1.getMap(i).getString("title"));
                        cv.put("subtitle", array1.getMap(i).getString("subtitle"));
                        cv.put("body", array1.getMap(i).getString("body"));
                        cv.put("created_datetime", array1.getMap(i).getString("created_datetime"));
                        cv.put("unread", 1);
                        // This later put for the same key replaces the empty user_id set above, so
                        // each row is stored under the caller's uid.
                        cv.put("user_id", userInfo.getString("uid"));
                        db.replace("notification", null, cv);
                    }
                }
            } else if ("categoty2".equals(key)) {
                ReadableArray array1 = noticeContent.getArray("categoty2");
                if (array1.size() > 0) {
                    for (int i = 0; i < array1.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("sync_key", array1.getMap(i).getString("sync_key"));
                        cv.put("notification_category", 2);
                        cv.put("attach_type", array1.getMap(i).getString("attach_type"));
                        cv.put("attach_file", array1.getMap(i).getString("attach_file"));
                        cv.put("user_id", "");
                        cv.put("push_datetime", array1.getMap(i).getString("push_datetime"));
                        cv.put("title", array1.getMap(i).getString("title"));
                        cv.put("subtitle", array1.getMap(i).getString("subtitle"));
                        cv.put("body", array1.getMap(i).getString("body"));
                        cv.put("created_datetime", array1.getMap(i).getString("created_datetime"));
                        cv.put("unread", 1);
                        cv.put("user_id", userInfo.getString("uid"));
                        db.replace("notification", null, cv);
                    }
                }
            } else if ("categoty3".equals(key)) {
                ReadableArray array1 = noticeContent.getArray("categoty3");
                if (array1.size() > 0) {
                    for (int i = 0; i < array1.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("sync_key", array1.getMap(i).getString("sync_key"));
                        cv.put("notification_category", 3);
                        cv.put("attach_type", array1.getMap(i).getString("attach_type"));
                        cv.put("attach_file", array1.getMap(i).getString("attach_file"));
                        cv.put("user_id", "");
                        cv.put("push_datetime", array1.getMap(i).getString("push_datetime"));
                        cv.put("title", array1.getMap(i).getString("title"));
                        cv.put("subtitle", array1.getMap(i).getString("subtitle"));
                        cv.put("body", array1.getMap(i).getString("body"));
                        cv.put("created_datetime", array1.getMap(i).getString("created_datetime"));
                        cv.put("unread", 1);
                        cv.put("user_id", userInfo.getString("uid"));
                        db.replace("notification", null, cv);
                    }
                }
            } else if ("categoty4".equals(key)) {
                ReadableArray array1 = noticeContent.getArray("categoty4");
                if (array1.size() > 0) {
                    for (int i = 0; i < array1.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("sync_key", array1.getMap(i).getString("sync_key"));
                        cv.put("notification_category", 4);
                        cv.put("attach_type", array1.getMap(i).getString("attach_type"));
                        cv.put("attach_file", array1.getMap(i).getString("attach_file"));
                        cv.put("user_id", "");
                        cv.put("push_datetime", array1.getMap(i).getString("push_datetime"));
                        cv.put("title", array1.getMap(i).getString("title"));
                        cv.put("subtitle", array1.getMap(i).getString("subtitle"));
                        cv.put("body", array1.getMap(i).getString("body"));
                        cv.put("created_datetime", array1.getMap(i).getString("created_datetime"));
                        cv.put("unread", 1);
                        cv.put("user_id", userInfo.getString("uid"));
                        db.replace("notification", null, cv);
                    }
                }
            }
        }
        // userInfo serves as the params map here, so it must hold "uid" for the count to be found.
        getNotificationCount(userInfo);
    }

    //    获取消息内容(测试用)
    @ReactMethod
    public void getNotice() {
        // Dumps every notification row for all users as "noticeContent", reading sync_key and
        // attach_type as ints.
        NoticeHelper noticeHelper = NoticeHelper.getInstance();
        SQLiteDatabase db = noticeHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from notification", null);
        Log.i("TAG===", cursor.getCount() + "");
        WritableArray array = new WritableNativeArray();
        while (cursor.moveToNext()) {
            Log.i("TAG===", "1");
            WritableMap map = new WritableNativeMap();
            try {
                // getInt on a text value that is not a number reads as 0, so a non-numeric
                // sync_key shows up as 0 here.
                int sync_key = cursor.getInt(cursor.getColumnIndex("sync_key"));
                Log.i("TAG===", "sync_key----->" + sync_key);
                int category = cursor.getInt(cursor.getColumnIndex("notification_category"));
                int attachType = cursor.getInt(cursor.getColumnIndex("attach_type"));
                int is_read = cursor.getInt(cursor.getColumnIndex("unread"));
                String attachFile = cursor.getString(cursor.getColumnIndex("attach_file"));
                String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                String push_datetime = cursor.getString(cursor.getColumnIndex("push_datetime"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String created_datetime = cursor.getString(cursor.getColumnIndex("created_datetime"));
                map.putInt("sync_key", sync_key);
                map.putInt("notification_category", category);
                map.putInt("attach_type", attachType);
                // The key "is_read" carries the unread column as stored, so 1 means unread.
                map.putInt("is_read", is_read);
                map.putString("attach_file", attachFile);
                map.putString("user_id", user_id);
                map.putString("push_datetime", push_datetime);
                map.putString("title", title);
                map.putString("subtitle", subtitle);
                map.putString("body", body);
                map.putString("created_datetime", created_datetime);
                array.pushMap(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putArray("result", array);
        new NativeEventModule(getReactApplicationContext()).sendTransMisson("noticeContent", resultMap);
    }

    /**
     * Reached via callNative "deleteNoticeDb"; it deletes every notification for every user, with
     * no uid filter.
     */
    public void deleteNoticeDb() {
        NoticeHelper noticeHelper = NoticeHelper.getInstance();
        SQLiteDatabase db = noticeHelper.getReadableDatabase();
        db.execSQL("delete from notification");
    }

    /**
     * Takes no arguments and removes only rows whose id is 0 and whose title is "test".
     */
    @ReactMethod
    public void deleteNotice() {
        NoticeHelper noticeHelper = NoticeHelper.getInstance();
        SQLiteDatabase db = noticeHelper.getWritableDatabase();
        String whereClause = "id=? and title=?";
        // Bound as arguments, so the values are matched literally rather than spliced into the
        // SQL.
        String[] whereArgs = new String[]{String.valueOf(0), "test"};
        db.delete("notification", whereClause, whereArgs);
    }

    //    微信登陆
    @ReactMethod
    public void weChatLogin() {
        // Starts WeChat login: marks the call as coming from React Native, records the request
        // kind, and sends an auth request; the result arrives asynchronously outside this method.
        StoreHelper storeHelper = new StoreHelper(MainApplication.context);
        storeHelper.setString("callfrom", "rn");
        // The request kind must be set before sendReq, because the response can only be matched to
        // it afterwards.
        MainApplication.WECHATTYPE = "weChatLogin";
        reactApplicationContext = getReactApplicationContext();
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user's profile scope, and WeChat echoes the state string
        // back in its response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_tst";
        MainApplication.iwxapi.sendReq(req);
    }

    /**
     * customArgs is JSON with a dotted "versionCode" string and a "descs" array of update notes.
     * When versionCode is newer than the installed versionName, the update dialog is posted to the
     * UI thread with the notes one per line, e.g. {"versionCode":"2.1.0","descs":["a","b"]}
     * against installed "2.0.9" shows title 2.1.0 and text "a\nb\n".
     */
    @ReactMethod
    public void versionUpdate(String customArgs) {
        reactApplicationContext = getReactApplicationContext();
        Log.i("TAG==", "content---->" + customArgs);
        StringBuffer buffer = new StringBuffer();
        String oldVersionName = this.getVersionName(MainApplication.context);
        try {
            JSONObject content = new JSONObject(customArgs);
            // Despite the key name, this holds a dotted version string that compareVersion checks
            // against versionName.
            String newVersionName = content.getString("versionCode");
            JSONArray descs = content.getJSONArray("descs");
            if (descs.length() != 0) {
                for (int i = 0; i < descs.length(); i++) {
                    Log.i("TAG====", descs.getString(i));
                    buffer.append(descs.getString(i)).append("\n");
                }
            } else {
                buffer.append("暂无更新内容");
            }
            // Only a strictly newer version shows the dialog; an equal or older one does nothing
            // and sends no event.
            if (compareVersion(newVersionName, oldVersionName) > 0) {
                MainApplication.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(buffer.toString(), MainApplication.activity, 1, newVersionName);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares dotted versions segment by segment and returns a positive, zero or negative value;
     * only the sign is meaningful. "1.10" against "1.9" gives 1 because "10" is longer than "9",
     * and "1.0" against "1" gives 0.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Non-digits are dropped and leading zeros trimmed, so "2.0b3" has segment "03" ->
            // "3", and "0" becomes "", the same as a missing segment.
            String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            // A longer digit string is a larger number, which avoids parsing and so any overflow
            // on very long segments.
            if (p.length() != q.length()) {
                return p.length() - q.length();
            }
            // With equal lengths, comparing the digit strings character by character gives the
            // same order as their numeric values.
            int c = p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    //    获取安装好的版本
    private static String getVersionName(Context context) {
        // Returns the installed versionName, or "" when the package is not found.
        String versionName = "";
        try {
            //获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            //getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
            Log.i("TAG==", "versionname---->" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //重新绘制updateDialog，updateType：1-有新版本 0-没有

    private static void showUpdateDialog(String message, Context context, int updateType, String createTime) {
        // Must run on the UI thread, which is why versionUpdate posts it with runOnUiThread. The
        // createTime argument is the new version string shown in the title.
        dialog = new AlertDialog.Builder(context, R.style.testDlg).create();
        dialog.show();
        // setContentView comes after show() because AlertDialog installs its own content on first
        // show, which would replace a layout set earlier.
        dialog.setContentView(R.layout.updateversion);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_ignore = (TextView) dialog.findViewById(R.id.ignore_text);
        TextView tv_goto = (TextView) dialog.findViewById(R.id.goto_text);
        TextView tv_content = (TextView) dialog.findViewById(R.id.update_text);
        LinearLayout ig_layout = (LinearLayout) dialog.findViewById(R.id.confirm_layout);
        LinearLayout bt_layout = (LinearLayout) dialog.findViewById(R.id.goto_layout);
        TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
        // Type 0 shows the up-to-date title with only the confirm row; any other type shows the
        // new-version title, the notes and the download row.
        if (updateType == 0) {
            title_text.setText("当前已是最新版本!");
            ig_layout.setVisibility(View.VISIBLE);
            bt_layout.setVisibility(View.GONE);
            tv_content.setVisibility(View.GONE);
        } else {
            title_text.setText("发现新版本:" + createTime);
            ig_layout.setVisibility(View.GONE);
            bt_layout.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(message);
        }
        ig_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismissing first keeps the update dialog from sitting over the download progress dialog.
        tv_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                downloadApk();
            }
        });
    }

    //    判断手机是否有安装应用
    public static boolean isAviliblePkname(Context context, String pkname) {
        // Only packages visible to this app appear in the installed list, so the answer covers
        // those.
        PackageManager pkManager = context.getPackageManager();
        // 获取手机内所有应用
        List<PackageInfo> paklist = pkManager.getInstalledPackages(0);
        List<String> pakname = new ArrayList<>();
        if (paklist != null) {
            //遍历
            for (int i = 0; i < paklist.size(); i++) {
                String pn = paklist.get(i).packageName;
                pakname.add(pn);
            }
        }
        // Collecting names and then calling contains is a linear search over every installed
        // package.
        return pakname.contains(pkname);
    }

    //    呼起联系客服
    @ReactMethod
    public void callChatView() {
    }

    //下载安装包
    @ReactMethod
    public void upgrade() {
        // Starts the download with no version check, unlike the dialog path through versionUpdate.
        downloadApk();
    }

    /**
     * Shows a horizontal, non-cancellable progress dialog on the shared activity, then streams the
     * APK on a new thread; the dialog is dismissed when that thread finishes, whatever the
     * outcome.
     */
    private static void downloadApk() {
        ProgressDialog dialog = new ProgressDialog(MainApplication.activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancellable, so the user cannot dismiss it by back press while the download runs.
        dialog.setCancelable(false);
        dialog.show();
        // The network download runs on its own thread so the caller does not block.
        Thread thread = new Thread(new DownloadApk(dialog));
        thread.start();
    }

    /**
     * Downloads MainApplication.DOWNLOAD_URL into a fixed file, checks its signature against the
     * installed app and starts installation only when they match. Failures show a Toast on the UI
     * thread, and the progress dialog is always dismissed at the end.
     */
    static class DownloadApk implements Runnable {
        private ProgressDialog progress;
        /**
         * Kept as fields so the finally block can close whichever stream was opened, whatever
         * point the download reached.
         */
        InputStream input;
        FileOutputStream fileOutput;

        public DownloadApk(ProgressDialog dialog) {
            this.progress = dialog;
        }

        @Override
        public void run() {
            // Running byte total, used to derive the progress shown.
            int downloaded = 0;
            OkHttpClient client = new OkHttpClient();
            String url = MainApplication.DOWNLOAD_URL;
            try {
                Request request = new Request.Builder().get().url(url).build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    Log.d("TAG===", "开始下载apk");
                    // contentLength is -1 when the server does not send a length, which makes the
                    // maximum below 0.
                    long total = response.body().contentLength();
                    // Progress is counted in units of 1,024,000 bytes: a 25,600,000-byte APK gives
                    // a maximum of 25, and after 5,120,000 bytes the bar shows 5.
                    progress.setMax((int) total / 1024000);
                    // The APK always goes to the same name in the app's own download folder,
                    // overwriting the previous download.
                    apkFile = new File(MainApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "tstTinsecret.apk");
                    fileOutput = new FileOutputStream(apkFile);
                    input = response.body().byteStream();
                    int current = 0;
                    byte[] buffer = new byte[1024];
                    // Reads 1024 bytes at a time; the 1 ms sleep per chunk caps the rate at about
                    // 1,024,000 bytes per second.
                    while ((current = input.read(buffer)) != -1) {
                        try {
                            Thread.sleep(1);
                            fileOutput.write(buffer, 0, current);
                            fileOutput.flush();
                            downloaded += current;
                            progress.setProgress(downloaded / 1024000);
                        } catch (InterruptedException e) {
                            Log.d("TAG===", "下载exception11--->" + e.toString());
                        }
                    }
                    // Closing before the signature check ensures the whole file is on disk when
                    // the package manager reads it, and nulling it keeps finally from closing it
                    // twice.
                    fileOutput.close();
                    fileOutput = null;
                    // A mismatched or unreadable archive is deleted and the IOException lands in
                    // the generic catch, showing the download-failed Toast.
                    if (!isSignedAsInstalled(apkFile)) {
                        apkFile.delete();
                        throw new IOException("apk signature mismatch");
                    }
                    installApk(apkFile);
                } else {
                    // A non-success response installs nothing; its body is closed and a failure
                    // Toast is shown.
                    response.body().close();
                    MainApplication.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(reactApplicationContext, "下载失败，请检查链接", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (SocketTimeoutException e) {
                // This catch must precede the generic one, since a timeout is also an Exception
                // and needs its own message.
                MainApplication.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(reactApplicationContext, "链接超时，请重新下载", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                MainApplication.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(reactApplicationContext, "下载失败，请检查链接", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                // Runs after success and every failure alike, so a stream left open by an
                // exception is still closed.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    input = null;
                }
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fileOutput = null;
                }
                // The dialog closes on every path, so the non-cancellable dialog never stays on
                // screen.
                progress.dismiss();
            }
        }
    }

    /**
     * Accepts the archive only if it parses, carries signatures, has this app's package name and
     * has exactly the same set of signing certificates as the installed app. Any exception, or a
     * missing signature on either side, gives false.
     */
    private static boolean isSignedAsInstalled(File file) {
        try {
            Context context = MainApplication.context;
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo returns null for a file that is not a valid package, which the
            // check below treats as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Set equality ignores order, so an extra or missing signer on either side fails the
            // check.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the system installer for the file and waits for the result on the shared activity
     * under request code 101010.
     */
    private static void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(MainApplication.context, MainApplication.fileProvider, file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        MainApplication.activity.startActivityForResult(intent, 101010);
    }

    //    微信分享文字
    @ReactMethod
    public void shareText(String type, String url, String data, String url1) {
        // Marks the call as coming from React Native and records the request kind before sending,
        // as the login does.
        StoreHelper storeHelper = new StoreHelper(MainApplication.context);
        storeHelper.setString("callfrom", "rn");
        MainApplication.WECHATTYPE = "shareText";
        reactApplicationContext = getReactApplicationContext();

        WXTextObject textObj = new WXTextObject();
        // The shared text is the url argument, data becomes the description, and url1 is not read.
        textObj.text = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = data;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        // "wechat" posts to a chat session; any other type value, including null, posts to the
        // timeline.
        if ("wechat".equals(type)) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        MainApplication.iwxapi.sendReq(req);
    }

    //    微信分享图片
    @ReactMethod
    public void sharePic(String type, String imgUrl) {
        // Shares an image from a URL: the full bitmap goes in the message and a 120x120 PNG as its
        // thumbnail. A failed download returns quietly with no event.
        StoreHelper storeHelper = new StoreHelper(MainApplication.context);
        storeHelper.setString("callfrom", "rn");
        MainApplication.WECHATTYPE = "shareImg";
        reactApplicationContext = getReactApplicationContext();

        // Downloads on the calling thread, so this call blocks until the image arrives or the
        // fetch fails.
        Bitmap bmp = returnBitMap(imgUrl);
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail must be scaled before bmp is recycled, since scaling reads its pixels.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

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

    //    微信分享链接网页
    @ReactMethod
    public void shareWebpage(String type, String url, String title, String description, String thumb) {
        // Shares a link; an empty title falls back to a fixed placeholder title, and an empty
        // thumb sends no thumbnail.
        StoreHelper storeHelper = new StoreHelper(MainApplication.context);
        storeHelper.setString("callfrom", "rn");
        MainApplication.WECHATTYPE = "shareWebpage";
        reactApplicationContext = getReactApplicationContext();
        final WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(page);
        if (TextUtils.isEmpty(title)) {
            msg.title = "标题";
        } else {
            msg.title = title;
        }
        msg.description = description;
        if (TextUtils.isEmpty(thumb)) {
            msg.thumbData = null;
        } else {
            // A failed thumbnail fetch returns null, which makes createScaledBitmap throw; the
            // catch below then drops the thumbnail and the share still goes out.
            try {
                Bitmap thumbBmp = returnBitMap(thumb);
                Bitmap newBmp = Bitmap.createScaledBitmap(thumbBmp, 120, 120, true);
                thumbBmp.recycle();
                msg.thumbData = bmpToByteArray(newBmp, true);
            } catch (Exception e) {
                msg.thumbData = null;
            }
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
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
     * Encodes the bitmap as PNG, where the quality value is ignored because PNG is lossless. When
     * needRecycle is true the bitmap is recycled after encoding, and the returned array stays
     * valid.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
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
     * Prefixes the current time in milliseconds with the type, so type "text" at 123 ms gives
     * "text123" and a null type gives just "123".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //    通过链接获取图片bitmap
    public Bitmap returnBitMap(final String url) {
        // Returns null for a malformed URL, an I/O error or data BitmapFactory cannot decode. It
        // sets no timeouts and blocks the calling thread.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //    下载网络图片到本地
    @ReactMethod
    public void downImg(String url) {
        // Downloads the image, saves it as a JPEG under TSTImg in external storage, and sends the
        // saved path as "downImg"; when the download fails, a failure message is sent under the
        // same event instead.
        Log.i("TAG===", "要下载的图片--->" + url);
        Bitmap bitmap = GetImageInputStream(url);
        if (bitmap == null) {
            WritableMap failMap = new WritableNativeMap();
            failMap.putString("result", "图片保存失败");
            new NativeEventModule(getReactApplicationContext()).sendTransMisson("downImg", failMap);
            return;
        }
        // Writing to the external storage root needs the storage permission on the versions that
        // require it.
        String path = Environment.getExternalStorageDirectory().getPath();
        String directory = path + "/TSTImg";
        //根据url获取图片的bitmap然后存入本地
        String name = SavaImage(bitmap, directory);
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("result", "图片保存至" + name);
        new NativeEventModule(getReactApplicationContext()).sendTransMisson("downImg", writableMap);
    }

    /**
     * Waits at most 6000 ms to connect but sets no read timeout; any failure returns null, which
     * downImg reports as a failure.
     */
    public Bitmap GetImageInputStream(final String imageurl) {
        URL url;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //将生成的图片信息保存到本地
    public String SavaImage(Bitmap bitmap, String path) {
        String fileDir = "";
        File file = new File(path);
        // mkdir creates only the last directory, so the parent path must already exist.
        if (!file.exists()) {
            //文件不存在！创建SD卡目录
            file.mkdir();//创建文件夹
        }
        try {
            // Names the file by the current time in milliseconds, e.g. TSTImg/123.jpg, so saves in
            // separate milliseconds never collide; the returned string is this path.
            fileDir = path + "/" + System.currentTimeMillis() + ".jpg";
            FileOutputStream fos = new FileOutputStream(fileDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileDir;
    }

    //    获取客户通讯录和本机信息（新增联系人调用）
    @ReactMethod
    public void getContacts(String contacts) {
        // Builds a list whose first entry is this device's own number under a fixed label,
        // followed by each contact from the JSON, stores it in MainApplication.addressList and
        // opens AddressListActivity. Any failure still opens that screen, with only the own-number
        // entry and an empty phone.
        try {
            TelephonyManager tm = (TelephonyManager) MainApplication.activity.getSystemService(Context.TELEPHONY_SERVICE);
            String PhoneNumber = tm.getLine1Number();
            Log.i("TAG===", "本机手机号码------>" + PhoneNumber);
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(PhoneNumber)) {
                // A number longer than 11 characters keeps only its last 11, so a "+86" prefix
                // followed by 11 digits keeps just the 11 digits.
                if (PhoneNumber.length() > 11) {
                    PhoneNumber = PhoneNumber.substring(PhoneNumber.length() - 11, PhoneNumber.length());
                    map.put("phone", PhoneNumber);
                } else {
                    map.put("phone", PhoneNumber);
                }
            } else {
                map.put("phone", "");
            }
            map.put("name", "本机号码");
            ArrayList<Map<String, String>> list = new ArrayList<>();
            list.add(map);
            // An empty contacts string skips parsing and leaves only the own-number entry.
            if (contacts.length() > 0) {
                JSONArray temp = new JSONArray(contacts);
                if (temp.length() > 0) {
                    for (int i = 0; i < temp.length(); i++) {
                        Map<String, String> maps = new HashMap<>();
                        Object o = temp.get(i);
                        // Each element is turned to text and parsed again as an object, which
                        // needs string "phone" and "name" keys; a missing key throws and the catch
                        // path takes over.
                        JSONObject object = new JSONObject(o.toString());

                        maps.put("phone", object.getString("phone"));
                        maps.put("name", object.getString("name"));
                        list.add(maps);
                    }
                }
            }
            // The list is passed through this static field rather than the intent, so the screen
            // reads whatever was stored last.
            MainApplication.addressList = list;
            Log.i("TAG===", "通讯录+本机信息------>" + list.toString());
            Intent mIntent = new Intent(MainApplication.activity, AddressListActivity.class);
            MainApplication.activity.startActivity(mIntent);
        } catch (Exception e) {
            // On error the list is rebuilt from scratch, dropping any contacts parsed before the
            // failure.
            Log.i("TAG===", "error------>" + e.toString());
            Map<String, String> map = new HashMap<>();
            map.put("phone", "");
            map.put("name", "本机号码");
            ArrayList<Map<String, String>> list = new ArrayList<>();

            list.add(map);
            MainApplication.addressList = list;
            Log.i("TAG===", "通讯录+本机信息error------>" + list.toString());
            Intent mIntent = new Intent(MainApplication.activity, AddressListActivity.class);
            MainApplication.activity.startActivity(mIntent);
        }
    }

    //    获取本机手机号码
    @ReactMethod
    public void getPhoneSelfm() {
        // Sends the device's own number as "getPhoneSelf", trimmed to its last 11 characters when
        // longer, or "" when none is available; any exception is logged and no event is sent.
        try {
            TelephonyManager tm = (TelephonyManager) MainApplication.activity.getSystemService(Context.TELEPHONY_SERVICE);
            String PhoneNumber = tm.getLine1Number();
            WritableMap w_map = new WritableNativeMap();
            if (!TextUtils.isEmpty(PhoneNumber)) {
                if (PhoneNumber.length() > 11) {
                    PhoneNumber = PhoneNumber.substring(PhoneNumber.length() - 11, PhoneNumber.length());
                    w_map.putString("result", PhoneNumber);
                } else {
                    w_map.putString("result", PhoneNumber);
                }
            } else {
                w_map.putString("result", "");
            }
            new NativeEventModule(getReactApplicationContext()).sendTransMisson("getPhoneSelf", w_map);
        } catch (Exception e) {
            Log.i("TAG===", "获取本机号码错误--->" + e.toString());
        }
    }

    //    请求（获取）定位
    @ReactMethod
    public void getGeocode() {
        // Only opens the map screen; the location is read back later through getCurrentAddress.
        try {
            Intent mIntent = new Intent(MainApplication.activity, MapActivity.class);
            MainApplication.activity.startActivity(mIntent);
        } catch (Exception e) {
        }
    }

    /**
     * An empty or null url opens nothing; the page is opened in MallWebviewActivity with the url
     * as its only extra.
     */
    @ReactMethod
    public void nativeWebview(String url) {
        reactApplicationContext = getReactApplicationContext();
        Log.i("nativeAlipay", "RN传来的链接------->" + url);
        try {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(MainApplication.activity, MallWebviewActivity.class);
                intent.putExtra("url", url);
                MainApplication.activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    //    native 打开URL（用于总商城首页）
    @ReactMethod
    public void nativeMallWebView(String url) {
        // Starts the same screen with the same extras as nativeWebview; only the log text differs.
        reactApplicationContext = getReactApplicationContext();
        Log.i("nativeAlipay", "RN传来的总商城链接------->" + url);
        try {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(MainApplication.activity, MallWebviewActivity.class);
                intent.putExtra("url", url);
                MainApplication.activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    //    native 打开URL（用于总商城详情）
    @ReactMethod
    public void secondWebview(String url, String isPull) {
        // Adds type "community" and the isPull string to the intent, unlike the two webview
        // methods above.
        Log.i("nativeAlipay", "RN传来的链接------->" + url);
        try {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(MainApplication.activity, MallWebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "community");
                intent.putExtra("isPull", isPull);
                MainApplication.activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    //    获取当前位置
    @ReactMethod
    public void getCurrentAddress() {
        // Sends MainActivity's stored coordinates as they are at call time, which may be null if
        // no location was taken yet.
        try {
            WritableMap w_map = new WritableNativeMap();
            w_map.putString("longitude", MainActivity.curLongitude);
            w_map.putString("latitude", MainActivity.curLatitude);
            new NativeEventModule(getReactApplicationContext()).sendTransMisson("gotGeoCode", w_map);
        } catch (Exception e) {
        }
    }

    //    判断是否调用完善信息弹窗接口
    @ReactMethod
    public void getCompleteTag() {
        // Sends "getCompleteMsg" once while the completeMsg flag is empty and sets it to "yes";
        // setCompleteTag empties the flag again, so each call to it allows one more event.
        try {
            StoreHelper storeHelper = new StoreHelper(MainApplication.context);
            //第一次安装APP，调用完善信息接口，初始化为字符串yes
            if (TextUtils.isEmpty(storeHelper.getString("completeMsg"))) {
                Log.i("TAG====", "调用完善信息接口--->");
                storeHelper.setString("completeMsg", "yes");
                WritableMap params = new WritableNativeMap();
                params.putString("result", "getCompleteMsg");
                new NativeEventModule(getReactApplicationContext()).sendTransMisson("getCompleteMsg", params);
            } else {
                Log.i("TAG====", "完善信息标记--->" + storeHelper.getString("completeMsg"));
            }
        } catch (Exception e) {
        }
    }

    //    设置完善信息标记
    @ReactMethod
    public void setCompleteTag() {
        // Emptying the flag is what lets the next getCompleteTag send its event again.
        try {
            StoreHelper storeHelper = new StoreHelper(MainApplication.context);
            Log.i("TAG===", "设置了标记");
            storeHelper.setString("completeMsg", "");
        } catch (Exception e) {
        }
    }

    //    -----------------------------------------------------支付宝支付
    @ReactMethod
    public void AlipayTest(String orderInfo, String type) {
        //o2o和总商城公用这个方法，所以这里加个标志用于判断回调来自哪个
        alipayFrom = type;

        // PayTask.pay blocks until payment ends, so it runs on a new thread and posts the raw
        // result string to mHandler with what = 1.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MainApplication.activity);
                // The second argument asks the payment SDK to show its own loading view while it
                // works.
                String result = alipay.pay(orderInfo, true);
                Log.i("TAG", "支付结果回调result--->" + result);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // Passing the result through the handler moves the event sending onto the main
                // thread.
                mHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * Created with the module, so MainApplication.activity must already be set when the module is
     * built, and its looper puts handleMessage on the main thread.
     */
    public Handler mHandler = new Handler(MainApplication.activity.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // PayResult parses the raw string into a status code and result text.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();//同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.i("alipay", "resultInfo=====rn" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功

                    String message = "支付失败";
                    //判断resultStatus 为非"9000"则代表可能支付失败 "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认,最终交易是否成功以服务端异步通知为准(小概率状态)
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Status 9000 counts as success and 8000 as still being confirmed; any
                        // other status, including a missing one, keeps the failure message.
                        message = "支付成功";
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        message = "支付结果确认中";
                    }
                    final String toastmessage = message;
                    WritableMap map = new WritableNativeMap();
                    map.putString("result", toastmessage);
                    //alipayFrom值mall和o2o
                    if (TextUtils.equals("o2o", alipayFrom)) {
                        //来自线上线下（o2o）
                        map.putString("resultCode", resultStatus);
                        // Only the o2o event carries the raw status code; for an alipayFrom other
                        // than "o2o" or "mall" no event is sent.
                        new NativeEventModule(getReactApplicationContext()).sendTransMisson("alipay_o2o", map);
                    } else if (TextUtils.equals("mall", alipayFrom)) {
                        //来自总商城
                        new NativeEventModule(getReactApplicationContext()).sendTransMisson("alipay_result", map);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    //    -----------------------------------------------------支付宝支付end

}
