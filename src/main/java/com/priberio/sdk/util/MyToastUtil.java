/*
 * Shows short toasts at the bottom or center of the screen, cancelling the toasts it showed
 * before. getInstance creates a shared instance on first use, and a static list records each shown
 * toast so that the next show call can cancel it first.
 */
package com.priberio.sdk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.priberio.sdk.common.annotation.NotProguard;

import java.util.ArrayList;

public class MyToastUtil {

    private static MyToastUtil instance = null;
    private Toast toast = null;
    private static ArrayList<Toast> toastList = null;

    public MyToastUtil() {
        toastList = new ArrayList<>();
        instance = this;
    }

    public static MyToastUtil getInstance() {
        if (instance == null) {
            // The constructor also assigns the instance and replaces the static list.
            instance = new MyToastUtil();
        }
        return instance;
    }

    private void cancelAllToasts() {
        // Cancels every recorded toast and then clears the list.
        if (toastList != null && toastList.size() > 0) {
            for (int i = 0; i < toastList.size(); i++) {
                Toast toast = toastList.get(i);
                if (toast != null) {
                    toast.cancel();
                }
            }
            toastList.clear();
        }
    }

    public void showToastOnBottom(Context context, String info) {

        cancelAllToasts();

        // The toast is created with empty text and then given its text, with no offset from the
        // bottom edge.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setText(info);
        toast.show();

        // Recorded so that the next call to either show method cancels it.
        toastList.add(toast);
    }

    @NotProguard
    public void showToastOnCenter(Context context, String info) {

        cancelAllToasts();

        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(info);
        toast.show();

        toastList.add(toast);
    }
}
