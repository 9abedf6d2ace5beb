/*
 * Shares a lazily created singleton that holds an eight-thread fixed pool and a single-thread
 * executor. getSingleThreadExecutor creates a new single executor only when its field is null.
 */
package com.ixletra.lib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static ThreadManager instance = null;
    private final int poolSize = 8;
    /**
     * No getter exposes this pool, so only same-package code can reach it.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(poolSize);
    ExecutorService singleThreadExecutor =  Executors.newSingleThreadExecutor();

    public ThreadManager() {

    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null)
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        return singleThreadExecutor;
    }

}
