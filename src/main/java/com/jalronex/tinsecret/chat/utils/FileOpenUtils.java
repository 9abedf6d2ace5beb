/*
 * Starts an ACTION_VIEW intent so another installed app can open a local file. A toast appears
 * when no app handles the type or the file can't be shared.
 */
package com.jalronex.tinsecret.chat.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;

import java.io.File;

/**
 * Opens a local file in another app that handles its type.
 */
public class FileOpenUtils {

    public static void openFile(Context context, String path, String mimeType) {
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the intent start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, MainApplication.fileProvider, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(context, context.getString(R.string.str_no_app_open_file), Toast.LENGTH_SHORT).show();
        }
    }
}
