/*
 * Calls initView right after the framework's onCreate, so subclasses build their views there; the
 * default does nothing.
 */
package com.priberio.lib.base.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Description: Activity基类
 * onCreate 中调用 initView
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the window and any restored state already exist when
        // initView runs.
        initView(savedInstanceState);
    }

    /**
     * 初始化View
     */
    public void initView(Bundle savedInstanceState) {
    }
}
