/*
 * Lazily created singleton that wraps one shared thread pool for background Runnables; executeTask
 * ignores null.
 */
package com.telrilor.library.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务线程池
 */
public class ThreadPoolManager {

    private static volatile ThreadPoolManager instance;

    private final ExecutorService executor;

    private ThreadPoolManager() {
        // The core size is the CPU count, but never less than 2. Because the work queue is
        // unbounded, tasks beyond the core threads wait in the queue instead of starting new
        // threads; on 4 CPUs, for example, at most 4 tasks run at once.
        int core = Math.max(2, Runtime.getRuntime().availableProcessors());
        executor = new ThreadPoolExecutor(core, core * 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void executeTask(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
