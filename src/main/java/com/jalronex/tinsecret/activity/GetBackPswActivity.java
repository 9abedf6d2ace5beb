/*
 * Runs the first step of password recovery, by phone or by email. The "getback_type" intent extra
 * read in onCreate decides, in initView, the labels, the request type codes, the code URL and the
 * parameter key. Tapping the countdown text calls getVerifyCode, which checks the account and
 * posts a code request; only a successful reply starts the 60-second TimeCount that locks that
 * text. Tapping next posts the account, identity type and entered code, and on success hands them
 * to ReInputPswActivity. The region popup only changes countryCodeTemp, which getVerifyCode sends
 * as phoneRegion.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackPswActivity extends BaseActivity implements View.OnClickListener{

    private TextView title_text;
    private TextView type_text;
    private EditText account_edit;
    private EditText verification_edit;
    private TextView next_text;
    private TextView country_code_text;
    private LinearLayout country_code_Layout;
    /**
     * Holds the raw intent extra; only "phone" and "email" are matched, and any other value leaves
     * the type strings, URL and parameter key empty.
     */
    private String getback_type;
    private LinearLayout back_layout;
    private PopupWindow mPopupWindow;
    private TextView count_down_text;
    private TimeCount timeCount; /**计时器*/
    /**
     * Toast text for an empty account; it is set only inside the two branches of initView, so it
     * stays null for any other getback_type.
     */
    private String nullStr;
    private String verifyType = "";  /**发送验证码的type*/
    private String updateType = "";  /**重新找回密码的type*/
    private String verifyUrl = "";  /**验证码url*/
    private String verifyParams = "";  /**验证码params的key*/
    /**
     * Takes the value of countryCodeTemp only after a code request succeeds, so it records the
     * region the last code was actually sent for.
     */
    private String countryCode = "86";  /**保存当前的国家号码*/
    /**
     * Changed by the popup choices and sent as phoneRegion, so a region picked after sending is
     * used by the next request.
     */
    private String countryCodeTemp = "86";    /**临时保存国家号码*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getback_psw);
        // 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds left, e.g. 45500
        // ms remaining gives 45500/1000 = 45, shown as "(45s)".
        timeCount = new TimeCount(60000,1000);
        getback_type = getIntent().getStringExtra("getback_type");
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that no tick or finish callback writes to this activity's views after
        // it is destroyed.
        timeCount.cancel();
        super.onDestroy();
    }

    public void initView(){
        title_text = (TextView)findViewById(R.id.title_text);
        type_text = (TextView)findViewById(R.id.type_text);
        mPopupWindow = new PopupWindow(this);
        account_edit = (EditText)findViewById(R.id.account_edit);
        verification_edit = (EditText)findViewById(R.id.verification_edit);
        country_code_Layout = (LinearLayout)findViewById(R.id.country_code_Layout);
        country_code_Layout.setOnClickListener(this);
        country_code_text = (TextView)findViewById(R.id.country_code_text);
        /**区分手机找回密码和邮箱找回密码*/
        if("phone".equals(getback_type)){
            title_text.setText(R.string.getback_phone);
            type_text.setText(R.string.phone_code_m);
            account_edit.setHint(R.string.input_phone);
            nullStr = getString(R.string.input_phone);
            verifyType = "2";
            updateType = "1";
            verifyUrl = UrlUtils.GetCode_Phone;
            verifyParams = "phoneNumber";
            country_code_Layout.setVisibility(View.VISIBLE);
        }
        else if("email".equals(getback_type)){
            country_code_Layout.setVisibility(View.GONE);
            title_text.setText(R.string.psw_mail);
            type_text.setText(R.string.mail_account);
            account_edit.setHint(R.string.enter_mail_account);
            nullStr = getString(R.string.input_email);
            verifyType = "3";
            updateType = "4";
            verifyUrl = UrlUtils.GetCode_Email;
            verifyParams = "email";
        }

        next_text = (TextView)findViewById(R.id.next_text);
        next_text.setOnClickListener(this);
        count_down_text = (TextView)findViewById(R.id.count_down_text);
        count_down_text.setOnClickListener(this);
        back_layout = (LinearLayout)findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
    }

    /**获得验证码的方法*/
    public void getVerifyCode(){
        try{
            String account = account_edit.getText().toString().trim();
            RequestParams params = new RequestParams();
            if (TextUtils.isEmpty(account)){
                toastUtil(GetBackPswActivity.this,nullStr);
            }else {
                // With matches() the whole account must be digits, so "138a" is rejected. An empty
                // account is handled earlier, so the empty match of "*" never gets here.
                String reg = "[0-9]*";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(account);
                if("phone".equals(getback_type)){
                    if(!m.matches()){
                        toastUtil(GetBackPswActivity.this,getString(R.string.input_truth_phone));
                        return;
                    }
                    // Only phone requests carry a region; "86" is sent unless another region was
                    // picked in the popup.
                    params.put("phoneRegion",countryCodeTemp);
                }else if("email".equals(getback_type)){
                    // Email mode checks only that "@" is present, so "a@" passes and the server
                    // decides the rest.
                    if(!account.contains("@")){
                        toastUtil(GetBackPswActivity.this,getString(R.string.email_format_error));
                        return;
                    }
                }
                // The account goes under "phoneNumber" or "email", depending on the mode chosen in
                // initView.
                params.put(verifyParams,account);
                params.put("type",verifyType);

                CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(verifyUrl, params, this),
                        new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                LogUtils.i("validate==","success------>"+responseObj.toString());
                                hideProgress(GetBackPswActivity.this);
                                // Committing the region and starting the countdown only here means
                                // a failed request leaves the text clickable for an immediate
                                // retry.
                                countryCode = countryCodeTemp;
                                timeCount.start();
                                try {
                                    // The toast text comes from the reply's "msg" field when
                                    // present. A reply that is not JSON is only printed, so the
                                    // user sees no toast, though the timer has already started.
                                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                                    if (jsonObject.has("msg")) {
                                        toastUtil(GetBackPswActivity.this, jsonObject.getString("msg"));
                                    } else {
                                        toastUtil(GetBackPswActivity.this, getString(R.string.verify_get_success));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                                LogUtils.i("validate==","fail------>"+responseObj.toString());
                                hideProgress(GetBackPswActivity.this);
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                                    if (jsonObject.has("msg")){
                                        toastUtil(GetBackPswActivity.this,jsonObject.getString("msg"));
                                    }else {
                                        toastUtil(GetBackPswActivity.this,getString(R.string.verification_code_error));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        )));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requires both the account and the code to be non-empty, then posts them with updateType to
     * GetBackPswNext. The same three values are then passed on unchanged as extras, so the next
     * screen can send them again with the new password.
     */
    public void getBackPswNext(){
        final String account = account_edit.getText().toString().trim();
        final String verifyCode = verification_edit.getText().toString().trim();
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(account)){
            toastUtil(GetBackPswActivity.this,nullStr);
        }else if(TextUtils.isEmpty(verifyCode)){
            toastUtil(GetBackPswActivity.this,getString(R.string.verification_code_input));
        }
        else {
            showProgress(GetBackPswActivity.this);
            params.put("account",account);
            params.put("identityType",updateType);
            params.put("validateCode",verifyCode);

            CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.GetBackPswNext, params, this),
                    new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            LogUtils.i("getBackPswNext","success---------->"+responseObj.toString());
                            hideProgress(GetBackPswActivity.this);
                            Intent intent = new Intent(GetBackPswActivity.this,ReInputPswActivity.class);
                            intent.putExtra("account",account);  /**用户手机或邮箱*/
                            intent.putExtra("verifyCode",verifyCode);  /**验证码*/
                            intent.putExtra("updateType",updateType);
                            // This activity is not finished, so going back from the next screen
                            // returns here with the fields still filled.
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            LogUtils.i("getBackPswNext","fail----------->"+responseObj.toString());
                            hideProgress(GetBackPswActivity.this);
                            try {
                                JSONObject jsonObject = new JSONObject(responseObj.toString());
                                if (jsonObject.has("msg"))
                                {
                                    toastUtil(GetBackPswActivity.this,jsonObject.getString("msg"));
                                }
                                else {
                                    // A failure reply without "msg" gets the generic unknown-error
                                    // text; a reply that is not JSON is only printed.
                                    toastUtil(GetBackPswActivity.this,getString(R.string.error_unknow));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    )));
        }
    }
    /**
     * Inner class so its callbacks can reach count_down_text and the resources; one instance is
     * made in onCreate and restarted for each successful code request.
     */
    class TimeCount extends CountDownTimer
    {

        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Keeping the text unclickable during the countdown stops onClick from reaching
            // getVerifyCode again before the time is up.
            count_down_text.setClickable(false);
            count_down_text.setTextColor(getResources().getColor(R.color.gray1));
            count_down_text.setText(getResources().getString(R.string.get_again)+"("+millisUntilFinished/1000+"s)");
        }

        @Override
        public void onFinish()
        {
            // Re-enabling the text and restoring its label and theme color lets the user ask for a
            // new code.
            count_down_text.setClickable(true);
            count_down_text.setText(R.string.get_verification_code);
            count_down_text.setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

    /**手机号码区域列表*/
    public void showCountryDialog(){
        View v = LayoutInflater.from(this).inflate(R.layout.pop_country_code,null);
        mPopupWindow.setContentView(v);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0X00000000));
        mPopupWindow.setAnimationStyle(R.style.pop_country_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Anchors the list below the region selector, shifted 50 pixels to the left.
        mPopupWindow.showAsDropDown(country_code_Layout,-50,0);

        LinearLayout main_land_layout = (LinearLayout)v.findViewById(R.id.main_land_layout);
        LinearLayout taiwan_layout = (LinearLayout)v.findViewById(R.id.taiwan_layout);
        LinearLayout malaysia_layout = (LinearLayout)v.findViewById(R.id.malaysia_layout);

        /**设置监听器*/
        main_land_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice sets the dialing code sent as phoneRegion (86, 886 or 60), shows the
                // matching region name and closes the popup.
                countryCodeTemp = "86";
                country_code_text.setText(getString(R.string.main_land));
                mPopupWindow.dismiss();
            }
        });
        taiwan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCodeTemp = "886";
                country_code_text.setText(getString(R.string.tai_wan));
                mPopupWindow.dismiss();
            }
        });
        malaysia_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCodeTemp = "60";
                country_code_text.setText(getString(R.string.malaysia));
                mPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout: finish();break;
            case R.id.next_text: getBackPswNext();break;
            case R.id.count_down_text: getVerifyCode();break;
            case R.id.country_code_Layout:showCountryDialog();break;
            default: break;
        }
    }
}
