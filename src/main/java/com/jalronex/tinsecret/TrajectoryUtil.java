/*
 * Reports usage events to the statistics endpoint as JSON POST requests, and only logs the
 * responses. record reads uid, deviceId and versionName from the StoreHelper, fills in defaults
 * for empty values, picks an operateType code from the integer type and sends the map.
 * notifyRecord sends one fixed operateType with notification details passed in as arguments. Types
 * 1 and 3 store the current time under durationTime; a later type 2 call reads it back, reports
 * the elapsed seconds and clears it, so the reported duration depends on that call order.
 */
package com.jalronex.tinsecret;

import android.content.Context;
import android.text.TextUtils;

import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.HashMap;
import java.util.Map;

public class TrajectoryUtil {

    public static void record(Context context, StoreHelper storeHelper, final int type){
        LogUtils.i("statistic=","使用轨迹："+type);
        String    uid  =    storeHelper.getString("uid");
        String appId  =   storeHelper.getString("deviceId");
        String appVersion=storeHelper.getString("versionName");
        // A missing uid or device id is sent as "unknown", while a missing version is sent as an
        // empty string, so these three keys are present in every request.
        if(TextUtils.isEmpty(uid)){
            uid="unknown";
        } if(TextUtils.isEmpty(appId)){
            appId="unknown";
        }
        if(TextUtils.isEmpty(appVersion)){
            appVersion="";
        }
        Map<String,String> paramsMap =new HashMap<>();
        paramsMap.put("appPlatform","Android");
        paramsMap.put("appId",appId);
        paramsMap.put("userId",uid);
        paramsMap.put("appVersion",appVersion);
        // Types 1 and 3 start a timing window by saving the current epoch milliseconds as text.
        // Any type not matched below, such as 0 or 4, sends the map with no operateType key.
        if(type==1){
            paramsMap.put("operateType","0000.0000.0000.0000.0000");
            storeHelper.setString("durationTime",""+ System.currentTimeMillis());
        }else  if(type ==2){
            String durationTime=  storeHelper.getString("durationTime");
            // timeInterval is added only when a start time was saved. For example, a start of
            // 1000000 ms and a current time of 1065500 ms gives 65500 / 1000 = 65 seconds, with
            // the fraction dropped by integer division. Clearing the value afterwards means a
            // second type 2 call with no new start sends no interval.
            if(!TextUtils.isEmpty(durationTime)){
                String time=""+((System.currentTimeMillis()-Long.parseLong(durationTime))/1000);
                LogUtils.i("statistic=","使用时长_MainAppliaction----->"+time);
                paramsMap.put("timeInterval",time);
                storeHelper.setString("durationTime","");
            }
            paramsMap.put("operateType","0000.0000.0000.0000.0003");
        }else  if(type ==3){
            storeHelper.setString("durationTime",""+ System.currentTimeMillis());
            paramsMap.put("operateType","0000.0000.0000.0000.0001");
        }else  if(type ==5){
            paramsMap.put("operateType","0002.0000.0000.0000.0000");
        }else  if(type ==6){
            paramsMap.put("operateType","0003.0000.0000.0000.0000");
        }else  if(type ==7){
            paramsMap.put("operateType","0005.0000.0000.0000.0000");
        }else  if(type ==8){
            paramsMap.put("operateType","0004.0000.0000.0000.0000");
        }else  if(type ==9){
            paramsMap.put("operateType","0010.0000.0000.0001.0001");
        }
        // Both outcomes are only logged. type is declared final so that the anonymous listener can
        // read it.
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequestJson(UrlUtils.Statistic, paramsMap,context),new
                CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("statistic=",type+"success----->"+responseObj.toString());
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogUtils.i("statistic=",type+"fail----->"+reasonObj.toString());
            }
        })));
    }

    public static void notifyRecord(Context context, String uid, String title, String summary,  int type,String url,long systemNotifyId){
        if(TextUtils.isEmpty(uid)){
            uid="unknown";
        }
        if(TextUtils.isEmpty(title)){
            title="";
        }
        if(TextUtils.isEmpty(summary)){
            summary="";
        }
        // Zero counts as absent for both the notification id and the type, so each is sent as an
        // empty string rather than "0"; for example, systemNotifyId 42 is sent as "42".
        String systemNotifyIdStr =systemNotifyId==0?"":String.valueOf(systemNotifyId);
        String typeStr =type==0?"":String.valueOf(type);
        if(TextUtils.isEmpty(url)){
            url="";
        }
        Map<String,String> paramsMap =new HashMap<>();
        // Unlike record, this report has no appId or appVersion and always uses the same
        // operateType.
        paramsMap.put("operateType","0009.0001.0000.0000.0000");
        paramsMap.put("appPlatform","Android");
        paramsMap.put("userId",uid);
        paramsMap.put("title",title);
        paramsMap.put("summary",summary);
        paramsMap.put("notifyId",systemNotifyIdStr);
        paramsMap.put("type",typeStr);
        paramsMap.put("url",url);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequestJson(UrlUtils.Statistic, paramsMap,context),new
                CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("statistic=","0009.0001 success----->"+responseObj.toString());
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogUtils.i("statistic=","0009.0001 fail----->"+reasonObj.toString());
            }
        })));
    }
}
