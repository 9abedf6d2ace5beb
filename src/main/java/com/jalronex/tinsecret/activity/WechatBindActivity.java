/*
 * Offers three ways to bind an existing account using the value received in the "code" extra. Each
 * choice opens WechatBindNextActivity with its type string ("code", "phone" or "email") and the
 * code forwarded unchanged. The static startActivity helper is how callers open this screen with
 * that extra set.
 */
package com.jalronex.tinsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;

public class WechatBindActivity extends BaseActivity implements View.OnClickListener {

    private WechatBindActivity thisInstance;

    private TextView tvCodeBind;
    private TextView tvPhoneBind;
    private TextView tvEmailBind;
    /**
     * Read from the "code" extra in onCreate and passed on untouched; null if the launching Intent
     * had none.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_bind);
        code = getIntent().getStringExtra("code");
        initView();
    }

    public void initView(){
        registerTopBar("");
        thisInstance = this;
        tvCodeBind = (TextView) findViewById(R.id.tvCodeBind);
        tvPhoneBind = (TextView) findViewById(R.id.tvPhoneBind);
        tvEmailBind = (TextView) findViewById(R.id.tvEmailBind);
        tvCodeBind.setOnClickListener(this);
        tvPhoneBind.setOnClickListener(this);
        tvEmailBind.setOnClickListener(this);
    }

    /**
     * Maps a type string to the matching launch, forwarding the same literal it matched; any other
     * string starts nothing.
     */
    private void bindNext(String type){
        if ("code".equals(type)){
            WechatBindNextActivity.startActivity(thisInstance,"code",code);
        }else if ("phone".equals(type)){
            WechatBindNextActivity.startActivity(thisInstance,"phone",code);
        }else if ("email".equals(type)){
            WechatBindNextActivity.startActivity(thisInstance,"email",code);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout://返回
                finish();
                break;
            case R.id.tvCodeBind://验证码绑定
                bindNext("code");
                break;
            case R.id.tvPhoneBind://手机号绑定
                bindNext("phone");
                break;
            case R.id.tvEmailBind://邮箱绑定
                bindNext("email");
                break;
            default:
                break;
        }
    }

    /**
     * Puts code under the "code" key that onCreate reads back, so launching through this helper
     * keeps the value flowing to the next screen.
     */
    public static void startActivity(Context context,String code){
        Intent intent = new Intent(context,WechatBindActivity.class);
        intent.putExtra("code",code);
        context.startActivity(intent);
    }
}
