/*
 * Lets the user change their nickname and send it to the server. onCreate reads the "nickName"
 * extra and initView puts it in the edit box. The confirm button checks the trimmed text and then
 * calls updateConfirm, which posts it with the stored uid. On success the name is saved locally,
 * returned to the caller under "result", and the screen closes. On failure a message is shown and
 * the screen stays open so the user can try again.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import org.json.JSONObject;

public class NickNameUpdateActivity  extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_layout,confirm_layout;//返回,确认
    private EditText nickName_text;//昵称
    private ImageView clear_img;//清除
    /**
     * Replaced in onCreate by the "nickName" extra, which is null when the caller did not put one
     * in the Intent.
     */
    private String nickNname="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_update);
        // Must run before initView, because initView copies this value into the edit box.
        nickNname=getIntent().getStringExtra("nickName");
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        back_layout=(LinearLayout)findViewById(R.id.back_layout);
        confirm_layout=(LinearLayout)findViewById(R.id.confirm_layout);
        nickName_text=(EditText)findViewById(R.id.nickName_text);
        clear_img=(ImageView)findViewById(R.id.clear_img);
        back_layout.setOnClickListener(this);
        confirm_layout.setOnClickListener(this);
        clear_img.setOnClickListener(this);
        nickName_text.setText(nickNname);
    }

    /**
     * 提交更新
     */
    public void updateConfirm(){
        // Trimmed, so "  Tom " is sent as "Tom". It is final so the anonymous callbacks below can
        // use it.
        final String nickName=nickName_text.getText().toString().trim();
        // The progress indicator shown here is hidden again at the start of both onSuccess and
        // onFailure.
        showProgress(this);
        // 请求参数
        RequestParams params=new RequestParams();
        // The user id sent with the request is the "uid" value read from storeHelper and passed
        // through isEmptyStr.
        params.put("id", isEmptyStr(storeHelper.getString("uid")));
        params.put("nickName",nickName);
        // 发送请求
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.NickName_Update,params,this),new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("nickNameUpdate=","success----->"+responseObj.toString());
                hideProgress(NickNameUpdateActivity.this);
                // Set before the response is parsed, so the flag is raised even when the JSON
                // parsing below throws.
                MainApplication.freshMy=true;
                try {
                    // A "msg" field from the server is shown when present; otherwise the generic
                    // success string is used.
                    JSONObject jsonObject=new JSONObject(responseObj.toString());
                    if(jsonObject.has("msg")){
                        toastUtil(NickNameUpdateActivity.this,jsonObject.getString("msg"));
                    }else{
                        toastUtil(NickNameUpdateActivity.this,getString(R.string.str_update_success));
                    }
                    //存储修改的用户昵称:
                    storeHelper.setNickName(nickName);
                    //传回数据,相应修改页面:
                    Intent back=new Intent();
                    back.putExtra("result",nickName_text.getText().toString().trim());
                    // The caller gets MyAccountActivity.RESULT_CODE with the new name in the
                    // "result" extra.
                    setResult(MyAccountActivity.RESULT_CODE,back);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("nickNameUpdate=","fail----->"+responseObj.toString());
                hideProgress(NickNameUpdateActivity.this);
                try {
                    // If the failure body is not JSON, the constructor throws and no toast is
                    // shown; the progress indicator is already hidden.
                    JSONObject jsonObject=new JSONObject(responseObj.toString());
                    if(jsonObject.has("msg")){
                        toastUtil(NickNameUpdateActivity.this,jsonObject.getString("msg"));
                    }else{
                        toastUtil(NickNameUpdateActivity.this,getString(R.string.str_update_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.clear_img:
                nickName_text.setText("");
                break;
            case R.id.confirm_layout:
                // Input made only of spaces trims to "", so "   " shows the empty-name toast and
                // sends no request.
                if(TextUtils.isEmpty(nickName_text.getText().toString().trim())){
                    toastUtil(NickNameUpdateActivity.this,getString(R.string.nickname_cannot_be_none));
                }else{
                    updateConfirm();
                }
                break;
        }
    }
}
