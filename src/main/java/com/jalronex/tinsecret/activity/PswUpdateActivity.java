/*
 * Posts a password change for the id from getUid to UrlUtils.Psw_Modify. initView wires the three
 * fields and the commit button, and a tap runs commit, which checks the inputs locally before
 * anything is sent. On success the server's message, if any, is toasted and the screen closes. On
 * failure the progress is hidden and the response goes to toastOnFailure.
 */
package com.jalronex.tinsecret.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import org.json.JSONObject;

public class PswUpdateActivity extends BaseActivity implements View.OnClickListener {
    private EditText psw_old_edit,psw_new_edit,psw_re_edit;
    private TextView commit_text;
    private PswUpdateActivity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw_update);
        initView();
    }

    public void initView(){
        registerTopBar(getString(R.string.psw_change));
        // Assigned here rather than in onCreate; commit and its callbacks rely on it, and commit
        // is reachable only after this method has registered the click listener.
        thisActivity = this;

        psw_old_edit = (EditText)findViewById(R.id.psw_old_text);
        psw_new_edit = (EditText)findViewById(R.id.psw_new_edit);
        psw_re_edit = (EditText)findViewById(R.id.psw_re_edit);

        commit_text = (TextView)findViewById(R.id.commit_text);
        commit_text.setOnClickListener(this);
    }

    public void commit(){
        // Inputs are trimmed, so surrounding spaces count neither toward the length check nor in
        // the sent passwords.
        String old_psw = psw_old_edit.getText().toString().trim();
        String new_psw = psw_new_edit.getText().toString().trim();
        String re_psw = psw_re_edit.getText().toString().trim();

        // Checks stop at the first failure and toast one message: old password empty, then new one
        // shorter than 6 characters, then a repeat that differs. Example: old "abc" and new
        // "12345" give the too-short message, since the old password has no length rule.
        if(TextUtils.isEmpty(old_psw)){
            toastUtil(thisActivity,getString(R.string.old_psw_placeholder));
        } else if(new_psw.length()<6){
            toastUtil(thisActivity,getString(R.string.re_input_psw_shot));
        } else if(!new_psw.equals(re_psw)){
            toastUtil(thisActivity,getString(R.string.psw_verify_error));
        } else{
            showProgress(thisActivity);
            RequestParams params = new RequestParams();
            params.put("id",getUid());
            params.put("password",old_psw);
            params.put("newPassword",new_psw);

            CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.Psw_Modify,params,thisActivity),new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    try {
                        // Progress is hidden before parsing, so it closes even when the body is
                        // not JSON; in that case the exception is caught and the screen stays
                        // open.
                        hideProgress(thisActivity);
                        JSONObject jsonObj = new JSONObject(responseObj.toString());
                        if(jsonObj.has("msg") && !TextUtils.isEmpty(jsonObj.getString("msg"))){
                            toastUtil(thisActivity,jsonObj.getString("msg"));
                        }
                        // Any parsed reply closes the screen, whether or not it carried a message.
                        finish();
                    }catch (Exception e){

                    }
                }

                @Override
                public void onFailure(Object responseObj) {
                    hideProgress(thisActivity);
                    toastOnFailure(thisActivity,responseObj,"");
                }
            }) ));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commit_text:
                commit();
                break;
            default:
                break;
        }
    }
}
