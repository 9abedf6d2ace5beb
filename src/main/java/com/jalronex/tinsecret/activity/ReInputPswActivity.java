/*
 * Final step of a password reset: the new password is typed twice and posted to
 * UrlUtils.ResetPsw_GetBack together with the account, identity type and verification code handed
 * over in the Intent. A successful reply opens a dialog showing the server's message, and closing
 * that dialog by any route starts LoginActivity on a fresh task. A failed reply is toasted with
 * the server's msg or a generic failure text.
 */
package com.jalronex.tinsecret.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class ReInputPswActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_layout;
    private TextView title_text;
    private TextView update_finish;
    private EditText new_psw_edit;
    private EditText  new_psw_again_edit;
    private AlertDialog dialog;
    /**
     * Filled from the extras verifyCode, account and updateType and sent unchanged as
     * validateCode, account and identityType.
     */
    private String checkCode = "";
    private String account = "";
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reinput_psw);

        // initView runs before the extras are read; the fields are only used once the finish
        // button is tapped, so this order causes no gap.
        initView();
        checkCode = getIntent().getStringExtra("verifyCode");
        account = getIntent().getStringExtra("account");
        type = getIntent().getStringExtra("updateType");
    }

    public void initView(){
        registerTopBar(getString(R.string.psw_re_input));

        update_finish = (TextView)findViewById(R.id.update_finish);
        update_finish.setOnClickListener(this);

        new_psw_edit = (EditText)findViewById(R.id.new_psw_edit);
        new_psw_again_edit = (EditText)findViewById(R.id.new_psw_again_edit);
    }

    public void updateFinish(){
        String new_psw = new_psw_edit.getText().toString().trim();
        String new_psw_again = new_psw_again_edit.getText().toString().trim();
        // Empty input gets its own prompt before the 6-character minimum; trimmed text is
        // compared, so "abcdef " and "abcdef" match.
        if(TextUtils.isEmpty(new_psw)){
            toastUtil(this,getString(R.string.input_new_psw));
        } else if(new_psw.length()<6){
            toastUtil(this,getString(R.string.re_input_psw_shot));
        } else if(!new_psw.equals(new_psw_again)){
            toastUtil(this,getString(R.string.psw_check_fail));
        } else{
            showProgress(this);
            RequestParams params = new RequestParams();
            params.put("account",account);
            params.put("identityType",type);
            params.put("password",new_psw);
            params.put("validateCode",checkCode);

            CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.ResetPsw_GetBack,params,this),new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    LogUtils.i("finishPswReset","success----------->"+responseObj);
                    // ReInputPswActivity.this is needed because a plain this here would be the
                    // listener.
                    hideProgress(ReInputPswActivity.this);
                    // A reply that is not JSON only prints a stack trace, so no dialog appears and
                    // the user stays on this screen.
                    try {
                        JSONObject jsonObj = new JSONObject(responseObj.toString());
                        // Default text used when the reply has no msg key; a msg that is present
                        // but empty replaces it with an empty string.
                        String msg = getString(R.string.str_update_success);
                        if(jsonObj.has("msg")){
                            msg = jsonObj.getString("msg");
                        }
                        resetPswSuccessDialog(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Object responseObj) {
                    LogUtils.i("finishPswReset","fali--------->"+responseObj);
                    hideProgress(ReInputPswActivity.this);
                    try {
                        // The failure body is parsed as JSON too; if it is not JSON, the stack
                        // trace is printed and no toast is shown.
                        JSONObject jsonObj = new JSONObject(responseObj.toString());
                        if(jsonObj.has("msg")){
                            toastUtil(ReInputPswActivity.this, jsonObj.getString("msg"));
                        }else{
                            toastUtil(ReInputPswActivity.this,getString(R.string.str_update_fail));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }) ));
        }
    }

    private void resetPswSuccessDialog(String content){
        dialog = new AlertDialog.Builder(this, R.style.testDlg).create();
        // show comes before setContentView because AlertDialog sets up its own content when first
        // shown, which would replace a layout set earlier; the lookups below therefore find the
        // views of register_success.
        dialog.show();
        dialog.setContentView(R.layout.register_success);
        // Cancelable, so back or an outside tap also dismisses it, and every dismissal goes
        // through the listener below.
        dialog.setCancelable(true);

        TextView content_text = (TextView)dialog.findViewById(R.id.content_text);
        TextView gotologin_text = (TextView) dialog.findViewById(R.id.gotologin_text);
        content_text.setText(content);


        gotologin_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only dismisses; navigation lives in the dismiss listener so that
                // every way of closing leads to login.
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // CLEAR_TASK with NEW_TASK empties the current task before LoginActivity starts,
                // so this screen and the earlier reset steps are gone and back cannot return to
                // them.
                Intent intent = new Intent(ReInputPswActivity.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_finish:
                updateFinish();
                break;
            default:
                break;
        }
    }
}
