/*
 * Holds process-wide executors that are built once in the static initializer; getInstance lazily
 * creates the singleton, and getExecutor returns the fixed-size pool. Both pools use direct
 * hand-off queues with a discard policy, so a task submitted while every thread is busy is dropped
 * silently instead of queued.
 */
package com.priberio.decode.threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private static ThreadPools instance = null;

    public synchronized static ThreadPools getInstance() {
        if (instance == null) {
            instance = new ThreadPools();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return poolExecutor;
    }

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps cpuCount - 1 to the range 2 to 4. For example, 1 core gives 2, 4 cores give 3 and 8
     * cores give 4.
     */
    private static final int defaultPoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int poolSize = defaultPoolSize;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            SecurityManager manager = System.getSecurityManager();
            ThreadGroup group = (manager != null) ? manager.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // Threads are numbered from 1 in creation order.
            return new Thread(group,r,"Thread count #" + count.getAndIncrement());
        }
    };

    /**
     * A SynchronousQueue holds no tasks. Because core and maximum sizes are equal, a full pool
     * accepts a task only when an idle thread is already waiting for one.
     */
    private static final BlockingQueue<Runnable> cachedQueue = new SynchronousQueue<>();

    private static final BlockingQueue<Runnable> singleQueue = new SynchronousQueue<>();

    private static final RejectedExecutionHandler rejectHandler = new ThreadPoolExecutor.DiscardPolicy();

    private static final ExecutorService poolExecutor;

    private static final ExecutorService singleExecutor;

    static {

        ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize,0L
                ,TimeUnit.MILLISECONDS,cachedQueue,threadFactory,rejectHandler);
        // Core threads never time out, so the pool keeps its threads once they are started.
        executor.allowCoreThreadTimeOut(false);
        poolExecutor = executor;

        // Uses the default thread factory rather than the numbered one above.
        ThreadPoolExecutor singleExecutor2 = new ThreadPoolExecutor(1,1,0L
                ,TimeUnit.MILLISECONDS,singleQueue,rejectHandler);
        singleExecutor2.allowCoreThreadTimeOut(false);
        singleExecutor = singleExecutor2;
    }
}
