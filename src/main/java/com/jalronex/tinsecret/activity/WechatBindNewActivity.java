/*
 * First choice screen for the value carried in the "code" extra. Without an account, the user goes
 * straight to WechatBindNextActivity in "phone" mode. With an account, the user goes to
 * WechatBindActivity to pick one of its three binding methods. The code is forwarded unchanged
 * either way.
 */
package com.jalronex.tinsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;

public class WechatBindNewActivity extends BaseActivity implements View.OnClickListener {
    private WechatBindNewActivity thisInstance;

    private TextView newBand;
    private TextView oldBand;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wechat_bind);
        code = getIntent().getStringExtra("code");
        initView();
    }

    public void initView(){
        registerTopBar("");
        thisInstance = this;
        newBand = (TextView) findViewById(R.id.newBand);
        oldBand = (TextView) findViewById(R.id.oldBand);
        newBand.setOnClickListener(this);
        oldBand.setOnClickListener(this);
    }


    /**
     * newBand jumps directly to phone binding, while oldBand adds one more choice screen before
     * binding; other strings do nothing.
     */
    private void bindNext(String type){
        if ("newBand".equals(type)){
            WechatBindNextActivity.startActivity(thisInstance,"phone",code);
        }else if ("oldBand".equals(type)){
            WechatBindActivity.startActivity(thisInstance,code);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout://返回
                finish();
                break;
            case R.id.newBand://没有帐号
                bindNext("newBand");
                break;
            case R.id.oldBand://已有帐号
                bindNext("oldBand");
                break;
            default:
                break;
        }
    }

    /**
     * Stores code under the "code" key that onCreate reads, so screens opened from here receive
     * it.
     */
    public static void startActivity(Context context,String code){
        Intent intent = new Intent(context,WechatBindNewActivity.class);
        intent.putExtra("code",code);
        context.startActivity(intent);
    }
}
