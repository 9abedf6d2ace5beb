/*
 * Runs account sign-up by phone number or e-mail with a verification code. The user picks a region
 * from a popup, which sets countryCodeTemp. getVerifyCode then requests a code, and only its
 * success copies that region into countryCode and starts the 60-second TimeCount that blocks
 * further requests. registerNow checks the fields and posts them with countryCode as zone. On
 * success it stores the returned account data, sets MainApplication flags, starts
 * checkIsDistributor and opens RegisterSuccessActivity before finishing. onClick routes taps on
 * the registered views to these methods.
 */
package com.jalronex.tinsecret.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.jalronex.tinsecret.base.bean.CallH5;
import com.jalronex.tinsecret.gsonResponse.LoginResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = RegisterActivity.class.getSimpleName();
    private RegisterActivity thisActivity;
    /**
     * Countdown for the resend button: 60000 ms in steps of 1000 ms.
     */
    private TimeCount timeCount;
    /**
     * The region actually sent as zone on registration; it takes the value of countryCodeTemp only
     * after a code request succeeds.
     */
    private String countryCode = "86";
    /**
     * The region chosen in the popup, sent as phoneRegion when a phone code is requested. Example:
     * if the user picks the entry that sets "886" but registers without requesting a new code,
     * zone is still "86".
     */
    private String countryCodeTemp = "86";
    private PopupWindow mPopupWindow;
    private LinearLayout country_code_Layout;
    private LinearLayout verification_layout;
    private LinearLayout register_layout;
    private LinearLayout back_layout;
    private LinearLayout eye_layout;
    private TextView count_down_text;
    private EditText account_edit;
    private EditText verification_edit;
    private EditText psw_edit;
    private TextView country_code_text;
    private ImageView eye_img;
    /**
     * False at start, so the first tap on the eye reveals the password.
     */
    private boolean showPsw;

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        timeCount = new TimeCount(60000, 1000);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they no longer write to the views of a destroyed activity.
        timeCount.cancel();
        super.onDestroy();
    }

    public void initView() {
        thisActivity = this;
        mPopupWindow = new PopupWindow(this);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        account_edit = (EditText) findViewById(R.id.account_edit);
        verification_edit = (EditText) findViewById(R.id.verification_edit);
        psw_edit = (EditText) findViewById(R.id.psw_edit);
        verification_layout = (LinearLayout) findViewById(R.id.verification_layout);
        register_layout = (LinearLayout) findViewById(R.id.register_layout);
        count_down_text = (TextView) findViewById(R.id.count_down_text);
        country_code_Layout = (LinearLayout) findViewById(R.id.country_code_Layout);
        country_code_Layout.setOnClickListener(this);
        country_code_text = (TextView) findViewById(R.id.country_code_text);
        eye_layout = (LinearLayout) findViewById(R.id.eye_layout);
        eye_img = (ImageView) findViewById(R.id.eye_img);
        back_layout.setOnClickListener(this);
        verification_layout.setOnClickListener(this);
        eye_layout.setOnClickListener(this);
        register_layout.setOnClickListener(this);
    }

    /**
     * Validates in order and shows only the first failing message: empty account, empty code,
     * empty password, then a password under 6 characters ("abcde" fails, "abcdef" passes). The
     * fields are trimmed first, so spaces alone count as empty.
     */
    public void registerNow() {
        try {
            String accountText = account_edit.getText().toString().trim();
            String codeText = verification_edit.getText().toString().trim();
            String pswText = psw_edit.getText().toString().trim();
            String Url = "";
            RequestParams params = new RequestParams();
            // zone comes from countryCode, the region confirmed by the last successful code
            // request, not necessarily the one currently shown.
            params.put("zone", countryCode);
            if (TextUtils.isEmpty(accountText)) {
                toastUtil(this, getString(R.string.input_phone_mail));
            } else if (TextUtils.isEmpty(codeText)) {
                toastUtil(this, getString(R.string.verification_code_input));
            } else if (TextUtils.isEmpty(pswText)) {
                toastUtil(this, getString(R.string.input_psw));
            } else if (pswText.length() < 6) {
                toastUtil(this, getString(R.string.re_input_psw_shot));
            } else {
                // Any account containing @ goes to the e-mail endpoint, and anything else, digits
                // or not, is sent as a phone number. getVerifyCode is stricter and rejects text
                // that is neither all digits nor contains @.
                if (accountText.contains("@")) {
                    Url = UrlUtils.Register_Email;
                    params.put("email", accountText);
                } else {
                    Url = UrlUtils.Register_Phone;
                    params.put("phoneNumber", accountText);
                }
                params.put("validateCode", codeText);
                params.put("password", pswText);
                CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(Url, params, this), new CommonJsonCallback(
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                // the response carries account tokens, so it is not logged
                                LogUtils.i("register==", "success------>");
                                hideProgress(thisActivity);
                                // Any exception from here on, such as a missing data object, skips
                                // every remaining step, including finish(), and is only printed.
                                try {
                                    JSONObject js = new JSONObject(responseObj.toString());
                                    String tip = getString(R.string.register_success);
                                    if (js.has("msg")) {
                                        tip = js.getString("msg");
                                    }
                                    LoginResponse loginResponse = new Gson().fromJson(responseObj.toString(), LoginResponse.class);
                                    // The numeric uid is stored as text by appending an empty
                                    // string.
                                    storeHelper.setString("uid", loginResponse.getData().getUid() + "");
                                    storeHelper.setString("userKey", loginResponse.getData().getUserKey());
                                    storeHelper.setString("nickName", loginResponse.getData().getNickName());
                                    storeHelper.setString("accountToken", loginResponse.getData().getAccountToken());
                                    storeHelper.setString("accessJwt", loginResponse.getData().getAccessJwt());
                                    storeHelper.setString("checkBtn", "home");
                                    storeHelper.setString("showEncourage", "1");
                                    // Starts the VIP lookup with the new userKey. It runs
                                    // asynchronously and does not hold up the steps below.
                                    checkIsDistributor(loginResponse.getData().getUserKey());
                                    MainApplication.freshMy = true;
                                    MainApplication.freshHome = true;
                                    MainApplication.freshSmartSelect = true;
                                    MainApplication.freshMessage = true;
                                    MainApplication.showModal = true;
                                    RegisterSuccessActivity.startActivity(thisActivity, loginResponse.getData().getCardNo(), loginResponse.getData().getDiscount());
                                    EventBus.getDefault().post(new CallH5());
                                    MainApplication mainApplication = new MainApplication();
                                    mainApplication.bindAccount(loginResponse.getData().getUid() + "");
                                    // finish() runs after RegisterSuccessActivity is started, so
                                    // pressing Back from that screen does not return to this form.
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                                LogUtils.i("register==", "fail------>" + responseObj.toString());
                                hideProgress(thisActivity);
                                // On failure the server's msg is shown when present, otherwise the
                                // wrong-code text is shown. A body that is not JSON is only
                                // printed and nothing is shown.
                                try {
                                    JSONObject js = new JSONObject(responseObj.toString());
                                    if (js.has("msg")) {
                                        toastUtil(thisActivity, js.getString("msg"));
                                    } else {
                                        toastUtil(thisActivity, getString(R.string.verification_code_error));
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
     * Stores isVip as "1" only when the response has a data field that is boolean true. A missing
     * or false data field stores "0". A failed request, or a body that cannot be parsed, leaves
     * the stored value as it was, and the parse error is swallowed silently.
     */
    public void checkIsDistributor(String userKey) {
        RequestParams params = new RequestParams();
        params.put("userKey", userKey);

        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.IsVip, params, thisActivity), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("isvip=", "success------>" + responseObj.toString());
                        try {
                            JSONObject js = new JSONObject(responseObj.toString());
                            if (js.has("data")) {
                                if (js.getBoolean("data")) {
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
        // Called right after the VIP request is queued, without waiting for its answer.
        HttpUtils.checkIsO2o(thisActivity, getUid());
    }

    public void getVerifyCode() {
        try {
            String accountText = account_edit.getText().toString().trim();
            String Url = "";
            RequestParams params = new RequestParams();
            if (TextUtils.isEmpty(accountText)) {
                toastUtil(this, getString(R.string.input_phone_mail));
                return;
            } else {
                // The pattern also matches an empty string, but empty input has already returned
                // above.
                Pattern pattern = Pattern.compile("[0-9]*");

                if (pattern.matcher(accountText).matches()) {
                    // The progress view is shown only when a request will actually be sent, and
                    // both callbacks hide it.
                    showProgress(this);
                    Url = UrlUtils.GetCode_Phone;
                    params.put("phoneNumber", accountText);
                    params.put("type", "1");
                    params.put("phoneRegion", countryCodeTemp);
                } else if (accountText.contains("@")) {
                    showProgress(this);
                    Url = UrlUtils.GetCode_Email;
                    params.put("email", accountText);
                    params.put("type", "5");
                } else {
                    toastUtil(this, getString(R.string.email_format_error));
                    return;
                }
            }

            CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(Url, params, this), new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            LogUtils.i("validate==", "success------>" + responseObj.toString());
                            hideProgress(thisActivity);
                            try {
                                // Only now does the chosen region become the one registerNow
                                // sends, so registration uses the region that was current when a
                                // code was last sent successfully.
                                countryCode = countryCodeTemp;
                                // The countdown starts on success rather than on tap, so a failed
                                // request leaves the button usable at once.
                                timeCount.start();
                                JSONObject js = new JSONObject(responseObj.toString());
                                if (js.has("msg")) {
                                    toastUtil(thisActivity, js.getString("msg"));
                                } else {
                                    toastUtil(thisActivity, getString(R.string.verify_get_success));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            LogUtils.i("validate==", "fail------>" + responseObj.toString());
                            hideProgress(thisActivity);
                            try {
                                JSONObject js = new JSONObject(responseObj.toString());
                                if (js.has("msg")) {
                                    toastUtil(thisActivity, js.getString("msg"));
                                } else {
                                    toastUtil(thisActivity, getString(R.string.verification_code_error));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    })));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Toggles between the eye_close icon with masked text and the eye_open icon with plain text;
     * showPsw records which state is on screen.
     */
    public void changePswState() {
        if (showPsw) {
            showPsw = false;
            eye_img.setImageResource(R.drawable.eye_close);
            psw_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showPsw = true;
            eye_img.setImageResource(R.drawable.eye_open);
            psw_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    /**
     * Reuses the one PopupWindow but inflates a fresh layout on each call and anchors it below the
     * region selector.
     */
    public void showCountryDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.pop_country_code, null);
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        mPopupWindow.setAnimationStyle(R.style.pop_country_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // Focus plus outside touch lets a tap outside the popup dismiss it.
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.showAsDropDown(country_code_Layout, 0, 0);
        final LinearLayout main_land_layout = (LinearLayout) view.findViewById(R.id.main_land_layout);
        LinearLayout taiwan_layout = (LinearLayout) view.findViewById(R.id.taiwan_layout);
        LinearLayout malaysia_layout = (LinearLayout) view.findViewById(R.id.malaysia_layout);
        main_land_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry changes only countryCodeTemp and the label; countryCode changes when
                // the next code request succeeds.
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

    /**
     * Builds a dialog showing the given text, whose button opens LoginActivity and closes this
     * screen.
     */
    private void registerSuccessDialog(String content) {
        dialog = new AlertDialog.Builder(this, R.style.testDlg).create();// 创建AlertDialog对象，第一个参数是提供的上下文Context,第二个参数是样式
        dialog.show();// 让对话框显示
        // Set after show(), because showing an AlertDialog installs its own layout, which would
        // replace a layout set earlier; the findViewById calls below depend on this layout.
        dialog.setContentView(R.layout.register_success);
        dialog.setCancelable(true);// 控制对话框是否响应返回按钮
        TextView content_text = (TextView) dialog.findViewById(R.id.content_text);
        TextView gotologin_text = (TextView) dialog.findViewById(R.id.gotologin_text);
        content_text.setText(content);
        gotologin_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_layout:
                registerNow();
                break;
            case R.id.country_code_Layout:
                showCountryDialog();
                break;
            // Back opens LoginActivity explicitly and then finishes, instead of only closing this
            // screen.
            case R.id.back_layout:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.verification_layout:
                getVerifyCode();
                break;
            case R.id.eye_layout:
                changePswState();
                break;
        }
    }

    /**
     * Drives the resend button while the countdown runs: each tick blocks clicks and shows the
     * remaining seconds, and onFinish restores the label, the color and clicks.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long l) {//计时过程
            // Set on every tick; clicks are allowed again only in onFinish.
            verification_layout.setClickable(false);//防止重复点击
            count_down_text.setTextColor(getResources().getColor(R.color.gray1));
            // Seconds come from integer division, so with l = 59500 the label ends in "(59s)".
            count_down_text.setText(getResources().getString(R.string.get_again) + "(" + l / 1000 + "s)");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            verification_layout.setClickable(true);
            count_down_text.setText(R.string.get_verification_code);
            count_down_text.setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

}
