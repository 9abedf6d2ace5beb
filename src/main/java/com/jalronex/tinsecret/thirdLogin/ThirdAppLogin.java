/*
 * Screen another app opens with a data URI to obtain this app's login token. parseIntent records
 * the caller's package from the referrer and then runs checkLogin, which starts the login flow
 * when no token is stored. The accept and reject buttons call submit, which broadcasts the answer
 * to that package and closes the screen.
 */
package com.jalronex.tinsecret.thirdLogin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreHelper;

import java.util.List;

/**
 * Function: 第三方app登入
 */
public class ThirdAppLogin extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ThirdAppLogin";
    private TextView commitText;
    private TextView rejectText;
    private String callerPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_app_login);
        registerTopBar("");
        initView();
        parseIntent();
    }

    private void initView(){
        commitText = findViewById(R.id.commit_text);
        rejectText = findViewById(R.id.reject_text);

        commitText.setOnClickListener(this);
        rejectText.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes parseIntent read its URI rather than the one the screen was
        // first started with.
        setIntent(intent);
        parseIntent();
    }

    private void parseIntent(){
        Uri uri = getIntent().getData();
        if (uri!=null){
            String url = uri.toString();
            Uri referrer = ActivityCompat.getReferrer(this);
            callerPackage = referrer != null && "android-app".equals(referrer.getScheme()) ? referrer.getHost() : null;
            LogUtils.e(TAG,"url: "+uri);
            LogUtils.e(TAG,"scheme: "+uri.getScheme());
            LogUtils.e(TAG,"host: "+uri.getHost());
            LogUtils.e(TAG,"path: "+uri.getPath());
            List<String> list =  uri.getPathSegments();
            LogUtils.e(TAG,"query: "+uri.getQuery());//url?后面参数
            LogUtils.e(TAG,"goodsId: "+uri.getQueryParameter("goodsId"));
        }

        checkLogin();
    }

    /**
     * An empty token records this class as the screen to return to and flags a third-party login
     * in MainApplication's static fields, then opens whatever handles the tstlogin scheme; with a
     * token nothing happens here.
     */
    private void checkLogin(){
        String token = getAccessJwt();
        if (TextUtils.isEmpty(token)){//没有登录
            MainApplication.sourceActivityToLoginClazz = ThirdAppLogin.class;
            MainApplication.thirdlogin = true;// 第三方登陆
            Intent intent = new Intent();
            intent.setData(Uri.parse("tstlogin://"));
            startActivity(intent);
        }

    }

    /**
     * Accepting sends result 001 with the stored accessJwt, rejecting sends 000 without it; the
     * screen finishes only if sendBroadcast does not throw.
     */
    private void submit(boolean isOk){
        try{
            Intent broadIntent = new Intent();
            broadIntent.setAction("com.tbt.taobuting.activity");
            broadIntent.setPackage(callerPackage);
            if(isOk){
                broadIntent.putExtra("jwt", StoreHelper.getInstance().getString("accessJwt"));
                broadIntent.putExtra("result","001");// 001 同意  000 忽略
            }else {
                broadIntent.putExtra("result","000");
            }
            sendBroadcast(broadIntent);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commit_text:
                submit(true);
                break;
            case R.id.reject_text:
                submit(false);
                break;
        }
    }

    /**
     * Opens the screen without a data URI, so parseIntent goes straight to the login check.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ThirdAppLogin.class));
    }

}
