/*
 * Opens SunScanActivity and follows its permission flow. On creation it requests the camera and
 * phone-state permissions, and its scan manager, read by reflection, stays uninitialised until
 * both are granted. After the grant the test expects decode mode 0, the flashlight switched on,
 * and the scanning library's app info filled with the manifest's API key meta-data and the package
 * name.
 */
package com.jalronex.tinsecret.counterfeitScan;

import android.Manifest;
import android.content.pm.PackageManager;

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
 * The anti-fake demo scanner the home page's popup opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SunScanActivityTest {

    @Test
    public void demoScannerAsksForCameraAndStartsInTraceModeOnceGranted() throws Exception {
        SunScanActivity scan = Robolectric.buildActivity(SunScanActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        // Both permissions are requested together in this order, and the grant arrays below follow
        // the same order.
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
        // Mode 0 is also the mode the query button selects in TestScanningActivity.
        assertEquals(0, DecodeConstant.decodeMode);
        assertTrue(scanner.isOpenFlashlight());
        // the app's key and package go with every request to the scan server
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.priberio.lbsapi.API_KEY"), Constants.AppInfo.sunkey);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), Constants.AppInfo.packagename);
    }
}
