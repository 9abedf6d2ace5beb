/*
 * Keeps a record of activities in a static stack shared through the single instance: callers push
 * an activity to track it, and finishActivity later drops it from the record and finishes it.
 */
package com.priberio.lib.activitystack;

import android.app.Activity;

import java.util.Stack;

/**
 * Description:Activity堆栈
 */
public class ActivityStack {

    private static ActivityStack instance;
    private static Object lock = new Object();
    private static Stack<Activity> activityStack;

    private ActivityStack() {
    }

    /**
     * 获取实例
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 添加activity
     */
    public void pushActivity(Activity activity) {
        // The stack is created on the first push, and duplicates are allowed, so pushing one
        // activity twice leaves two entries.
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * 结束activity
     */
    public void finishActivity(Activity activity) {
        // Before any push the stack is null, so the call returns without finishing the activity;
        // remove(Object) drops only the first matching entry.
        if (activityStack == null) {
            return;
        }
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

}
