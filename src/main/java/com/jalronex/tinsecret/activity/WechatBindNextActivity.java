/*
 * Finishes linking a WeChat login to an account of one of three kinds: phone, discount code or
 * email, chosen by the bind_type extra, with the code extra sent along on submit. initView shows
 * or hides the country code, verification code and confirm-password rows for that kind, and
 * onClick routes taps to the country popup, the SMS request, submit or back. A successful SMS
 * request copies the region picked in the popup into countryCode and starts TimeCount, which locks
 * the resend text for about a minute. A successful submit stores the returned session fields,
 * starts the distributor and O2O checks, raises the MainApplication refresh flags and opens
 * MainActivity.
 */
package com.jalronex.tinsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.HttpUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.gsonResponse.WechatLoginBindResp;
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

public class WechatBindNextActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_layout;
    private LinearLayout country_code_Layout;
    /**
     * Region sent with submit. It is only overwritten from countryCodeTemp when an SMS code
     * request succeeds, so the region submitted is the one the code was sent for, even if the
     * popup choice changes afterwards.
     */
    private String countryCode = "86";
    /**
     * Region chosen in the popup and sent with the SMS request; both fields start at 86, matching
     * the mainland option.
     */
    private String countryCodeTemp = "86";
    private TextView country_code_text;

    private TextView title_text;
    private EditText account_edit;
    private TextView type_text;
    private LinearLayout llVerifyCode;
    private EditText verification_edit;
    private LinearLayout llNewPwd;
    private LinearLayout llNewPwdAgain;
    private EditText etPwd;
    private EditText new_psw_again_edit;
    private TextView tvSubmit;
    private TextView count_down_text;
    /**
     * Created in onCreate and cancelled in onDestroy; started only from the SMS success callback.
     */
    private TimeCount timeCount;
    /**
     * Toast text for an empty account field, set per bind type in initView; it stays null when
     * bind_type matches none of the three constants.
     */
    private String nullStr;
    private PopupWindow mPopupWindow;
    private String bind_type;
    private String code;
    /**
     * The three values accepted as the bind_type extra; initView, getVerifyCode and submit each
     * branch on them with equals.
     */
    public static final String PHONE_BIND = "phone";
    public static final String CODE_BIND = "code";
    public static final String EMAIL_BIND = "email";

    /**
     * Both extras are read back in onCreate, which closes the screen when either is null or empty.
     */
    public static void startActivity(Context context, String bindType, String code) {
        Intent mIntent = new Intent(context, WechatBindNextActivity.class);
        mIntent.putExtra("bind_type", bindType);
        mIntent.putExtra("code", code);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_bind_next);
        // Counts down 60000 ms with a tick every 1000 ms, so the resend label updates once per
        // second for about a minute.
        timeCount = new TimeCount(60000, 1000);
        bind_type = getIntent().getStringExtra("bind_type");
        code = getIntent().getStringExtra("code");
        // finish() only schedules closing and does not return, so initView below still runs for
        // this instance.
        if (TextUtils.isEmpty(bind_type) || TextUtils.isEmpty(code)) {
            finish();
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls, which would otherwise keep writing to
        // count_down_text after the screen is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    public void initView() {
        title_text = (TextView) findViewById(R.id.title_text);
        type_text = (TextView) findViewById(R.id.type_text);
        // One popup is created here and reused by every showCountryDialog call, which only swaps
        // its content view.
        mPopupWindow = new PopupWindow(this);
        account_edit = (EditText) findViewById(R.id.account_edit);
        llVerifyCode = (LinearLayout) findViewById(R.id.llVerifyCode);
        verification_edit = (EditText) findViewById(R.id.verification_edit);
        llNewPwd = (LinearLayout) findViewById(R.id.llNewPwd);
        llNewPwdAgain = (LinearLayout) findViewById(R.id.llNewPwdAgain);
        etPwd = (EditText) findViewById(R.id.new_psw_edit);
        new_psw_again_edit = (EditText) findViewById(R.id.new_psw_again_edit);
        country_code_Layout = (LinearLayout) findViewById(R.id.country_code_Layout);
        country_code_Layout.setOnClickListener(this);
        country_code_text = (TextView) findViewById(R.id.country_code_text);
        // Only the phone kind shows the country code, verification code and confirm-password rows;
        // the code and email kinds hide all three.
        if (PHONE_BIND.equals(bind_type)) {
            title_text.setText("绑定手机号");
            type_text.setText(R.string.phone_code_m);
            account_edit.setHint(R.string.input_phone);
            nullStr = getString(R.string.input_phone);
            country_code_Layout.setVisibility(View.VISIBLE);
            llVerifyCode.setVisibility(View.VISIBLE);
            llNewPwdAgain.setVisibility(View.VISIBLE);
        } else if (CODE_BIND.equals(bind_type)) {
            country_code_Layout.setVisibility(View.GONE);
            llVerifyCode.setVisibility(View.GONE);
            llNewPwdAgain.setVisibility(View.GONE);
            title_text.setText("绑定优惠码");
            type_text.setText("优惠码");
            account_edit.setHint("请输入优惠码");
            nullStr = "请输入优惠码";
        } else if (EMAIL_BIND.equals(bind_type)) {
            country_code_Layout.setVisibility(View.GONE);
            llVerifyCode.setVisibility(View.GONE);
            llNewPwdAgain.setVisibility(View.GONE);
            title_text.setText("绑定邮箱");
            type_text.setText("邮箱");
            account_edit.setHint("请输入邮箱");
            nullStr = "请输入邮箱";
        }
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
        count_down_text = (TextView) findViewById(R.id.count_down_text);
        count_down_text.setOnClickListener(this);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);

    }

    //获取短信验证码
    public void getVerifyCode() {
        try {
            // The account field doubles as the phone number; for the code and email kinds it is
            // still sent under phoneNumber.
            String number = account_edit.getText().toString().trim();
            RequestParams params = new RequestParams();
            if (TextUtils.isEmpty(number)) {
                toastUtil(this, nullStr);
            } else {
                // "[0-9]*" also matches an empty string, but emptiness was ruled out above; for
                // example "12345" passes while "+12345" or "12 345" fail and stop the request.
                Pattern pat = Pattern.compile("[0-9]*");
                Matcher mat = pat.matcher(number);
                if (PHONE_BIND.equals(bind_type)) {
                    if (!mat.matches()) {
                        toastUtil(this, getString(R.string.input_truth_phone));
                        return;
                    }
                    // The region is only added for the phone kind; the value sent is the popup
                    // choice, not the committed countryCode.
                    params.put("phoneRegion", countryCodeTemp);
                }
                params.put("phoneNumber", number);
                params.put("type", "4");
                CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.GetCode_Phone, params, this), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("validate==", "success------>" + responseObj.toString());
                        hideProgress(WechatBindNextActivity.this);
                        // The chosen region becomes the submitted one only now, after the server
                        // has accepted it for an SMS code.
                        countryCode = countryCodeTemp;
                        // The countdown starts only on success, so after a failure the resend text
                        // stays clickable for an immediate retry.
                        timeCount.start();
                        try {
                            // A server "msg" field takes priority over the local success text; a
                            // body that is not JSON shows no toast at all.
                            JSONObject object = new JSONObject(responseObj.toString());
                            if (object.has("msg")) {
                                toastUtil(WechatBindNextActivity.this, object.getString("msg"));
                            } else {
                                toastUtil(WechatBindNextActivity.this, getString(R.string.verify_get_success));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("validate==", "fail------>" + responseObj.toString());
                        hideProgress(WechatBindNextActivity.this);
                        try {
                            // Failure text likewise prefers the server's "msg"; a non-JSON body
                            // only prints the exception and shows nothing.
                            JSONObject object = new JSONObject(responseObj.toString());
                            if (object.has("msg")) {
                                toastUtil(WechatBindNextActivity.this, object.getString("msg"));
                            } else {
                                toastUtil(WechatBindNextActivity.this, getString(R.string.verification_code_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: account, password, then for the phone kind the verification code,
     * confirm password and their match. The first failing check shows a toast and stops before any
     * request is sent.
     */
    public void submit() {
        String account = account_edit.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(account)) {
            toastUtil(this, nullStr);
        } else if (TextUtils.isEmpty(password)) {
            toastUtil(this, "请输入密码");
        } else {
            // Fields shared by all kinds go in first; the branch below adds the kind-specific ones
            // or returns early, dropping these params.
            params.put("account", account);
            params.put("password", password);
            params.put("code", code);
            params.put("deviceDt","android");
            params.put("deviceId", getDeviceID());
            params.put("platform", "Mobile");
            params.put("platformDetail", "Android");
            if (PHONE_BIND.equals(bind_type)) {
                String verify_code = verification_edit.getText().toString().trim();
                String AgainPwd = new_psw_again_edit.getText().toString().trim();
                if (TextUtils.isEmpty(verify_code)) {
                    toastUtil(this, "请输入验证码");
                    return;
                } else if (TextUtils.isEmpty(AgainPwd)) {
                    toastUtil(this, "请输入确认密码");
                    return;
                } else if (!password.equals(AgainPwd)) {
                    toastUtil(this, "密码与确认密码不一致，请重新输入");
                    return;
                }
                // Each kind sends the same value for accountType and bindType: 1 for phone, 2 for
                // discount code, 4 for email.
                params.put("accountType", "1");
                params.put("bindType", "1");
                // Uses countryCode, the region committed by the last successful SMS request,
                // rather than the current popup choice.
                params.put("phoneRegion", countryCode);
                params.put("validateCode", verify_code);
            } else if (CODE_BIND.equals(bind_type)) {
                params.put("accountType", "2");
                params.put("bindType", "2");
            } else if (EMAIL_BIND.equals(bind_type)) {
                params.put("accountType", "4");
                params.put("bindType", "4");
            }

            // Both callbacks below call hideProgress first, so the spinner is cleared whichever
            // way the request ends.
            showProgress(WechatBindNextActivity.this);
            CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.WechatLoginBindAccount, params, this), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    LogUtils.i("getBackPswNext", "success---------->");
                    hideProgress(WechatBindNextActivity.this);
                    try {
                        WechatLoginBindResp resp = new Gson().fromJson(responseObj.toString(), WechatLoginBindResp.class);
                        // The uid is turned into a string by concatenating it with an empty string
                        // before storing.
                        storeHelper.setString("uid", "" + resp.getData().getUid());
                        storeHelper.setString("userKey", resp.getData().getUserKey());
                        storeHelper.setString("nickName", resp.getData().getNickName());
                        storeHelper.setString("accountToken", resp.getData().getAccountToken());
                        storeHelper.setString("accessJwt",resp.getData().getAccessJwt());
                        storeHelper.setString("checkBtn", "home");
                        storeHelper.setString("showEncourage", "1");
                        // Fires separate requests whose replies arrive after this callback has
                        // moved on, so MainActivity may open before isVip is stored.
                        checkIsDistributor(resp.getData().getUserKey());
                        // These static flags are set before MainActivity starts so the screens
                        // that read them see the new account on their next check.
                        MainApplication.freshMy = true;
                        MainApplication.freshHome = true;
                        MainApplication.freshSmartSelect = true;
                        MainApplication.freshMessage = true;
                        MainApplication.showModal = true;
                        // Any exception in this block, such as a reply without data, is caught
                        // here. Then neither MainActivity nor finish() is reached, and an error
                        // toast is shown.
                        startActivity(new Intent(WechatBindNextActivity.this, MainActivity.class));
                        new MainApplication().bindAccount(resp.getData().getUid());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        toastUtil(WechatBindNextActivity.this, getString(R.string.error_unknow));
                    }
                }

                @Override
                public void onFailure(Object responseObj) {
                    LogUtils.i("getBackPswNext", "fail----------->" + responseObj.toString());
                    hideProgress(WechatBindNextActivity.this);
                    try {
                        JSONObject object = new JSONObject(responseObj.toString());
                        if (object.has("msg")) {
                            toastUtil(WechatBindNextActivity.this, object.getString("msg"));
                        } else {
                            toastUtil(WechatBindNextActivity.this, getString(R.string.error_unknow));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            })));
        }
    }


    /**
     * A new content view is inflated on each call, so the three option listeners are attached
     * again every time. The fully transparent background together with outside touch lets a tap
     * outside the popup dismiss it.
     */
    public void showCountryDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.pop_country_code, null);
        mPopupWindow.setContentView(mView);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopupWindow.setAnimationStyle(R.style.pop_country_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The popup drops down under the country row, shifted 50 pixels to the left.
        mPopupWindow.showAsDropDown(country_code_Layout, -50, 0);

        LinearLayout mainLandLayout = (LinearLayout) mView.findViewById(R.id.main_land_layout);
        LinearLayout taiwanLayout = (LinearLayout) mView.findViewById(R.id.taiwan_layout);
        LinearLayout malaysiaLayout = (LinearLayout) mView.findViewById(R.id.malaysia_layout);

        // Each option changes only countryCodeTemp and the visible label; countryCode stays as it
        // was until an SMS request succeeds.
        mainLandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCodeTemp = "86";
                country_code_text.setText(getString(R.string.main_land));
                mPopupWindow.dismiss();
            }
        });
        taiwanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCodeTemp = "886";
                country_code_text.setText(getString(R.string.tai_wan));
                mPopupWindow.dismiss();
            }
        });
        malaysiaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCodeTemp = "60";
                country_code_text.setText(getString(R.string.malaysia));
                mPopupWindow.dismiss();
            }
        });
    }

    //验证码重新获取倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is turned off on every tick and only restored in onFinish, which blocks
            // repeated SMS requests during the countdown.
            count_down_text.setClickable(false);
            count_down_text.setTextColor(getResources().getColor(R.color.gray1));
            // Seconds are truncated: with 45300 ms left, 45300 / 1000 gives 45, and the label
            // reads the get_again text followed by "(45s)".
            String timeString = getResources().getString(R.string.get_again) + "(" + (millisUntilFinished / 1000) + "s)";
            count_down_text.setText(timeString);
        }

        @Override
        public void onFinish() {
            count_down_text.setClickable(true);
            count_down_text.setText(R.string.get_verification_code);
            count_down_text.setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

    //获取是否是经销商
    public void checkIsDistributor(String key) {
        RequestParams params = new RequestParams();
        params.put("userKey", key);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.IsVip, params, this), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("isvip=", "success------>" + responseObj.toString());
                try {
                    JSONObject object = new JSONObject(responseObj.toString());
                    if (object.has("data")) {
                        boolean isvip = object.getBoolean("data");
                        if (isvip) {
                            storeHelper.setString("isVip", "1");
                        } else {
                            storeHelper.setString("isVip", "0");
                        }
                    } else {
                        storeHelper.setString("isVip", "0");
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("isvip=", "fail------>" + responseObj.toString());
            }
        })));
        //检查是否O2O商家
        HttpUtils.checkIsO2o(this,getUid());
    }

    @Override
    public void onClick(View v) {
        // Each clickable view registered in initView is routed by its id; the country row opens
        // the popup whatever the bind kind, although it is only visible for phone.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.count_down_text:
                getVerifyCode();
                break;
            case R.id.tvSubmit:
                submit();
                break;
            case R.id.country_code_Layout:
                showCountryDialog();
                break;
        }
    }


}
