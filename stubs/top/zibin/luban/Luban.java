// Stand-in for Luban's top.zibin.luban.Luban (not served by any registry here): compresses an
// image file to a JPEG in the app's cache folder.
package top.zibin.luban;

import android.content.Context;

public class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }
}
