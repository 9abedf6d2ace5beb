package com.jalronex.tinsecret;

import android.content.Context;

/**
 * The root-package name of the app's prefs wrapper: the same "tst" prefs file and methods as
 * base.StoreHelper.
 */
public class StoreHelper extends com.jalronex.tinsecret.base.StoreHelper {

    public StoreHelper(Context context) {
        super(context);
    }
}
