/*
 * Stores client details in static Constants fields, where other code reads them, and also keeps
 * the user name in UserNameStore. Each setter overwrites the earlier values. applyScanInfo
 * converts string scan settings into ints.
 */
package com.priberio.decode.scan.client;

import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.client.store.UserNameStore;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.model.ScanInfo;

public class DefaultClientInfoSetter implements ClientInfoSetter {

    private UserNameStore userStore = new UserNameStore();

    public void applyScanInfo(ScanInfo info){
        // Integer.parseInt throws NumberFormatException if any of these three values is null or
        // not a decimal integer. Fields assigned before the throw keep their new values.
        Constants.ScanInfo.MAX_SIZE = Integer.parseInt(info.getMaxDistance());
        Constants.ScanInfo.MIN_SIZE = Integer.parseInt(info.getMinDistance());
        Constants.ScanInfo.PIC_QUALITY = Integer.parseInt(info.getPicQuality());
        // MAX_DOT_SIZE keeps its previous value when the string is null or empty.
        if(info.getMaxDotSize()!=null && info.getMaxDotSize().length()>0){
            Constants.ScanInfo.MAX_DOT_SIZE = Integer.parseInt(info.getMaxDotSize());
        }
        if(!Constants.Test.isTest){
            // Only the exact string "2" turns Camera2 on, and any other value, null included,
            // turns it off. In test mode the flag is left as it is.
            CameraConfiguration.isUseCamera2 = "2".equals(info.getCameraType());
        }
    }

    @Override
    public void setAppInfo(AppInfo info) {
        Constants.AppInfo.lang = info.getLang();
        Constants.AppInfo.packagename = info.getPackagename();
        Constants.AppInfo.sunkey = info.getSunkey();
        // The user name comes from the store, not from info, so a name saved by setUserName is
        // still set after a later setAppInfo.
        Constants.AppInfo.userName = userStore.getUserName();
    }

    /**
     * @param longitude 经度
     * @param latitude 纬度
     * @param address  地址
     */
    @Override
    public void setLocationDetails(double longitude, double latitude, String address) {
        Constants.LocationInfo.latitude = latitude;
        Constants.LocationInfo.longitude = longitude;
        Constants.LocationInfo.address = address;
    }

    @Override
    public void setPhoneInfo(PhoneInfo info) {
        Constants.PhoneInfo.brand = info.getBrand();
        Constants.PhoneInfo.imei = info.getImei();
        Constants.PhoneInfo.model = info.getModel();
        Constants.PhoneInfo.ostype = info.getOstype();
        Constants.PhoneInfo.osVersion = info.getOsVersion();
    }

    @Override
    public void setUserName(String user) {
        Constants.AppInfo.userName = user;
        userStore.saveUserName(user);
    }

    public void setNetAvailable(boolean isHaveNet) {
        Constants.NetInfo.isHaveNet = isHaveNet;
    }
}
