/*
 * Holds the request fields that SDKManager fills before posting to plugins/checksdk; each field
 * has a plain getter and setter.
 */
package com.priberio.decode.authorization.model;

import com.priberio.decode.configuration.Constants;

public class AuthorizationModle {

    private String packagename;
    private String suntechkey;
    private String model;
    /**
     * SDKManager always sets this to "0".
     */
    private String ostype;
    /**
     * Defaults to Constants.SDKVERSION, so the version is present even if setSdkVersion is never
     * called.
     */
    private String sdkVersion = Constants.SDKVERSION;

    public String getModel() {
        return model;
    }

    public String getOstype() {
        return ostype;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSuntechkey() {
        return suntechkey;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSuntechkey(String suntechkey) {
        this.suntechkey = suntechkey;
    }
}
