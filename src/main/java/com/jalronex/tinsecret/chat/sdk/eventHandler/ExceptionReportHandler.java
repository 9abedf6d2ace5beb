/*
 * Uploads the current user's database file through OssUtils under a generated name, but only when
 * a user database path and a user id are both known. Otherwise it does nothing, and any failure is
 * only logged.
 */
package com.jalronex.tinsecret.chat.sdk.eventHandler;

import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.utils.OssUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 异常报告上传, 异常时的数据库上传
 **/
public class ExceptionReportHandler extends AbstractEventHandler {

    private final static String TAG = "ExceptionReportHandler";

    @Override
    public void handleEvent(JSONObject jsonParam)
    {
        try {

            if (!StringUtil.isBlank(AppStatusManager.urlForUserDB) && AppStatusManager.userId!=null){

                String fileSuffix = new StringBuilder(".db").toString();

                // For example, user 42 at epoch millisecond 1000 yields android-42-1000.db, so
                // reports made in different milliseconds get distinct names.
                String fileName = new StringBuilder("android").append("-").append(AppStatusManager.userId).append("-")
                        .append(String.valueOf(new Date().getTime())).append(fileSuffix)
                        .toString();

                new OssUtils(MainApplication.application).uploadDbFile(AppStatusManager.urlForUserDB,fileName);
            }

        } catch (Exception e) {
            Log.e(TAG,"handleEvent: ",e);
        }
    }
}
