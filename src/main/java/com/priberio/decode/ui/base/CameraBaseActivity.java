package com.priberio.decode.ui.base;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * 相机页面基类：竖屏扫码页面共用，保持屏幕常亮。
 * The support library's AppCompatActivity, as the app's other screens: the app links the support
 * library's abc_* layouts, which the AndroidX AppCompatActivity can't use.
 */
public class CameraBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
