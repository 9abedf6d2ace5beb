package com.jalronex.tinsecret.chat.imagePicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the picture and video screens.
 */
public class ImageBaseActivity extends AppCompatActivity {

    /**
     * Starts clazz with the given extras (may be null).
     */
    public void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
