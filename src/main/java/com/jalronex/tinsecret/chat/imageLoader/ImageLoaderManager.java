package com.jalronex.tinsecret.chat.imageLoader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalronex.tinsecret.R;

import java.io.File;

/**
 * Loads chat pictures with Glide: avatars from the network (default head while loading or on
 * failure), and local files.
 */
public class ImageLoaderManager {

    public static void LoadAvatarNetImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(R.mipmap.default_header).error(R.mipmap.default_header))
                .into(imageView);
    }

    public static void LoadLocalImage(String path, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(path == null ? null : new File(path))
                .into(imageView);
    }
}
