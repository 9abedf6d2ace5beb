// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served by any
// registry here): what a location client is asked for.
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private boolean isNeedLocationDescribe;
    private boolean isNeedAddress;
    private String coorType = "gcj02";

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** The coordinate system of the fixes, e.g. "bd09ll". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
