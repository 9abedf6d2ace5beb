package com.jalronex.tinsecret.counterfeitScan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.jalronex.tinsecret.R;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.scan.PriberioScanManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pages around the scan screen: the result page, the help page and the anti-fake demo scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPagesTest {

    private static String loaded(String webUrl) {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("web_url", webUrl))
                .setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void resultPageLoadsTheUrlAddingHttpWhenItHasNoScheme() {
        assertEquals("http://shop.example/scan/result?code=7", loaded("shop.example/scan/result?code=7"));
        assertEquals("HTTPS://shop.example/r", loaded("HTTPS://shop.example/r"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpPageBackButtonCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.back_btn).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void demoScannerAsksForCameraAndStartsInTraceModeOnceGranted() {
        SunScanActivity scan = Robolectric.buildActivity(SunScanActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
        PriberioScanManage scanner = ReflectionHelpers.getField(scan, "mPriberioScanManage");
        assertFalse(ReflectionHelpers.<Boolean>getField(scanner, "initialized"));

        // refused: the scanner stays off
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(ReflectionHelpers.<Boolean>getField(scanner, "initialized"));

        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ReflectionHelpers.<Boolean>getField(scanner, "initialized"));
        assertEquals(0, DecodeConstant.decodeMode);
        assertTrue(scanner.isOpenFlashlight());
        // the app's key and package go with every request to the scan server
        assertEquals("priberio-api-key-placeholder", Constants.AppInfo.sunkey);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), Constants.AppInfo.packagename);
    }
}
