/*
 * Encodes a voice message as the text "name|seconds" and derives from it the local .amr path under
 * the external-storage chat_audio folder, the im/ object key, the duration and the file name,
 * while getMsgContent builds that text from a recorded path. Example: "abc|3.5" gives dir/abc.amr,
 * im/abc.amr, 3.5 and abc.amr.
 */
package com.jalronex.tinsecret.chat.sdk;

import android.os.Environment;

public class Config {
    public static String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chat_audio";

    public static String getLocalFilePath(String content) {
        String[] contents = content.split("\\|");
        String localFileName = contents.length > 0 ? contents[0] : content;

        return String.format("%s/%s%s", dir, localFileName, ".amr");
    }

    public static String getObjectKey(String content) {
        String[] contents = content.split("\\|");
        String localFileName = contents.length > 0 ? contents[0] : content;

        return "im/" + localFileName + ".amr";
    }

    public static float getMsgSeconds(String content) {
        String[] contents = content.split("\\|");
        // Without a '|' the whole text is parsed as seconds, so text that is not a number throws
        // NumberFormatException.
        String seconds = contents.length > 1 ? contents[1] : content;

        return Float.valueOf(seconds);
    }

    public static String getMsgAudioName(String content) {
        String[] contents = content.split("\\|");
        String localFileName = contents.length > 0 ? contents[0] : content;

        return localFileName + ".amr";
    }

    public static String getMsgContent(String localFilePath, float seconds) {
        // The name is the text between the last '/' and the first ".amr"; a path without ".amr"
        // makes substring throw.
        String localFileName = localFilePath.substring(localFilePath.lastIndexOf("/") + 1, localFilePath.indexOf(".amr"));
        return String.format("%s|%s", localFileName, seconds);
    }
}
