/*
 * Wraps Glide loads into an ImageView. Each helper builds a RequestOptions with a cache strategy,
 * scaling mode, placeholder, error image or transformation, then runs
 * Glide.with(context).load(source).apply(options).into(imageView). requestOptions and the
 * loadImageView overloads let callers build their own options instead.
 */
package com.jalronex.tinsecret.base;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    /**
     * The listener is notified when the load succeeds or fails, and skipMemoryCache set to true
     * makes Glide bypass its memory cache for this request.
     */
    public static void loadImageViewCenterCrop(Context context,String loadUrl, DiskCacheStrategy diskCacheStrategy, boolean skipMemoryCache, RequestListener listener,ImageView imageView){
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(diskCacheStrategy).skipMemoryCache(skipMemoryCache).centerCrop();
        Glide.with(context).load(loadUrl).listener(listener).apply(options).into(imageView);
    }

    public static void loadImageViewCenterCrop(Context context,String url, DiskCacheStrategy diskCacheStrategy, ImageView imageView){
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(diskCacheStrategy).centerCrop();
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * fitCenter scales the whole image to fit inside the view instead of cropping it to fill.
     */
    public static void loadImageViewFitCenter(Context context,String url, DiskCacheStrategy diskCacheStrategy, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(diskCacheStrategy).fitCenter();
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * resouceId is shown if the load fails.
     */
    public static void loadImageViewCenterCrop(Context context,String url, DiskCacheStrategy diskCacheStrategy, int resouceId, ImageView imageView){
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(diskCacheStrategy).error(resouceId).centerCrop();
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * The placeholder shows while the load is in progress, and the caller's transformation is
     * added after centerCrop.
     */
    public static void loadImageViewCenterCrop(Context context,String url,int placeholderResourceId,BitmapTransformation transformation,ImageView imageView){
        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderResourceId).centerCrop().transform(transformation);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void loadImageViewCenterCrop(Context context,String url,int placeholderResourceId,ImageView imageView){
        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderResourceId).centerCrop();
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Taking an Object lets callers load any source Glide accepts, such as a File or Uri, not only
     * URL strings.
     */
    public static void loadImageViewCenterCrop(Context context,Object object,int placeholderResourceId,BitmapTransformation transformation,ImageView imageView){
        RequestOptions options = new RequestOptions();
        options.placeholder(placeholderResourceId).centerCrop().transform(transformation);
        Glide.with(context).load(object).apply(options).into(imageView);
    }

    /**
     * Uses the caller's options unchanged; no scaling or caching is added here.
     */
    public static void loadImageView(Context context, Object object, RequestOptions options,ImageView imageView){
        Glide.with(context).load(object).apply(options).into(imageView);
    }
    public static void loadImageView(Context context, String  url, RequestOptions options,ImageView imageView){
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Returns a new, empty RequestOptions for callers to configure and pass to loadImageView.
     */
    public static RequestOptions requestOptions(){
        return new RequestOptions();
    }
}
