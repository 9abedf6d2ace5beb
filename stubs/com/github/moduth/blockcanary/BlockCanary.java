// Stand-in for BlockCanary's com.github.moduth.blockcanary.BlockCanary (not served by any
// registry here): a plain watcher. It times each main-thread message through the Looper's message
// logging, samples the main thread's stack every dump interval while the message runs, and logs
// the last sample when the message ran past the block threshold.
package com.github.moduth.blockcanary;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

/**
 * Unlike the BlockCanary library, which also saves block reports to files and can show a
 * notification, this stub only writes a warning with the last stack sample to Logcat.
 */
public class BlockCanary {

    private static final String TAG = "BlockCanary";

    private static BlockCanary instance;

    private final BlockCanaryContext blockCanaryContext;

    private Handler sampler;

    private volatile String lastStack;

    private BlockCanary(BlockCanaryContext blockCanaryContext) {
        this.blockCanaryContext = blockCanaryContext;
    }

    /**
     * Ignores the context, which the library stores through BlockCanaryContext, and replaces any
     * earlier instance, where the library keeps its first one.
     */
    public static synchronized BlockCanary install(Context context, BlockCanaryContext blockCanaryContext) {
        instance = new BlockCanary(blockCanaryContext);
        return instance;
    }

    public static synchronized BlockCanary get() {
        return instance;
    }

    public void start() {
        if (sampler == null) {
            HandlerThread thread = new HandlerThread("block-canary-sampler");
            thread.start();
            sampler = new Handler(thread.getLooper());
        }
        final Thread mainThread = Looper.getMainLooper().getThread();
        final Runnable sample = new Runnable() {
            @Override
            public void run() {
                StringBuilder stack = new StringBuilder();
                for (StackTraceElement element : mainThread.getStackTrace()) {
                    stack.append("\n\tat ").append(element);
                }
                lastStack = stack.toString();
                sampler.postDelayed(this, blockCanaryContext.provideDumpInterval());
            }
        };
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private long startTime;

            @Override
            public void println(String x) {
                if (x.startsWith(">>>>>")) {
                    startTime = SystemClock.uptimeMillis();
                    lastStack = null;
                    sampler.postDelayed(sample, blockCanaryContext.provideDumpInterval());
                } else if (x.startsWith("<<<<<") && startTime > 0) {
                    sampler.removeCallbacks(sample);
                    long took = SystemClock.uptimeMillis() - startTime;
                    startTime = 0;
                    if (took > blockCanaryContext.provideBlockThreshold()) {
                        Log.w(TAG, "main thread blocked for " + took + " ms by " + x
                                + (lastStack != null ? lastStack : ""));
                    }
                }
            }
        });
    }

    public void stop() {
        Looper.getMainLooper().setMessageLogging(null);
        if (sampler != null) {
            sampler.removeCallbacksAndMessages(null);
        }
    }
}
