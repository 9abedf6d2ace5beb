/*
 * Lets the user choose a password after arriving with a userInfo JSON string, then signs in with
 * the result. onCreate reads the "userInfo" extra and initView wires the views. Tapping commit
 * checks the two password fields and turns every userInfo key except privilege into a request
 * parameter. It then adds device values from storeHelper plus the password and posts everything to
 * UrlUtils.GetUserInfoFromWechat. On success the returned account data is saved, a VIP lookup is
 * sent, refresh flags are raised and MainActivity is started; on failure the server's msg is
 * shown. The back area returns to LoginActivity.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.HttpUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.gsonResponse.LoginResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.Iterator;

import org.json.JSONObject;

public class WeChatSetPswActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Assigned in initView before any click listener is registered, so commit and the anonymous
     * listeners always see it set; it serves as the Context for toasts and requests.
     */
    private WeChatSetPswActivity thisActivity;
    private LinearLayout back_layout;
    private EditText psw_new_edit,psw_re_edit;
    private TextView commit_text;
    /**
     * Replaced in onCreate by the "userInfo" extra, so it is null if the launching Intent did not
     * carry one; it is only parsed when commit builds a request.
     */
    private String userInfo ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_setpsw);
        Intent intent = getIntent();
        userInfo = intent.getStringExtra("userInfo");
        LogUtils.i("wechatSetPsw=","userInfoParams: "+userInfo);
        initView();
    }

    public void initView(){
        registerTopBar(getString(R.string.set_psw));
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        thisActivity = this;
        psw_new_edit = (EditText) findViewById(R.id.psw_new_edit);
        psw_re_edit = (EditText) findViewById(R.id.psw_re_edit);
        commit_text = (TextView) findViewById(R.id.commit_text);
        commit_text.setOnClickListener(this);
    }

    /**
     * Checks run in order: length first, so "abc12" (5 characters after trim) only shows the
     * too-short message even if the confirmation differs, while "abc123" matched with "abc123"
     * passes both and is sent. Leading and trailing spaces are trimmed before both checks.
     */
    public void commit(){
        String newPsw = psw_new_edit.getText().toString().trim();
        String rePsw = psw_re_edit.getText().toString().trim();
        if (newPsw.length()<6){
            toastUtil(thisActivity,getString(R.string.re_input_psw_shot));
        }else{
            if (!newPsw.equals(rePsw)){
                toastUtil(thisActivity,getString(R.string.psw_verify_error));
            }else{
                try {
                    RequestParams params = new RequestParams();
                    // If userInfo is not valid JSON, or sex is not numeric, the JSONException
                    // jumps to the outer catch, which only logs; nothing is sent and no message is
                    // shown.
                    JSONObject userInfoParams = new JSONObject(userInfo);
                    Iterator iterator = userInfoParams.keys();
                    while (iterator.hasNext()){
                        String key = (String) iterator.next();
                        // sex is read as an int and sent as its decimal text, e.g. 1 becomes "1";
                        // privilege is dropped; every other key goes out as getString's text form,
                        // so nested values are sent as their JSON text.
                        if ("sex".equals(key)){
                            int sex = userInfoParams.getInt(key);
                            params.put(key,""+sex);
                        }else if ("privilege".equals(key)){
                            // privilege is not sent
                        }else{
                            String value = userInfoParams.getString(key);
                            params.put(key,value);
                        }
                    }
                    // TextUtils.isEmpty treats null and "" alike, so each device value falls back
                    // to an empty string and no parameter is put as null. Stored names differ from
                    // parameter names: androidId is sent as androidid, while imei keeps its name.
                    String ip = TextUtils.isEmpty(storeHelper.getString("ipAddress"))?"":storeHelper.getString("ipAddress");
                    String id = TextUtils.isEmpty(storeHelper.getString("androidId"))?"":storeHelper.getString("androidId");
                    String tid = TextUtils.isEmpty(storeHelper.getString("imei"))?"":storeHelper.getString("imei");
                    String os = TextUtils.isEmpty(storeHelper.getString("osStr"))?"":storeHelper.getString("osStr");
                    params.put("ip", ip);
                    params.put("imei", tid);
                    params.put("os", os);
                    params.put("androidid", id);
                    params.put("password", newPsw);
                    params.put("Platform", "Mobile");
                    params.put("deviceId",getDeviceID());
                    params.put("platformDetail",  "Android");
                    // The POST uses this activity as context; the listener below receives the
                    // outcome.
                    CommonOkHttpClient.sendRequest(
                            CommonRequest.createPostRequest(
                                    UrlUtils.GetUserInfoFromWechat,
                                    params,thisActivity),
                            new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                                @Override
                                public void onSuccess(Object responseObj) {
                                    LogUtils.i("wechatSetPsw=","success_setpsw");
                                    hideProgress(thisActivity);
                                    Gson gson = new Gson();
                                    // The response text is mapped onto LoginResponse, and every
                                    // session value stored next comes from its data object.
                                    LoginResponse res = gson.fromJson(responseObj.toString(),LoginResponse.class);
                                    storeHelper.setString("uid",res.getData().getUid()+"");
                                    storeHelper.setString("userKey",res.getData().getUserKey());
                                    storeHelper.setString("nickName",res.getData().getNickName());
                                    storeHelper.setString("accountToken", res.getData().getAccountToken());
                                    storeHelper.setString("accessJwt", res.getData().getAccessJwt());
                                    // checkBtn and showEncourage are given fixed values rather
                                    // than anything from the response.
                                    storeHelper.setString("checkBtn","home");
                                    storeHelper.setString("showEncourage","1");
                                    // The VIP lookup runs after uid and userKey are stored and is
                                    // handed the returned userKey directly.
                                    checkIsDistributor(res.getData().getUserKey());
                                    // Static flags on MainApplication are raised before
                                    // MainActivity is started.
                                    MainApplication.freshMy = true;
                                    MainApplication.freshHome = true;
                                    MainApplication.freshSmartSelect = true;
                                    MainApplication.freshMessage = true;
                                    MainApplication.showModal = true;
                                    Intent intent = new Intent(thisActivity, MainActivity.class);
                                    startActivity(intent);
                                    //绑定帐号
                                    MainApplication m = new MainApplication();
                                    m.bindAccount(res.getData().getUid()+"");
                                    // Finishing here means back from MainActivity does not return
                                    // to the password form.
                                    finish();
                                }

                                @Override
                                public void onFailure(Object responseObj) {
                                    LogUtils.i("wechatSetPsw=","fail_setpsw: "+responseObj.toString());
                                    try {
                                        // The server's error reaches the user only through a msg
                                        // field; a body without msg, or one that is not JSON,
                                        // falls back to the error_unknow string.
                                        JSONObject errorJson = new JSONObject(responseObj.toString());
                                        if (errorJson.has("msg")){
                                            toastUtil(thisActivity,errorJson.getString("msg"));
                                        }else {
                                            toastUtil(thisActivity,getString(R.string.error_unknow));
                                        }
                                    }catch (Exception e){
                                        toastUtil(thisActivity,getString(R.string.error_unknow));
                                    }
                                }
                            }))
                    );
                }catch (Exception e){
                    LogUtils.i("wechatSetPsw=","exception: "+e.getMessage());
                }
            }
        }
    }


    /**
     * Asks UrlUtils.IsVip about userKey and saves the answer as the isVip string: "1" only when
     * data is present and true, "0" when data is false or absent. On request failure, or when data
     * is not a boolean, isVip keeps its earlier value.
     */
    public void checkIsDistributor(String userKey){
        RequestParams params = new RequestParams();
        params.put("userKey", userKey);
        CommonOkHttpClient.sendRequest(
                CommonRequest.createGetRequest(UrlUtils.IsVip, params,thisActivity),
                new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("isvip=","success------>"+responseObj.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            if (jsonObject.has("data")){
                                if (jsonObject.getBoolean("data")){
                                    storeHelper.setString("isVip","1");
                                }else{
                                    storeHelper.setString("isVip","0");
                                }
                            }else{
                                storeHelper.setString("isVip","0");
                            }
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("isvip=","fail------>"+responseObj.toString());
                    }
                })));
        // Called right after the VIP request is handed to sendRequest, not from its callback, so
        // it does not wait for the VIP answer.
        HttpUtils.checkIsO2o(thisActivity,getUid());
    }

    /**
     * Leaves the flow: LoginActivity is started and this screen finished, discarding the typed
     * passwords.
     */
    public void gotoLogin(){
        Intent intent = new Intent(thisActivity,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                gotoLogin();
                break;

            case R.id.commit_text:
                commit();
                break;

            default:
                break;
        }

    }
}
