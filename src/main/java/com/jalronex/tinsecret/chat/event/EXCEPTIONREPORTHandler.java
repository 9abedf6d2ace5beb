/*
 * Uploads the current user's database file through OssUtils when a user database path and id are
 * known. It then sends an empty exceptionReportFinish event to the React side, whether or not the
 * upload succeeded.
 */
package com.jalronex.tinsecret.chat.event;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalronex.tinsecret.MainApplication;
import com.jalronex.tinsecret.NativeEventModule;
import com.jalronex.tinsecret.chat.common.AppStatusManager;
import com.jalronex.tinsecret.chat.utils.OssUtils;

import java.util.Date;

public class EXCEPTIONREPORTHandler extends AbstractEventHandler {


    @Override
    public void handleEvent(ReadableMap data) {
        WritableMap retMap = null;
        try {
            if(!StringUtil.isBlank(AppStatusManager.urlForUserDB) && AppStatusManager.userId != null) {
                String userId = AppStatusManager.userId + "";
                // The object key combines the id and current milliseconds, e.g. user 42 gives
                // "android-42-<millis>.db", so repeated reports get distinct names.
                String key = "android-" + userId + "-" + (new Date().getTime()) + ".db";
                new OssUtils(MainApplication.application).uploadDbFile(AppStatusManager.urlForUserDB, key);
            }

            retMap = new WritableNativeMap();
            new NativeEventModule(getReactContext()).sendTransMisson("exceptionReportFinish", retMap);
        } catch (Exception e) {
            // The same empty finish event is sent on failure, so the React side gets it in both
            // cases.
            retMap = new WritableNativeMap();
            new NativeEventModule(getReactContext()).sendTransMisson("exceptionReportFinish", retMap);
        }
    }
}
