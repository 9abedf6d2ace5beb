/*
 * Declares a single callback that hands one View to its implementer.
 */
package com.jalronex.tinsecret.chat.pickView.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
