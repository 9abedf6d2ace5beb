/*
 * Replaces the default uncaught-exception handler when LibConfig.isDebug() is false. On a crash it
 * starts a background write of the throwable to crash.log in LibConstants.CRASH_LOG_DIR, sleeps
 * one second and kills the process, or passes the crash to the handler that was installed before
 * init.
 */
package com.priberio.lib.crash.handler;

import android.content.Context;

import com.priberio.lib.LibConfig;
import com.priberio.lib.LibConstants;
import com.priberio.lib.crash.CrashSaver;

/**
 * Description:崩溃捕捉类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance;
    private String logFileName = "crash.log";
    private String logDirectory = LibConstants.CRASH_LOG_DIR;

    private CrashHandler() {
    }


    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }


    public void init(Context context) {
        if (LibConfig.isDebug()) {
            return;
        }

        this.context = context;
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Returning here keeps a second init from storing this handler as its own predecessor,
        // which would make it call itself.
        if (currentHandler == this) {
            return;
        }
        defaultHandler = currentHandler;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // && binds before ||, so with no earlier handler the process is killed without saving a
        // log; otherwise a non-null throwable outside debug is saved and the process killed, and a
        // null throwable goes to the earlier handler.
        if (defaultHandler == null || !LibConfig.isDebug() && saveCrashLog(e)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private boolean saveCrashLog(final Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        throwable.printStackTrace();
        new Thread() {
            @Override
            public void run() {
                try {
                    CrashSaver.getInstance().save(context, logDirectory, logFileName, throwable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return true;
    }
}
