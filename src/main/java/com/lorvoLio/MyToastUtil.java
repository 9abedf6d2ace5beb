/*
 * Shows short toasts at the top, center, just above center or bottom of the screen, and cancels
 * every toast it showed before so only the newest stays visible. Each show method first calls
 * checkToastArryIsShow to cancel and forget earlier toasts, then builds, positions, shows and
 * records the new one in the static list. getInstance creates the shared instance on first use;
 * the constructor itself stores it.
 */
package com.lorvoLio;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

public class MyToastUtil {

	private Toast mToast = null;
	private static MyToastUtil instance = null;
	private static ArrayList<Toast> toastList = null;

	/**
	 * Every construction replaces the static list and instance, so toasts recorded before a direct
	 * new MyToastUtil() can no longer be cancelled.
	 */
	public MyToastUtil(){
		toastList = new ArrayList<Toast>();
		instance = this;
	}

	public static MyToastUtil getInstance() {
		if (instance == null) {
			new MyToastUtil();
		}
		return instance;
	}

	public void showToastOnTop(Context context, String str) {
		checkToastArryIsShow();
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.TOP, 0, 00);
		mToast.setText(str);
		mToast.show();
		toastList.add(mToast);
	}

	public void showToastOnCenter(Context context, String str) {
		checkToastArryIsShow();
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setText(str);
		mToast.show();
		toastList.add(mToast);
	}

	public void showToastOnCenterUp(Context context, String str) {
		checkToastArryIsShow();
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		// A y offset of -400 with CENTER gravity moves the toast 400 pixels above the middle of
		// the screen.
		mToast.setGravity(Gravity.CENTER, 0, -400);
		mToast.setText(str);
		mToast.show();
		toastList.add(mToast);
	}

	public void showToastOnButtom(Context context, String str) {
		checkToastArryIsShow();
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.BOTTOM, 0, 0);
		mToast.setText(str);
		mToast.show();
		toastList.add(mToast);
	}

	/**
	 * Cancels each recorded toast, skipping null entries, then empties the list; with a null or
	 * empty list it does nothing.
	 */
	private void checkToastArryIsShow(){
		if (toastList != null && toastList.size() > 0) {
			for (int i = 0; i < toastList.size(); i++) {
				Toast tmp = toastList.get(i);
				if (tmp != null) {
					tmp.cancel();
				}
			}
			toastList.clear();
		}
	}

}
