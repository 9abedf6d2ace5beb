/*
 * Forwards each click to an IntegerCallback, passing the clicked view's id.
 */
package com.priberio.sdk.util;

import android.view.View;

import com.priberio.sdk.callback.IntegerCallback;

class ViewUtilsClickListener implements View.OnClickListener {

    IntegerCallback callback;

    public ViewUtilsClickListener(IntegerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The callback must be non-null, or the click throws.
        callback.onResult(v.getId());
    }
}
