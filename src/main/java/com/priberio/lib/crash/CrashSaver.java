/*
 * Singleton that appends one crash entry per call to a file in a subdirectory of the app's private
 * files directory.
 */
package com.priberio.lib.crash;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 把崩溃信息追加写入应用私有目录下的日志文件
 */
public class CrashSaver {

    private static CrashSaver instance;

    public static synchronized CrashSaver getInstance() {
        if (instance == null) {
            instance = new CrashSaver();
        }
        return instance;
    }

    private CrashSaver() {
    }

    /**
     * Synchronized on the single instance, so two threads saving at once do not interleave their
     * lines in the same file.
     */
    public synchronized void save(Context context, String dir, String fileName, Throwable throwable) throws IOException {
        File folder = new File(context.getFilesDir(), dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("can not create dir " + folder.getPath());
        }
        // Append mode lets entries build up across crashes; each entry gets a timestamp, a device
        // line, the stack trace and a blank separator line.
        PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, fileName), true));
        try {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            writer.println(Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
            throwable.printStackTrace(writer);
            writer.println();
        } finally {
            // Closing in finally releases the file even if writing the entry throws.
            writer.close();
        }
    }
}
