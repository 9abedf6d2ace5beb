/*
 * Detects when the whole app moves between foreground and background by counting started
 * activities, and reports each change to Dart as "appIsForeground" with a boolean. It uses the
 * channel that FlutstPlugin last used. The counter and flag are shared only by the lifecycle
 * callbacks registered in onCreate.
 */
package com.jalderia.tstmall

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import io.flutter.app.FlutterApplication

class MyApp : FlutterApplication() {

    /**
     * Activity计数
     */
    private var activityAount = 0

    /**
     * APP是否在前台
     */
    private var isForeground = true

    /**
     * Only the started and stopped hooks act, and the other hooks are empty.
     */
    private var activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {
                // When one activity returns from the home screen, the count is 0 and the flag is
                // false, so true is sent and the count becomes 1. Switching from activity A to B
                // starts B, making the count 2, before A stops and brings it back to 1, so no
                // event fires.
                if (activityAount == 0 && !isForeground) {
                    isForeground = true
                    FlutstPlugin.callingChannel?.invokeMethod("appIsForeground", true)
                }
                activityAount += 1
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                activityAount -= 1
                if (activityAount == 0 && isForeground) {
                    isForeground = false
                    FlutstPlugin.callingChannel?.invokeMethod("appIsForeground", false)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()

        // This is registered before any activity starts, and because isForeground begins true, the
        // first launch sends no event.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

}
