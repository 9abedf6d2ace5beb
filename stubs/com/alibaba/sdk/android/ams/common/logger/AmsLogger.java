// Stand-in for the Alibaba Cloud push SDK's logger com.alibaba.sdk.android.ams.common.logger.AmsLogger
// (not served by any registry here): writes to android.util.Log under its tag.
package com.alibaba.sdk.android.ams.common.logger;

import android.util.Log;

public class AmsLogger {
    private final String tag;

    private AmsLogger(String tag) {
        this.tag = tag;
    }

    public static AmsLogger getLogger(String tag) {
        return new AmsLogger(tag);
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void i(String message) {
        Log.i(tag, message);
    }

    /** Logs at info level; the third argument (a report channel in the SDK) is not used here. */
    public void i(String message, Throwable throwable, int channel) {
        Log.i(tag, message, throwable);
    }

    public void e(String message) {
        Log.e(tag, message);
    }

    public void e(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
