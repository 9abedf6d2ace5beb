/*
 * A static registry of activities with the class each was added under. Callers add with
 * addActivity and drop with removeActivity; the LinkedHashMap keeps insertion order and holds each
 * activity until it is removed or finishAll clears it.
 */
package com.jalronex.tinsecret.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the open activities, so the app can tell whether one is running and finish them all.
 */
public class ActivityCollector {

    private static final Map<Activity, Class<?>> activities = new LinkedHashMap<>();

    public static void addActivity(Activity activity, Class<?> clazz) {
        activities.put(activity, clazz);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static boolean isActivityExist(Class<?> clazz) {
        for (Map.Entry<Activity, Class<?>> entry : activities.entrySet()) {
            // An activity that is finishing doesn't count, so a closing screen already reads as
            // absent.
            if (entry.getValue() == clazz && !entry.getKey().isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public static void finishAll() {
        // A copy of the keys is walked, so the loop never iterates the map itself while activities
        // finish.
        List<Activity> list = new ArrayList<>(activities.keySet());
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
