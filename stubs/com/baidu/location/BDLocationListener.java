// Stand-in for the Baidu location SDK's listener interface (not served by any registry here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
