// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationConfiguration (not served by any
// registry here): how the own location shows on a map. No map is drawn here; the code only holds
// its mode type.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL,
        FOLLOWING,
        COMPASS
    }
}
