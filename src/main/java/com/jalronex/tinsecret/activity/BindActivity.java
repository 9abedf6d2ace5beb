/*
 * Links a phone number or email address to the user's account in three steps: request a
 * verification code, ask the server whether the account can be bound, then send the bind request.
 * onCreate reads the "bindType" extra and fills in the request key, type code and URLs that
 * getVerifyCode, checkBind and startBind all share. The country picker writes countryCodeTemp,
 * which is copied into countryCode only when a code request succeeds. The bind therefore uses the
 * region the code was sent for. A successful bind returns the trimmed account as "result" with
 * MyAccountActivity.RESULT_CODE and closes the screen.
 */
package com.jalronex.tinsecret.activity;

import android.app.AlertDialog;
import android.content.Intent;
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
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.gsonResponse.BindCheckResponse;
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

public class BindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both start as empty strings, so if bindType matches neither branch the top bar and label get
     * "" rather than null.
     */
    private String title="";
    private String accountName="";
    private String bindType;
    private TextView commit_text, count_down_text,type_text;
    private EditText account_edit, verification_edit;
    private String nullStr,editText;
    /**
     * verifyParams is the request key for the account ("phoneNumber" or "email") and verifyType is
     * the code sent with a verification request. Both are set once in onCreate and reused by
     * getVerifyCode and startBind.
     */
    private String verifyParams = "",verifyType = "";
    private String verifyUrl = "",bindUrl = "";
    /**
     * Created in onCreate as a 60-second countdown with 1-second ticks. It is started after each
     * successful code request and cancelled in onDestroy.
     */
    private TimeCount timeCount;
    /**
     * Lets the anonymous network callbacks refer to the activity, since inside them `this` is the
     * listener.
     */
    public BindActivity thisActivity;
    private AlertDialog dialog;

    private LinearLayout country_code_Layout;
    private TextView country_code_text;
    private PopupWindow mPopupWindow;
    /**
     * countryCode is the region sent with the bind request, and countryCodeTemp is the picker's
     * current choice. They differ until a code request succeeds.
     */
    private String countryCode = "86";
    private String countryCodeTemp = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        timeCount = new TimeCount(60000, 1000);
        thisActivity = this;
        country_code_Layout = (LinearLayout) findViewById(R.id.country_code_Layout);
        country_code_text = (TextView) findViewById(R.id.country_code_text);
        // If bindType is neither "phone" nor "email", no branch runs. The URLs and request keys
        // stay "", and nullStr and editText stay null.
        bindType = getIntent().getStringExtra("bindType");
        if ("phone".equals(bindType)) {
            country_code_Layout.setVisibility(View.VISIBLE);
            nullStr = getString(R.string.input_phone);
            editText=getString(R.string.input_phone);
            title = getString(R.string.bind_phone_code);
            verifyParams = "phoneNumber";
            // These verification type codes ("4" for phone, "8" for email) differ from the codes
            // commit passes to checkBind ("1" and "4").
            verifyType = "4";
            verifyUrl = UrlUtils.GetCode_Phone;
            bindUrl = UrlUtils.Bind_Phone_New;
            accountName=getString(R.string.phone_code_m);
        } else if ("email".equals(bindType)) {
            country_code_Layout.setVisibility(View.GONE);
            nullStr = getString(R.string.input_email);
            editText = getString(R.string.input_email);
            title = getString(R.string.bind_email_c);
            verifyParams = "email";
            verifyType = "8";
            verifyUrl = UrlUtils.GetCode_Email;
            bindUrl = UrlUtils.Bind_Email_New;
            accountName=getString(R.string.email);
        }
        // Must come after the branch above, because initView reads title, editText and
        // accountName.
        initView();
    }

    public void initView() {
        registerTopBar(title);
        // A single PopupWindow is created here and reused by every showCountryDialog call, which
        // swaps in new content each time.
        mPopupWindow = new PopupWindow(this);
        country_code_Layout.setOnClickListener(this);
        account_edit = (EditText)findViewById(R.id.account_edit);
        account_edit.setHint(editText);
        type_text=(TextView)findViewById(R.id.type_text);
        type_text.setText(accountName);
        verification_edit = (EditText) findViewById(R.id.verification_edit);
        commit_text = (TextView) findViewById(R.id.commit_text);
        commit_text.setOnClickListener(this);
        count_down_text = (TextView) findViewById(R.id.count_down_text);
        count_down_text.setOnClickListener(this);

    }

    /**
     * 获取验证码
     */
    public void getVerifyCode() {
        try {
            String accountStr = account_edit.getText().toString().trim();
            RequestParams params = new RequestParams();
            if (TextUtils.isEmpty(accountStr)) {
                toastUtil(this, nullStr);
            } else {
                // matches() requires the whole trimmed text to be digits. For example, "13800"
                // passes and "+86 138" fails. Length is not checked, and empty input was already
                // rejected above.
                Pattern p = Pattern.compile("[0-9]*");
                Matcher m = p.matcher(accountStr);
                if("phone".equals(bindType)){
                    if(!m.matches()){
                        toastUtil(this,getString(R.string.input_truth_phone));
                        return;
                    }
                }else if("email".equals(bindType)){
                    // The only email check is the presence of "@", so "a@" passes.
                    if(!accountStr.contains("@")){
                        toastUtil(this,getString(R.string.email_format_error));
                        return;
                    }
                }
                // The progress dialog is shown only after validation, so the early returns above
                // never leave it open.
                showProgress(this);
                if ("phone".equals(bindType)) {
                    // Sends the picker's current choice, not the confirmed countryCode.
                    params.put("phoneRegion", countryCodeTemp);
                }
                params.put(verifyParams, accountStr);
                params.put("type", verifyType);
                CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(verifyUrl, params, this), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("validate==", "success------>" + responseObj.toString());
                        // Confirms the region now that a code has been sent for it. Changing the
                        // picker afterwards without requesting a new code does not change the
                        // region startBind sends.
                        countryCode = countryCodeTemp;
                        hideProgress(thisActivity);
                        // The countdown starts before the body is parsed, so the button is locked
                        // for 60 s even if the response is not JSON.
                        timeCount.start();
                        try {
                            JSONObject object = new JSONObject(responseObj.toString());
                            if (object.has("msg")) {
                                toastUtil(thisActivity, object.getString("msg"));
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
                            JSONObject object = new JSONObject(responseObj.toString());
                            if (object.has("msg")) {
                                toastUtil(thisActivity, object.getString("msg"));
                            } else {
                                toastUtil(thisActivity, getString(R.string.verification_code_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //倒计时
    class TimeCount extends CountDownTimer {

        /**
         * Drives the label of the resend button.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Disables the button and shows whole seconds left. Integer division truncates, so
         * millisUntilFinished 59400 shows "(59s)".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            count_down_text.setClickable(false);
            count_down_text.setTextColor(getResources().getColor(R.color.gray1));
            count_down_text.setText(getResources().getString(R.string.get_again)+"(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            count_down_text.setClickable(true);
            count_down_text.setText(R.string.get_verification_code);
            count_down_text.setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

    /**
     * Inflates fresh content on each call into the shared popup and anchors it below the country
     * layout, shifted 50 px left. Each of the three rows sets countryCodeTemp and the label text,
     * then dismisses the popup.
     */
    public void showCountryDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.pop_country_code,null);
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A fully transparent background, combined with focusable and outside-touchable below,
        // lets a touch outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setAnimationStyle(R.style.pop_country_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(country_code_Layout,-50, 0);

        LinearLayout main_land_layout = (LinearLayout)view.findViewById(R.id.main_land_layout);
        LinearLayout taiwan_layout = (LinearLayout)view.findViewById(R.id.taiwan_layout);
        LinearLayout malaysia_layout = (LinearLayout)view.findViewById(R.id.malaysia_layout);

        main_land_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the pending choice changes here; countryCode is updated when a later code
                // request succeeds.
                countryCodeTemp="86";
                country_code_text.setText(getString(R.string.main_land));
                mPopupWindow.dismiss();
            }
        });

        taiwan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryCodeTemp="886";
                country_code_text.setText(getString(R.string.tai_wan));
                mPopupWindow.dismiss();
            }
        });

        malaysia_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryCodeTemp="60";
                country_code_text.setText(getString(R.string.malaysia));
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 提交
     */
    public void commit() {
        // Checks only that both fields are non-empty; the digit and "@" checks in getVerifyCode
        // are not repeated. If bindType is unknown, nothing is sent.
        String verifyCode = verification_edit.getText().toString().trim();
        String account = account_edit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            toastUtil(this, nullStr);
        } else if (TextUtils.isEmpty(verifyCode)) {
            toastUtil(this, getString(R.string.verification_code_input));
        } else {
            if ("phone".equals(bindType)) {
                checkBind("phoneNumber", "1", account);
            } else if ("email".equals(bindType)) {
                checkBind("email", "4", account);
            }
        }
    }

    //是否绑定
    public void checkBind(String cate, String type, String value) {
        // Posts cate=value plus type to the bind-check URL. On success the body is parsed with
        // Gson. When data is true, the server's msg goes into a confirmation dialog and binding
        // continues only if the user confirms. Otherwise startBind runs at once.
        RequestParams params = new RequestParams();
        params.put(cate, value);
        params.put("type", type);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.BindCheck, params, this), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("newBind=", "success:  " + responseObj.toString());
                Gson gson = new Gson();
                BindCheckResponse response = gson.fromJson(responseObj.toString(), BindCheckResponse.class);
                if (response.isData()) {
                    showCheckdialog(response.getMsg());
                } else {
                    startBind();
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                // Shows the server's msg only if present, with no fallback text. No progress
                // dialog was shown for this request, so none is hidden.
                LogUtils.i("newBind=", "fial:  " + responseObj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    if (jsonObject.has("msg")) {
                        toastUtil(thisActivity, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        })));
    }

    //弹框
    public void showCheckdialog(String str) {
        // setContentView is called after show(), so the custom layout replaces the dialog's window
        // content. The views below are looked up only after that.
        dialog = new AlertDialog.Builder(thisActivity, R.style.testDlg).create();
        dialog.show();
        dialog.setContentView(R.layout.checbind);
        // The user has to choose a button; touching outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel_text = (TextView) dialog.findViewById(R.id.cancel_text);
        TextView confirm_text = (TextView) dialog.findViewById(R.id.confirm_text);
        TextView msg_text = (TextView) dialog.findViewById(R.id.msg_text);
        msg_text.setText(str);
        confirm_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBind();
                dialog.dismiss();
            }
        });
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void startBind() {
        // Reads both fields again at send time, so edits made after commit() still reach the
        // request.
        String verifyCode = verification_edit.getText().toString().trim();
        String account = account_edit.getText().toString().trim();
        showProgress(this);
        RequestParams params = new RequestParams();
        if ("phone".equals(bindType)) {
            // Uses the confirmed countryCode from the last successful code request, not the
            // picker's pending choice.
            params.put("phoneRegion", countryCode);
        }
        params.put(verifyParams, account);
        params.put("validateCode", verifyCode);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(bindUrl, params, this), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("newBind=", "success------>" + responseObj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    if (jsonObject.has("msg")) {
                        toastUtil(BindActivity.this, jsonObject.getString("msg"));
                    } else {
                        toastUtil(BindActivity.this, getString(R.string.bind_success));
                    }
                    Intent intent = new Intent();
                    // The result is the account text read again from the field, not the local
                    // account value.
                    intent.putExtra("result", account_edit.getText().toString().trim());
                    setResult(MyAccountActivity.RESULT_CODE, intent);
                    BindActivity.this.finish();
                } catch (Exception e) {
                }
                // Runs after finish() has been requested, because finish() does not stop the rest
                // of this method.
                hideProgress(BindActivity.this);
            }

            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("newBind=", "fail------->" + responseObj.toString());
                hideProgress(BindActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                    if (jsonObject.has("msg")) {
                        toastUtil(BindActivity.this, jsonObject.getString("msg"));
                    } else {
                        toastUtil(BindActivity.this, getString(R.string.bind_fail));
                    }
                } catch (Exception e) {
                }
            }
        })));
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so onTick does not update the views of a destroyed activity.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: commit button, resend button, or country picker.
        switch (v.getId()) {
            case R.id.commit_text:
                commit();
                break;
            case R.id.count_down_text:
                getVerifyCode();
                break;
            case R.id.country_code_Layout:
                showCountryDialog();
                break;
        }
    }
}
