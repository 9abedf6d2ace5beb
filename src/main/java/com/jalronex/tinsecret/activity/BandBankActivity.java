/*
 * Binds a bank card. When created, it loads a list of banks from the bundled asset bankInfo.json
 * with Gson. A tap on the bank row shows a popup filled with that list, and a selection writes the
 * bank name into the label. Commit checks the holder name, the card number and that a bank was
 * chosen, then posts four fields to the bind endpoint. On a successful response it returns the
 * card number to the caller under MyAccountActivity's result code and finishes; on failure it only
 * shows a message.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.customView.BankPick.BankModel;
import com.jalronex.tinsecret.customView.BankPick.BankModelInfo;
import com.jalronex.tinsecret.customView.BankPick.BankPopupWindow;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class BandBankActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout bank_choose_layout;
    private TextView bank_choose_text;
    private EditText name_edit;
    private EditText card_edit;
    private EditText bankBranch_edit;
    private TextView commit_text;
    private BankPopupWindow bankPopupWindow;
    /**
     * Points at this same instance and is used as the Context inside the anonymous network
     * callbacks.
     */
    public BandBankActivity thisActivity;
    /**
     * Filled once by initData; it is null if loading or parsing failed.
     */
    private List<BankModel> mData ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank);
        thisActivity=BandBankActivity.this;
        // The asset is read once, here; each later popup opening reuses the list it produced.
        initData();
        initView();
    }

    public void initView() {
        registerTopBar(getString(R.string.card_bind));
        bankPopupWindow = new BankPopupWindow(this);
        bank_choose_layout= (LinearLayout) findViewById(R.id.bank_choose_layout);
        bank_choose_layout.setOnClickListener(this);
        bank_choose_text= (TextView) findViewById(R.id.bank_choose_text);
        name_edit= (EditText) findViewById(R.id.name_edit);
        card_edit= (EditText) findViewById(R.id.card_edit);
        bankBranch_edit= (EditText) findViewById(R.id.bank_branch_edit);
        commit_text= (TextView) findViewById(R.id.commit_text);
        commit_text.setOnClickListener(this);
        bankPopupWindow.setOnBankSelectListener(new BankPopupWindow.OnBankSelectListener() {
            @Override
            public void onBankSelect(BankModel model) {
                // A null selection returns early and leaves the label as it was.
                if (model == null) {

                    return;
                }
                bank_choose_text.setText(model.bankName);
            }
        });
    }
    private void initData() {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("bankInfo.json");
            // The buffer is sized from available() and filled with one read, then decoded as UTF-8
            // before Gson maps it to BankModelInfo.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String strJson = new String(buffer,"utf8");
            Gson gson = new Gson();
            BankModelInfo bankModelInfo = gson.fromJson(strJson, BankModelInfo.class);
            mData = bankModelInfo.data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both paths; the null check covers the case where open itself
            // threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * The popup is shown first and then given the list, so each opening loads the current mData.
     */
    public void showBankPop(){
        bankPopupWindow.show();
        bankPopupWindow.setData(mData);
    }

    public void commit(){
        // Checks run in order and only the first failing one shows a toast, for example an empty
        // name hides any card-number problem.
        if(TextUtils.isEmpty(name_edit.getText().toString().trim())){
            toastUtil(thisActivity,getString(R.string.input_name));
        }else if(TextUtils.isEmpty(card_edit.getText().toString().trim())){
            toastUtil(thisActivity,getString(R.string.input_card_num));
        }else if(getString(R.string.choose_bank).equals(bank_choose_text.getText().toString().trim())){
            toastUtil(thisActivity,getString(R.string.choose_bank_p));
        }else{
            showProgress(thisActivity);
            RequestParams params=new RequestParams();
            params.put("bankCardName",name_edit.getText().toString().trim());
            params.put("bankCardNo",card_edit.getText().toString().trim());
            params.put("bank",bank_choose_text.getText().toString().trim());
            // The branch is optional; its trimmed text is passed through isEmptyStr before
            // posting.
            params.put("bankDetail",isEmptyStr(bankBranch_edit.getText().toString().trim()));
            CommonOkHttpClient.sendRequest(
                    CommonRequest.createPostRequest(UrlUtils.Bind_Bank,params,thisActivity),
                    new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            LogUtils.i("bindbank=","success------>"+responseObj.toString());
                            hideProgress(thisActivity);
                            try{
                                JSONObject myResponse=new JSONObject(responseObj.toString());
                                if(myResponse.has("msg")){
                                    toastUtil(thisActivity,myResponse.getString("msg"));
                                }else{
                                    toastUtil(thisActivity,getString(R.string.bind_success));
                                }
                                Intent intent=new Intent();
                                // "result" carries the trimmed card number, not the bank name.
                                intent.putExtra("result",card_edit.getText().toString().trim());
                                BandBankActivity.this.setResult(MyAccountActivity.RESULT_CODE,intent);
                                BandBankActivity.this.finish();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            LogUtils.i("bindbank=","Faile------>"+responseObj.toString());
                            hideProgress(thisActivity);
                            // On failure the screen stays open. It shows the server's "msg" when
                            // present and otherwise the generic bind_fail text.
                            try{
                                JSONObject myResponse=new JSONObject(responseObj.toString());
                                if(myResponse.has("msg")){
                                    toastUtil(thisActivity,myResponse.getString("msg"));
                                }else{
                                    toastUtil(thisActivity,getString(R.string.bind_fail));
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    })));
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id to the two actions wired in initView.
        switch (v.getId()){
            case R.id.bank_choose_layout:
                showBankPop();
                break;
            case R.id.commit_text:
                commit();
                break;
        }
    }
}
