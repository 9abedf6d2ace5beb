/*
 * Copies the display width and height in pixels into static fields of Constants. init must run
 * before any code that reads those fields.
 */
package com.priberio.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import com.priberio.sdk.common.Constants;

/**
 * 读取系统信息（屏幕尺寸）
 */
public class SystemManager {

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Constants.screen_width = metrics.widthPixels;
		Constants.screen_height = metrics.heightPixels;
	}
}
