package com.jalronex.tinsecret.thirdLogin;

import android.view.View;

import com.jalronex.tinsecret.activity.LoginActivity;

/**
 * Function: 第三方app登入
 */
public class TstLoginActivity extends LoginActivity implements View.OnClickListener {

}
