/*
 * Calls the React Native module "NativeAlipay" through the application's React host, with a plain
 * Activity set as MainApplication's activity and context. Every event the module emits is recorded
 * as a name and its params in two parallel lists. Tests read answers through event, follow the
 * activities the module starts through the host's shadow, and check the toasts, dialogs,
 * preferences and files it leaves. After each test forgetHost clears the static context.
 */
package com.jalronex.tinsecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.activity.MallWebviewActivity;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.camera.CameraActivity;
import com.jalronex.tinsecret.cmbPay.CallBackActivity;
import com.jalronex.tinsecret.wxapi.WXEntryActivity;
import com.jalronex.tinsecret.zxinglibrary.android.CaptureActivity;
import com.lorvoLio.TestScanningActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The React Native module "NativeAlipay" called the way JS calls it, through the Application's React
 * Native host; its answers are the "NativeEvent" events it emits back to JS.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAlipayTest {

    /**
     * The listener appends to names and events together, so the same index in each gives an
     * event's name and its params. Both lists are synchronized because answers awaited with
     * waitUntil can be added from other threads.
     */
    private final List<String> names = Collections.synchronizedList(new ArrayList<>());
    private final List<ReadableMap> events = Collections.synchronizedList(new ArrayList<>());
    private Activity host;
    private NativeModuleRegistry js;

    @Before
    public void startModule() {
        // The RN screen is the main activity the module works from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both static fields point to the host before any module call is made.
        MainApplication.activity = host;
        MainApplication.context = host;
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        ReactContext context = manager.getCurrentReactContext();
        // args[1] is a ReadableMap with "name" and "params"; any other shape fails with a
        // ClassCastException.
        context.setJSCallListener((module, method, args) -> {
            ReadableMap event = (ReadableMap) args[1];
            events.add(event.getMap("params"));
            names.add(event.getString("name"));
        });
        js = context.getNativeModuleRegistry();
    }

    @After
    public void forgetHost() {
        // The next test's application takes itself as the context again.
        MainApplication.context = null;
    }

    private void call(String method, Object... args) {
        // Each value in args becomes one JS argument, in order.
        js.callMethod("NativeAlipay", method, args);
    }

    /** The params of the last event of that name, or null. */
    private ReadableMap event(String name) {
        // lastIndexOf picks the newest event, so a name emitted twice gives its later params.
        int i = names.lastIndexOf(name);
        return i < 0 ? null : events.get(i);
    }

    private Intent started() {
        // Takes the next activity started from the host, in start order; when none is left the
        // result is null.
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Unbinding the push account reports the bound account through onSuccess. The value is read
     * right after the call, so only an answer given during unbindAccount is seen; a failure or a
     * late answer gives null.
     */
    private static String bound() {
        String[] account = new String[1];
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                account[0] = s;
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
        return account[0];
    }

    @Test
    public void pushAccountIsBoundAndUnbound() {
        call("callNative", "bindAccount", Collections.singletonMap("userId", "1001"));
        // bound() itself unbinds, so the second bind starts from no account.
        assertEquals("1001", bound());

        call("callNative", "bindAccount", Collections.singletonMap("userId", "1002"));
        call("callNative", "unbindAccount", Collections.emptyMap());
        // After the module's own unbindAccount nothing is bound, so the unbind inside bound()
        // reports null.
        assertNull(bound());
    }

    @Test
    public void scanAndCameraOpenTheirScreens() {
        call("scanAndValidate");
        // Each call starts its screen from the host, and the started queue is read back in the
        // same order.
        assertEquals(TestScanningActivity.class.getName(), started().getComponent().getClassName());
        call("scanBarcode");
        assertEquals(CaptureActivity.class.getName(), started().getComponent().getClassName());
        call("cameraVideo");
        assertEquals(CameraActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void cmbPayGoesToTheBankAndItsCancelIsShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pay order number arrives as a JSON string.
        call("onPressCMBPay", "{\"payOrderNo\":\"PO-1\"}");
        Intent answer;
        // The loop skips the other activities started on the way until it reaches the callback
        // screen; if that screen never starts, answer becomes null and the loop throws
        // NullPointerException.
        do {
            answer = shadowOf(main).getNextStartedActivity();
        } while (!CallBackActivity.class.getName().equals(answer.getComponent().getClassName()));

        // The bank answers "cancelled": the callback screen shows it and closes.
        CallBackActivity callBack = Robolectric.buildActivity(CallBackActivity.class, answer).setup().get();
        // The callback screen shows the cancel toast and finishes in the same setup.
        assertEquals("支付取消！", ShadowToast.getTextOfLatestToast());
        assertTrue(callBack.isFinishing());
    }

    @Test
    public void unpaidAlipayAnswerIsReportedToTheCallersEvent() {
        // The call takes an order string and a caller tag, and the tag picks the event: "o2o"
        // answers on alipay_o2o, "mall" on alipay_result.
        call("AlipayTest", "app_id=2021000000000000&biz_content={\"out_trade_no\":\"O2O-1\"}", "o2o");
        TestAccount.waitUntil(() -> event("alipay_o2o") != null);
        assertEquals("支付失败", event("alipay_o2o").getString("result"));
        // The pattern also matches an empty string, so the result code must be present and be
        // neither 9000 nor 8000.
        assertFalse(event("alipay_o2o").getString("resultCode").matches("9000|8000|"));

        call("AlipayTest", "app_id=2021000000000000&biz_content={\"out_trade_no\":\"MALL-1\"}", "mall");
        TestAccount.waitUntil(() -> event("alipay_result") != null);
        assertEquals("支付失败", event("alipay_result").getString("result"));
        // The mall event carries only the result text, with no code.
        assertFalse(event("alipay_result").hasKey("resultCode"));
    }

    @Test
    public void wechatRequestsAreMarkedForTheirAnswer() {
        call("weChatLogin");
        // weChatLogin writes its request type to the static WECHATTYPE of the application
        // package's MainApplication and marks the caller as "rn" in preferences.
        assertEquals("weChatLogin", com.jalronex.tinsecret.application.MainApplication.WECHATTYPE);
        assertEquals("rn", TestAccount.prefs().getString("callfrom", ""));

        // Each share overwrites WECHATTYPE, so only the latest request type is kept.
        call("sharePic", "moments", UrlConfig.ImgUrl + "splash/start_1.png");
        assertEquals("shareImg", com.jalronex.tinsecret.application.MainApplication.WECHATTYPE);
        call("shareText", "wechat", "tinsecret", "a text", "");
        assertEquals("shareText", com.jalronex.tinsecret.application.MainApplication.WECHATTYPE);
        call("shareWebpage", "wechat", "https://h.example/p.html", "", "a page", UrlConfig.ImgUrl + "splash/start_2.png");

        // WeChat answers the page share: the answer screen names what was shared.
        WXEntryActivity answer = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // ERR_OK makes this a successful answer; the last request was the web page share, so the
        // link-share success text is expected.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        answer.onResp(shared);
        assertEquals(answer.getString(R.string.link_share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsAreReportedOnceAndListedWithTheOwnNumber() {
        // With these permissions granted the module can read the device's own number, which the
        // shadow gives in international form.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PHONE_NUMBERS", Manifest.permission.READ_SMS);
        TelephonyManager phone = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("+8613800001111");

        call("checkAddressList", "[{\"name\":\"Ann\",\"phone\":\"13900000001\"}]", "7");
        // Both calls use key "7", and the second list has one entry more than the first.
        call("checkAddressList", "[{\"name\":\"Ann\",\"phone\":\"13900000001\"},{\"name\":\"Bob\",\"phone\":\"13900000002\"}]", "7");
        // Each call reports, but the latest report holds only the entry not sent before: the
        // two-entry list yields a single row, the new one.
        assertEquals(2, Collections.frequency(names, "uploadAddressList"));
        ReadableMap added = event("uploadAddressList");
        assertEquals(1, added.getArray("result").size());
        assertEquals("Bob", added.getArray("result").getMap(0).getString("name"));

        call("getPhoneSelfm");
        // The call is named getPhoneSelfm but answers on getPhoneSelf, with the country prefix
        // dropped: "+8613800001111" becomes "13800001111".
        assertEquals("13800001111", event("getPhoneSelf").getString("result"));

        call("getContacts", "[{\"name\":\"Ann\",\"phone\":\"13900000001\"}]");
        Intent list = started();
        assertEquals(AddressListActivity.class.getName(), list.getComponent().getClassName());
        AddressListActivity screen = Robolectric.buildActivity(AddressListActivity.class, list).setup().get();
        ListView rows = screen.findViewById(R.id.addressList);
        // The list has one row more than the contacts passed in: row 0 is the device's own number,
        // then the contacts follow in order.
        assertEquals(2, rows.getAdapter().getCount());
        android.view.View own = rows.getAdapter().getView(0, null, rows);
        assertEquals("本机号码", ((TextView) own.findViewById(R.id.name)).getText().toString());
        assertEquals("13800001111", ((TextView) own.findViewById(R.id.phone)).getText().toString());
        android.view.View ann = rows.getAdapter().getView(1, null, rows);
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.name)).getText().toString());
        // The back image closes the list.
        screen.findViewById(R.id.back_img).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void linkNoticeAndCompleteTagsAreSentOnce() {
        // commit writes synchronously, so the module sees all three values on its next call.
        TestAccount.prefs().edit().putString("linkUrl", "https://h.example/ad.html")
                .putString("noticeClick", "goToWebView").putString("webUrl", "https://h.example/sale.html").commit();
        call("getLinkUrl");
        call("getLinkUrl");
        // The second getLinkUrl emits nothing, so the link is handed out only once.
        assertEquals(Arrays.asList("linkUrl"), names);
        assertEquals("https://h.example/ad.html", event("linkUrl").getString("result"));

        call("getNoticeTag");
        assertEquals("goToWebView", event("noticeClicked").getString("result"));
        assertEquals("https://h.example/sale.html", event("noticeClicked").getString("url"));
        // After reporting the notice tag the module sets noticeClick to "no".
        assertEquals("no", TestAccount.prefs().getString("noticeClick", ""));

        call("getCompleteTag");
        call("getCompleteTag");
        // getCompleteTag reports only once; setCompleteTag allows exactly one more report.
        assertEquals(1, Collections.frequency(names, "getCompleteMsg"));
        call("setCompleteTag");
        call("getCompleteTag");
        assertEquals(2, Collections.frequency(names, "getCompleteMsg"));
    }

    @Test
    public void newerVersionIsOfferedAndAFailedDownloadIsReported() {
        // A version below the installed one opens no dialog.
        call("versionUpdate", "{\"versionCode\":\"0.0.1\",\"descs\":[\"old\"]}");
        assertNull(ShadowDialog.getLatestDialog());

        // A higher version opens the offer, with each desc followed by a newline: two descs give
        // "Faster scan\nNew notices\n".
        call("versionUpdate", "{\"versionCode\":\"99.0.0\",\"descs\":[\"Faster scan\",\"New notices\"]}");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本:99.0.0", ((TextView) offer.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Faster scan\nNew notices\n", ((TextView) offer.findViewById(R.id.update_text)).getText().toString());

        // The stand-in server has no APK to hand out: the download ends with its failure toast.
        offer.findViewById(R.id.goto_text).performClick();
        // The download runs off the main thread, so the test waits for its failure toast.
        TestAccount.waitUntil(() -> "下载失败，请检查链接".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no APK in the app's downloads directory.
        assertFalse(new File(host.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "tstTinsecret.apk").exists());
    }

    @Test
    public void imageIsSavedAndItsPathReported() {
        // The image is saved under TSTImg on external storage, and the answer is the prefix text
        // followed by the path; the test strips the prefix to check that the file is not empty.
        call("downImg", UrlConfig.ImgUrl + "splash/start_3.png");
        String result = event("downImg").getString("result");
        assertTrue(result, result.startsWith("图片保存至" + Environment.getExternalStorageDirectory().getPath() + "/TSTImg/"));
        assertTrue(new File(result.substring("图片保存至".length())).length() > 0);
    }

    @Test
    public void geocodeWithoutAFixKeepsNoPosition() {
        call("getGeocode");
        // getGeocode starts MapActivity from the host; no last known fix is set in this test.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started()).setup().get();
        // Idling lets the map's posted location work run before the store is read, so an empty
        // curLatitude means no position was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new StoreHelper(map).getString("curLatitude"));
    }

    @Test
    public void webPagesOpenInTheMallContainer() {
        call("nativeWebview", "https://h.example/mall.html");
        // nativeWebview passes the address as the "url" extra of the mall container.
        Intent mall = started();
        assertEquals(MallWebviewActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("https://h.example/mall.html", mall.getStringExtra("url"));

        // secondWebview passes the address and the pull flag, and the container gets type
        // "community".
        call("secondWebview", "https://h.example/detail.html", "1");
        Intent detail = started();
        assertEquals("https://h.example/detail.html", detail.getStringExtra("url"));
        assertEquals("community", detail.getStringExtra("type"));
        assertEquals("1", detail.getStringExtra("isPull"));
    }

    @Test
    public void ipTagTellsWhetherTheCallerIsInChina() {
        call("getIPTag");
        // The app talks to the server on this machine (127.0.0.1), whose region is in China.
        assertEquals("0", event("gotIPTag").getString("result"));
        // The same answer is also stored under isInCN.
        assertEquals("0", new StoreHelper(host).getString("isInCN"));
    }
}
