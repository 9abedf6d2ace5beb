/*
 * A lazily created singleton that restores a saved SDK check result into shared static settings.
 * loadDefaultSettings reads a JSON string through PreUtils under a key built from brand and model,
 * and parses it with fastjson into SdkCheckResult. It then copies the size and quality limits into
 * Constants and sets SDKManager.bool from the result code. Constants.mContext must be set first,
 * or nothing is loaded.
 */
package com.priberio.sdk.util.setting;

import com.alibaba.fastjson.JSON;
import com.priberio.sdk.SDKManager;
import com.priberio.sdk.common.Constants;
import com.priberio.sdk.common.annotation.NotProguard;
import com.priberio.sdk.pojo.SdkCheckResult;
import com.priberio.sdk.util.PreUtils;
import com.priberio.sdk.util.log.Mylog;

@NotProguard
public class SettingManager {

    private final static String TAG = SettingManager.class.getSimpleName();

    private SettingManager() {
    }

    /**
     * Static Singleton Holder Class
     */
    @NotProguard
    private static class SettingManagerHolder {
        public static SettingManager instance = new SettingManager();
    }

    @NotProguard
    public static SettingManager getInstance() {
        // The holder class loads on the first call here, which builds the instance.
        return SettingManagerHolder.instance;
    }

    @NotProguard
    public void loadDefaultSettings() {
        if (null != Constants.mContext) {
            //获取sdk检测数据
            String sdkResultStr = PreUtils.getSettingStringValue(Constants.mContext, Constants.brand + "_" + Constants.model + "sdk_check_result");
            // A missing or empty value changes nothing, and SDKManager.bool keeps its current
            // value.
            if (null != sdkResultStr && sdkResultStr.length() > 0) {
                Mylog.e(TAG, "sdkResult:" + sdkResultStr);
                // Malformed JSON makes parseObject throw, and the exception is not caught here.
                SdkCheckResult sdkCheckResult = JSON.parseObject(sdkResultStr, SdkCheckResult.class);
                if (null != sdkCheckResult) {
                    //加载保存的防放大数据
                    if (sdkCheckResult.maxDistance > -1) {
                        Constants.MAX_SIZE = sdkCheckResult.maxDistance;
                        Constants.MIN_SIZE = sdkCheckResult.minDistance;
                        Constants.THRESHOLD = sdkCheckResult.picQuality;
                        Mylog.e(TAG, "加载保存的防放大数据.");
                        Mylog.e(TAG, "Constants.MAX_SIZE = " + Constants.MAX_SIZE);
                        Mylog.e(TAG, "Constants.MIN_SIZE = " + Constants.MIN_SIZE);
                        Mylog.e(TAG, "Constants.THRESHOLD = " + Constants.THRESHOLD);
                    }
                    // Code 0 sets true; any other code sets false.
                    SDKManager.bool = (sdkCheckResult.code == 0);
                }
            }
            Mylog.e(TAG, "SDKManager.bool:" + SDKManager.bool);
        } else {
            Mylog.e(TAG, "null == Constants.mContext");
        }
    }

}
