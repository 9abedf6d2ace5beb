/*
 * Binds a discount code, guarded by a password, in one of two modes chosen by the "bindType"
 * extra: "discount" or "discountOffLine". initView picks the title and target URL for the mode.
 * commit validates both fields and posts them. On success, the online mode saves the returned
 * session values to storeHelper, the offline mode sets a flag, and both return the code as
 * "result" with MyAccountActivity.RESULT_CODE.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDiscountActivity extends BaseActivity implements View.OnClickListener {

    private EditText discount_edit,psw_edit;
    private TextView commit_text;
    private String bindType;
    /**
     * Lets the anonymous network callbacks refer to the activity.
     */
    private BindDiscountActivity thisActivity;
    /**
     * Both are set in initView from bindType; any other value leaves them null.
     */
    private String title,urlStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setContentView(R.layout.activity_bind_discount);
        bindType=getIntent().getStringExtra("bindType");
        initView();
    }

    public void initView() {
        discount_edit = (EditText) findViewById(R.id.discount_edit);
        psw_edit=(EditText)findViewById(R.id.psw_edit);
        commit_text = (TextView) findViewById(R.id.commit_text);
        commit_text.setOnClickListener(this);
        // Switching on a String throws NullPointerException when bindType is null, so the extra
        // must be supplied.
        switch (bindType){
            case "discount":
                title=getString(R.string.bind_discount_c);
                urlStr= UrlUtils.Bind_Discount;
                break;
            case "discountOffLine":
                title=getString(R.string.bind_discount_offline);
                // The stored uid is read once when the screen opens, passed through isEmptyStr,
                // and appended to the offline URL as a query parameter.
                String uid = storeHelper.getString("uid");
                urlStr=UrlUtils.Bind_Discount_OffLine+"?uid="+isEmptyStr(uid);
                break;
        }
        registerTopBar(title);
    }

    public void commit() {
        // Here verifyCode holds the discount field's text and account holds the password field's
        // text.
        String verifyCode = discount_edit.getText().toString().trim();
        String account = psw_edit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            toastUtil(thisActivity, getString(R.string.input_discount));
        } else if (TextUtils.isEmpty(account)) {
            toastUtil(thisActivity,getString(R.string.input_psw));
        } else {
            showProgress(thisActivity);
            RequestParams params = new RequestParams();
            params.put("code", verifyCode);
            params.put("password", account);
            CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(urlStr, params,thisActivity), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    // The progress dialog is hidden before parsing, so a bad body does not leave
                    // it showing.
                    hideProgress(thisActivity);
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.toString());
                        if (jsonObject.has("msg")) {
                            toastUtil(thisActivity, jsonObject.getString("msg"));
                        } else {
                            toastUtil(thisActivity, getString(R.string.bind_discount_success));
                        }
                        LogUtils.i("bindDiscount=","success------>" + responseObj.toString());
                        String uid = "",accountToken="",userKey="";
                        // Only the online mode stores session data. uid, accountToken, accessJwt
                        // and userKey are each saved only when present and non-empty, so missing
                        // keys keep earlier stored values. uid is read as an int and turned into
                        // text (1024 becomes "1024"). A non-numeric uid throws, which skips
                        // setResult and finish and leaves the screen open.
                        if ("discount".equals(bindType)) {
                            if(jsonObject.has("data")){
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                if(dataObj.has("uid")){
                                    uid=dataObj.getInt("uid")+"";
                                    if(!TextUtils.isEmpty(uid)){
                                        storeHelper.setString("uid", uid);
                                    }
                                }
                                if(dataObj.has("accountToken")){
                                    accountToken=dataObj.getString("accountToken");
                                    if(!TextUtils.isEmpty(accountToken)){
                                        storeHelper.setString("accountToken", accountToken);
                                    }
                                }
                                if(dataObj.has("accessJwt")){
                                    String accessJwt=dataObj.getString("accessJwt");
                                    if (!TextUtils.isEmpty(accessJwt)) {
                                        storeHelper.setString("accessJwt", accessJwt);
                                    }
                                }
                                if(dataObj.has("userKey")){
                                    userKey=dataObj.getString("userKey");
                                    if(!TextUtils.isEmpty(userKey)){
                                        storeHelper.setString("userKey", userKey);
                                    }
                                }
                                // This flag is stored only when the response has a data object.
                                storeHelper.setString("setDiscount","1");
                                Log.i("bindDiscount=","uid:"+uid);
                            }
                        } else if("discountOffLine".equals(bindType)){
                            // The offline mode stores only this flag, and nothing from the
                            // response body.
                            storeHelper.setString("isO2o","1");
                        }
                        Intent intent = new Intent();
                        // Returns the discount code itself, read again from the field, to the
                        // caller.
                        intent.putExtra("result", discount_edit.getText().toString().trim());
                        setResult(MyAccountActivity.RESULT_CODE, intent);
                        BindDiscountActivity.this.finish();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Object responseObj) {
                    LogUtils.i("bindDiscount=","fail------>" + responseObj.toString());
                    // Falls back to a generic failure text when the server sends no msg.
                    hideProgress(thisActivity);
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.toString());
                        if (jsonObject.has("msg")) {
                            toastUtil(thisActivity, jsonObject.getString("msg"));
                        } else {
                            toastUtil(thisActivity,getString(R.string.bind_discount_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            })));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the commit button is handled.
        switch (view.getId()){
            case R.id.commit_text:
                commit();
                break;
        }
    }
}
