/*
 * Request body for an app update check. The constructor sets the two identifying codes, empties
 * channel and area code, and fixes companyId at 30, leaving platformId 0 and appVersionCode null.
 */
package com.telrilor.library.commons.bean.update;

public class UpdateVersionRequest {


    public int platformId = 0;//是普通渠道
    public String uniqueCode;
    public String versionCode;
    public String appChannel;
    public String areaCode;

    public String appVersionCode;

    public long companyId;
    public UpdateVersionRequest(String uniqueCode, String versionCode) {
        this.uniqueCode = uniqueCode;
        this.versionCode = versionCode;
        this.appChannel = "";
        this.areaCode = "";
        this.companyId = 30;
    }

}
