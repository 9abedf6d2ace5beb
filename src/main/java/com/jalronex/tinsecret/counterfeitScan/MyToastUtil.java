/*
 * Shows short toasts at the top, center, raised center or bottom of the screen. Before showing a
 * new toast, each show method cancels and clears every toast held in the static list. It then
 * builds the new toast, positions it, shows it and records it, so a new message replaces earlier
 * ones instead of waiting behind them. A shared instance is available through getInstance.
 */
package com.jalronex.tinsecret.counterfeitScan;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Toast工具类
 */
public class MyToastUtil {

    private static MyToastUtil instance;
    private Toast mToast = null;
    private static ArrayList<Toast> toastList;

    {
        toastList = new ArrayList<>();
    }

    /**
     * The constructor registers itself as the shared instance, so getInstance only creates one
     * when none exists yet.
     */
    public MyToastUtil() {
        instance = this;
    }

    public static MyToastUtil getInstance() {
        if (instance == null) {
            new MyToastUtil();
        }
        return instance;
    }


    /**
     * 显示上方toast
     * @param ctx
     * @param msg
     */
    public void showToastOnTop(Context ctx, final String msg) {
        checkToastArryIsShow();
        // The toast is made with empty text and the message is set afterwards; storing it in the
        // list lets the next call cancel it.
        mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.TOP, 0, 0);
        mToast.setText(msg);
        mToast.show();
        toastList.add(mToast);
    }


    /**
     * 显示屏幕正中间toast
     * @param ctx
     * @param msg
     */
    public void showToastOnCenter(Context ctx, final String msg) {
        checkToastArryIsShow();
        mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setText(msg);
        mToast.show();
        toastList.add(mToast);
    }

    /**
     * 显示屏幕正中间并且向上移动的toast
     * @param ctx
     * @param msg
     */

    public void showToastOnCenterUp(Context ctx, final String msg) {
        checkToastArryIsShow();
        mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        // The toast is centered and then shifted 400 pixels up, because a negative y offset moves
        // it upward.
        mToast.setGravity(Gravity.CENTER, 0, -400);
        mToast.setText(msg);
        mToast.show();
        toastList.add(mToast);
    }

    /**
     * 显示屏幕底部toast
     * @param ctx
     * @param msg
     */
    public void showToastOnButtom(Context ctx, final String msg) {
        checkToastArryIsShow();
        mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.BOTTOM, 0, 0);
        mToast.setText(msg);
        mToast.show();
        toastList.add(mToast);
    }

    /**
     * Cancels each stored toast, skips null entries, then empties the list; an empty or null list
     * is left untouched.
     */
    private void checkToastArryIsShow() {
        if (toastList != null && toastList.size() > 0) {
            for (int i = 0; i < toastList.size(); i++) {
                Toast secToast = toastList.get(i);
                if (null != secToast) {
                    secToast.cancel();
                }
            }
            toastList.clear();
        }
    }
}
