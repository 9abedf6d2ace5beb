/*
 * Shows the state of the user's real-name verification. It sends one GET request, reads the "data"
 * object of the reply into an IdcardBean with Gson, and fills the date, name, card number and
 * phone views from it. The status code, and for status 3 the check count, decide three things: the
 * status text, whether the rebind link shows, and whether the error note shows. Tapping the rebind
 * link opens BindIdcardNewActivity and closes this screen.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.gsonResponse.MyAccountResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import org.json.JSONObject;

/**
 * 实名认证状态
 */

public class UploadIdcardStatusActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous network listeners can pass it as a Context, since
     * inside them "this" is the listener.
     */
    private UploadIdcardStatusActivity thisActivity;
    private TextView rebind_text,error_text;
    private TextView time_text,status_text,truth_name_text,card_num_text,phone_num_text;
    /**
     * Stays null until a successful reply has been parsed, and is only read inside that success
     * callback.
     */
    private MyAccountResponse.DataBean.IdcardBean idcardBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_idcard_status);
        thisActivity = this;
        // initView must run first, because the success callback writes into the TextViews that
        // initView looks up.
        initView();
        getBindStatus();
    }

    public void initView() {
        registerTopBar(getString(R.string.real_info));
        time_text = (TextView) findViewById(R.id.time_text);
        status_text = (TextView) findViewById(R.id.status_text);
        truth_name_text = (TextView) findViewById(R.id.truth_name_text);
        card_num_text = (TextView) findViewById(R.id.card_num_text);
        phone_num_text = (TextView) findViewById(R.id.phone_num_text);
        rebind_text = (TextView) findViewById(R.id.rebind_text);
        rebind_text.setOnClickListener(this);
        error_text = (TextView) findViewById(R.id.error_text);

    }

    /**
     * Sends a GET with no parameters; the reply arrives later through the listener, so the views
     * keep their layout defaults until then.
     */
    public void getBindStatus() {
        RequestParams params = new RequestParams();

        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.UploadIDcard2, params, thisActivity), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("bindCard=", "success--------->" + responseObj);
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            // If "data" is present but is not a JSON object, getJSONObject throws
                            // and the catch below logs it, so nothing on screen changes.
                            if (jsonObject.has("data") && null != jsonObject.getJSONObject("data")) {
                                Gson gson = new Gson();
                                idcardBean = gson.fromJson(jsonObject.getJSONObject("data").toString(), MyAccountResponse.DataBean.IdcardBean.class);

                                time_text.setText(isEmptyStr(idcardBean.getCreateDate()));
                                truth_name_text.setText(isEmptyStr(idcardBean.getRealName()));
                                card_num_text.setText(isEmptyStr(idcardBean.getIdCardNo()));
                                phone_num_text.setText(isEmptyStr(idcardBean.getTel()));


                                // Status codes map to text as follows: 0 is under review, 1
                                // passed, and 2 shows the error note in smaller left-aligned text.
                                // For status 3, a checkNum of 3 or more shows the final failure
                                // text, and 0 to 2 shows the same note as status 2. Any other code
                                // leaves status_text as the layout set it.
                                if (idcardBean.getStatus() == 0) {
                                    status_text.setText(getString(R.string.audit));
                                } else if (1 == idcardBean.getStatus()) {
                                    status_text.setText(getString(R.string.audit_pass));
                                } else if (2 == idcardBean.getStatus()) {
                                    status_text.setText(getString(R.string.auto_verify_error_note));
                                    status_text.setGravity(Gravity.LEFT);
                                    status_text.setTextSize(10f);
                                } else if (3 == idcardBean.getStatus()) {
                                    if (idcardBean.getCheckNum() > 2) {
                                        status_text.setText(getString(R.string.auto_verify_fail));
                                    } else {
                                        status_text.setText(getString(R.string.auto_verify_error_note));
                                        status_text.setGravity(Gravity.LEFT);
                                        status_text.setTextSize(10f);

                                    }
                                }


                                // Rebinding is offered for status 1 or 2, and for status 3 while
                                // checkNum is below 3. For whole counts this is the exact opposite
                                // of the checkNum > 2 test above, so status 3 with checkNum 2
                                // shows the link and checkNum 3 hides it.
                                if (1 == idcardBean.getStatus() || (2 == idcardBean.getStatus())) {
                                    rebind_text.setVisibility(View.VISIBLE);
                                } else if (3 == idcardBean.getStatus()) {
                                    if (idcardBean.getCheckNum() < 3) {
                                        rebind_text.setVisibility(View.VISIBLE);
                                    } else {
                                        rebind_text.setVisibility(View.GONE);

                                    }
                                } else {
                                    rebind_text.setVisibility(View.GONE);
                                }


                                // Shown only in the case that also shows the final failure text,
                                // for example status 3 with checkNum 4; in every other case it is
                                // hidden.
                                if (idcardBean.getCheckNum()>2&&idcardBean.getStatus() == 3) {
                                    error_text.setVisibility(View.VISIBLE);
                                } else {
                                    error_text.setVisibility(View.GONE);
                                }


                            }

                        } catch (Exception e) {
                            // The raw reply is logged along with the exception, so a malformed
                            // payload can be inspected.
                            Log.e("bindCard=", "success handling failed--------->" + responseObj, e);
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        // Failure replies are parsed as JSON, and a non-empty "msg" is shown as a
                        // toast. A reply that cannot be parsed is ignored silently.
                        LogUtils.i("bindCard=", "fail------------>" + responseObj);
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                toastUtil(thisActivity, jsonObject.getString("msg"));
                            }

                        } catch (Exception e) {
                        }

                    }
                })));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rebind_text:
                Intent intent1 = new Intent(thisActivity, BindIdcardNewActivity.class);
                startActivity(intent1);
                // Closing this screen means returning from the bind screen does not show the
                // status from before rebinding.
                finish();
                break;
        }
    }
}
