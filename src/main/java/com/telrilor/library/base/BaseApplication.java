/*
 * Keeps a static reference to the Application passed into onCreate and forwards resource, system
 * service, cache directory and asset lookups to it. Every accessor therefore depends on onCreate
 * having been called first; before that, they return null or throw.
 */
package com.telrilor.library.base;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.github.moduth.blockcanary.BlockCanaryContext;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;

public class BaseApplication {

    public static String SCHEME = "";

    private static Application instance;
    static RefWatcher watcher;

    public static Application getInstance() {
        return instance;
    }


    public void onCreate(Application app) {
        instance = app;

    }


    public static Application getApplicationContext() {
        return instance;
    }

    public static RefWatcher getWatcher() {
        return watcher;
    }


    /**
     * Block detection settings: a main-thread stall of 3000 ms counts as a block, and stack dumps
     * are sampled at the same interval.
     */
    public class AppBlockCanaryContext extends BlockCanaryContext {

        @Override
        public int provideDumpInterval() {
            return provideBlockThreshold();
        }

        @Override
        public int provideBlockThreshold() {
            return 3000;
        }
    }


    public Resources getResources() {
        // Applies the same fontScale reset as the activity to the application's Resources, so
        // app-level text also ignores the system font size.
        Resources resources = instance.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }


    public Object getSystemService(String name) {
        return instance.getSystemService(name);
    }

    public File getCacheDir() {
        return instance.getCacheDir();
    }

    public File getExternalCacheDir() {
        return instance.getExternalCacheDir();
    }

    public File getExternalFilesDir(String type) {
        return instance.getExternalFilesDir(type);
    }

    public AssetManager getAssets() {
        return instance.getAssets();
    }
}
