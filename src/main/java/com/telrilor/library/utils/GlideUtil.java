/*
 * Loads URLs into ImageViews through Glide after checking that the context is non-null and, for an
 * Activity, neither finishing nor destroyed, and that the ImageView is non-null. The load variants
 * differ only in placeholders and request options, and getCircleRequestOptions builds options a
 * caller can pass to the option-taking load.
 */
package com.telrilor.library.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrilor.library.R;

/**
 * Glide 图片加载
 */
public class GlideUtil {

    private GlideUtil() {
    }

    /**
     * Glide.with on a destroyed Activity throws, so such requests are skipped here.
     */
    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * 加载图片，加载中与失败时显示占位图
     */
    public static void load(Context context, String url, ImageView imageView) {
        if (!canLoad(context) || imageView == null) {
            return;
        }
        // One drawable serves as the placeholder while loading, the error image on failure and the
        // fallback when url is null.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.lib_replactimage)
                .error(R.drawable.lib_replactimage)
                .fallback(R.drawable.lib_replactimage);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * 按给定的选项加载；width、height 大于 0 时按该尺寸加载
     */
    public static void load(Context context, RequestOptions options, String url, int width, int height, ImageView imageView) {
        if (!canLoad(context) || imageView == null) {
            return;
        }
        RequestOptions requestOptions = options == null ? new RequestOptions() : options;
        // Both sizes must be positive; if either is zero or negative, Glide sizes the image from
        // the view.
        if (width > 0 && height > 0) {
            // The fixed size is applied on top of the given or newly created options.
            requestOptions = requestOptions.override(width, height);
        }
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * 加载图片，不显示占位图
     */
    public static void loadNoreplace(Context context, String url, ImageView imageView) {
        if (!canLoad(context) || imageView == null) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 圆形裁剪的加载选项
     */
    public static RequestOptions getCircleRequestOptions() {
        return RequestOptions.circleCropTransform()
                .placeholder(R.drawable.lib_replactimage)
                .error(R.drawable.lib_replactimage);
    }
}
