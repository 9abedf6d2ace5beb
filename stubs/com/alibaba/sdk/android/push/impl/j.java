// Stand-in for the Alibaba Cloud push SDK's internal class com.alibaba.sdk.android.push.impl.j
// (the SDK ships it under this short name; not served by any registry here): the do-not-disturb
// setting. Nothing in the app sets a do-not-disturb window, so no time is inside one.
package com.alibaba.sdk.android.push.impl;

public class j {
    private static final j instance = new j();

    public static j a() {
        return instance;
    }

    /** Whether now is inside the do-not-disturb window. */
    public boolean b() {
        return false;
    }
}
