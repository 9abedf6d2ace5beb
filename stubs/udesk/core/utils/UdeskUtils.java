// Stand-in for the Udesk customer-service SDK's udesk.core.utils.UdeskUtils (not served by any
// registry here): file-size and toast helpers.
package udesk.core.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

public class UdeskUtils {

    /** The file's length in bytes, 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
