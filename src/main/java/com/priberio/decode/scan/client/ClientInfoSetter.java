package com.priberio.decode.scan.client;

import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;

/**
 * Receives client details. The default implementation writes them into static fields of Constants.
 */
public interface ClientInfoSetter {

    void setAppInfo(AppInfo info);

    void setUserName(String user);

    /**
     * @param longitude 经度
     * @param latitude 纬度
     * @param address  地址
     */
    void setLocationDetails(double longitude, double latitude, String address);

    void setPhoneInfo(PhoneInfo info);
}
