/*
 * Lazily creates two fixed-size executors, five threads for general work and three for downloads,
 * and hands out the same instance on every later call; nothing here shuts them down.
 */
package com.jalronex.tinsecret.chat.sdk.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pools: one for normal background work (database, sync), one for downloads.
 */
public class ThreadPoolFactory {

    private static ExecutorService normalPool;
    private static ExecutorService downLoadPool;

    /**
     * synchronized so two first calls cannot build two pools.
     */
    public static synchronized ExecutorService getNormalPool() {
        if (normalPool == null) {
            normalPool = Executors.newFixedThreadPool(5);
        }
        return normalPool;
    }

    public static synchronized ExecutorService getDownLoadPool() {
        if (downLoadPool == null) {
            downLoadPool = Executors.newFixedThreadPool(3);
        }
        return downLoadPool;
    }
}
