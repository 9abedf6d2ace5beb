/*
 * Shows the activity_unopen layout under a top bar whose title is empty; the screen does nothing
 * else.
 */
package com.jalronex.tinsecret.activity;

import android.os.Bundle;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;

public class UnOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unopen);
        registerTopBar("");
    }
}
