/*
 * Collects a real name, ID card number and phone number, and after the user checks them in a
 * dialog, posts them to UploadIDcard2 without any image fields. The flow runs from the confirm
 * button through commit's checks to showConfirmDialog, and then to uploadIdcard from the dialog's
 * confirm button. The dialog stays open while the request runs and is held in a field. The success
 * callback closes it and finishes the activity when the reply carries a non-empty msg.
 */
package com.jalronex.tinsecret.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import org.json.JSONObject;

/**
 * Listens for clicks on the confirm button only.
 */
public class BindIdcardNewActivity extends BaseActivity implements View.OnClickListener{
    TextView confirm_text;//确定
    EditText name_edit;//姓名
    EditText card_edit;//身份证号
    EditText phone_edit;//电话

    public BindIdcardNewActivity thisActivity;//当前activity实例
    /**
     * Kept as a field so the success callback can close the dialog the request was started from.
     */
    public AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindidcard_new);
        initView();
    }

    public void initView() {
        thisActivity = BindIdcardNewActivity.this;
        registerTopBar(getString(R.string.name_authentication));

        confirm_text = (TextView) findViewById(R.id.confirm_text);
                confirm_text.setOnClickListener(thisActivity);

        name_edit = (EditText) findViewById(R.id.name_edit);
        card_edit = (EditText) findViewById(R.id.card_edit);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
    }

    /**
     * Stops at the first empty trimmed field, in the order name, card, phone, with a toast for
     * that field. Nothing is sent until the dialog's confirm.
     */
    public void commit() {
        String name = name_edit.getText().toString().trim();//姓名
        String card = card_edit.getText().toString().trim();//身份证
        String phone = phone_edit.getText().toString().trim();//电话

        if (TextUtils.isEmpty(name)) {
            toastUtil(this,getString(R.string.input_truth_name));
            return;
        }
        if (TextUtils.isEmpty(card)) {
            toastUtil(this,getString(R.string.input_truth_identity_card));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            toastUtil(this,getString(R.string.input_truth_phone));
            return;
        }

        showConfirmDialog(name,card,phone);

    }

    /**
     * Only the three text values are posted; progress stays shown until a callback hides it.
     */
    public void uploadIdcard(String nameStr,String cardStr,String phoneStr){
        showProgress(thisActivity);

        RequestParams params = new RequestParams();
        params.put("realName",nameStr);
        params.put("idCardNo",cardStr);
        params.put("tel",phoneStr);

        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.UploadIDcard2,params,thisActivity),new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    LogUtils.i("bindCard=","success--------->" + responseObj.toString());
                    // Progress is hidden before parsing, so it goes away even if the reply is not
                    // JSON.
                    hideProgress(thisActivity);
                    JSONObject responseJson = new JSONObject(responseObj.toString());
                    // Success means a non-empty msg: it is shown, the dialog is closed if showing
                    // and the activity finishes. Without msg, a still-committing toast appears and
                    // the dialog stays open.
                    if(responseJson.has("msg") && !TextUtils.isEmpty(responseJson.getString("msg"))){
                        toastUtil(thisActivity,responseJson.getString("msg"));
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        finish();
                    }else{
                        toastUtil(thisActivity, getString(R.string.identity_card_committing));
                    }
                } catch (Exception e) {

                }
            }
            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("bindCard=","fail--------->" + responseObj.toString());
                // Hidden before parsing for the same reason as in onSuccess.
                hideProgress(thisActivity);
                try {
                    JSONObject responseJson = new JSONObject(responseObj.toString());
                    // The server's msg is preferred; otherwise the generic failure text is shown.
                    if (responseJson.has("msg") && !TextUtils.isEmpty(responseJson.getString("msg"))) {
                        toastUtil(thisActivity,responseJson.getString("msg"));
                    } else {
                        toastUtil(thisActivity, getString(R.string.upload_identity_card_fail));
                    }
                } catch (Exception e) {

                }

            }
        })));

    }

    /**
     * The dialog sits 150 pixels above centre and cannot be closed by touching outside. The layout
     * is set after show(), and the views are looked up after that.
     */
    public void showConfirmDialog(final String nameStr,final String cardStr,final String phoneStr){
        dialog = new AlertDialog.Builder(thisActivity, R.style.testDlg).create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.y = -150;
        window.setAttributes(lp);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.uploadidcard_confirm);
        TextView name_dialog_text = (TextView) dialog.findViewById(R.id.name_dialog_text);
        TextView card_dialog_text = (TextView) dialog.findViewById(R.id.card_dialog_text);
        TextView phone_dialog_text = (TextView) dialog.findViewById(R.id.phone_dialog_text);
        TextView cancel_text = (TextView) dialog.findViewById(R.id.cancel_dialog_text);
        TextView confirm_text = (TextView) dialog.findViewById(R.id.confirm_dialog_text);
        name_dialog_text.setText(nameStr);
        card_dialog_text.setText(cardStr);
        phone_dialog_text.setText(phoneStr);
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
        // The dialog is not dismissed here; onSuccess closes it. After a failure it stays up, and
        // tapping confirm again sends another request.
        confirm_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadIdcard(nameStr,cardStr,phoneStr);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.confirm_text:
                commit();
                break;
            default:
                break;
        }
    }



}
