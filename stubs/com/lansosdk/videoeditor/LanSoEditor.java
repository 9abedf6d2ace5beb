// Stand-in for the LanSo video editor's com.lansosdk.videoeditor.LanSoEditor (not served by any
// registry here). The real one loads the editor's native ffmpeg libraries and checks its licence
// key; no native code loads here, so nothing is started.
package com.lansosdk.videoeditor;

import android.content.Context;

public class LanSoEditor {

    public static void initSDK(Context context, String key) {
    }
}
