/*
 * Lets the user change a region and detail address and send them to the server. The screen opens
 * with the earlier region text and detail text from the launching intent. A tap on the region row
 * opens a three-level city picker, whose choice replaces the stored province, city and district. A
 * tap on commit posts those three parts plus the trimmed detail text to the address-update
 * endpoint. On success it hands the shown region text and the detail text back to the caller under
 * MyAccountActivity's result code and closes; on failure it stays open and shows a message.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lljjcoder.citypickerview.widget.CityPicker;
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

public class AddressUpdateActivity extends BaseActivity implements View.OnClickListener{
    private String addressBefore;
    private String addressAfter;
    private LinearLayout address_layout;
    private TextView address_before_text;
    private EditText address_after_text;
    private TextView commit_text;
    /**
     * These start as the region the caller passed (empty when it passed none) and change in
     * onSelected, so commit without a new pick sends the region that addressBefore shows.
     */
    private String province="";
    private String city="";
    private String district="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_update);
        // The two display strings and the three region parts are read as separate extras: the
        // label shows addressBefore while commit posts the parts.
        addressBefore=getIntent().getStringExtra("addressBefore");
        addressAfter=getIntent().getStringExtra("addressAfter");
        province=isEmptyStr(getIntent().getStringExtra("province"));
        city=isEmptyStr(getIntent().getStringExtra("city"));
        district=isEmptyStr(getIntent().getStringExtra("district"));

        initView();
    }

    public void initView() {
        registerTopBar(getString(R.string.perfect_address));
        address_layout= (LinearLayout) findViewById(R.id.address_layout);
        address_layout.setOnClickListener(this);
        address_before_text= (TextView) findViewById(R.id.address_before_text);
        address_after_text= (EditText) findViewById(R.id.address_after_text);
        commit_text= (TextView) findViewById(R.id.commit_text);
        commit_text.setOnClickListener(this);
        // With an empty or absent extra the view keeps whatever its layout sets, so nothing is
        // overwritten with an empty string.
        if(!TextUtils.isEmpty(addressBefore)){
            address_before_text.setText(addressBefore);
        }
        if(!TextUtils.isEmpty(addressAfter)){
            address_after_text.setText(addressAfter);
        }
    }

    /**
     * Builds a new picker on each tap; only a confirmed pick changes the stored region, and
     * cancelling leaves the earlier values in place.
     */
    public void addressSet() {
        CityPicker cityPicker = new CityPicker.Builder(AddressUpdateActivity.this)
                .textSize(14)
                .title(getResources().getString(R.string.choose_city))
                .textColor(getResources().getColor(R.color.text_black))
                .titleBackgroundColor("#ffffff")
                .confirTextColor("#006ef7")
                .cancelTextColor("#006ef7")
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(7)
                .build();
        cityPicker.show();
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                // citySelected holds province, city and district at indexes 0 to 2. The label
                // joins them with no separator, so picks "A", "B", "C" show "ABC".
                province=citySelected[0];
                city=citySelected[1];
                district=citySelected[2];
                LogUtils.i("addressSet=","province: "+citySelected[0]+"   city: "+citySelected[1]+"   district: "+citySelected[2]);
                address_before_text.setText(citySelected[0]+citySelected[1]+citySelected[2]);
            }
        });
    }

    /**
     * No field is checked before sending, so an empty detail box is posted as an empty string.
     */
    public void commit(){
        // Progress is shown before the request, and each of the two callbacks hides it first.
        showProgress(this);
        RequestParams params=new RequestParams();
        params.put("province",province);
        params.put("city",city);
        params.put("district",district);
        params.put("address",address_after_text.getText().toString().trim());
        CommonOkHttpClient.sendRequest(
                CommonRequest.createPostRequest(UrlUtils.Address_Update,params,this),
                new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        hideProgress(AddressUpdateActivity.this);
                        LogUtils.i("addressCommit=","success------>"+responseObj.toString());
                        try{
                            // The body is parsed only to look for an optional "msg". If it is not
                            // JSON, the exception is caught and nothing is returned, so the screen
                            // stays open.
                            JSONObject myResponse=new JSONObject(responseObj.toString());
                            Intent intent=new Intent();
                            // "result" carries the displayed region text. With no new pick this is
                            // still addressBefore, the region that was posted again.
                            intent.putExtra("result",address_before_text.getText().toString());
                            intent.putExtra("addressAfter",address_after_text.getText().toString());
                            // setResult comes before finish so the caller receives the extras when
                            // this screen closes.
                            AddressUpdateActivity.this.setResult(MyAccountActivity.RESULT_CODE,intent);
                            AddressUpdateActivity.this.finish();
                            toastUtil(AddressUpdateActivity.this,getString(R.string.str_update_success));
                            if(myResponse.has("msg")){
                                toastUtil(AddressUpdateActivity.this,myResponse.getString("msg"));
                            }else{
                                toastUtil(AddressUpdateActivity.this,getString(R.string.str_update_success));
                            }
                        }catch (Exception ex){

                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("addressCommit=","fail-------->"+responseObj.toString());
                        hideProgress(AddressUpdateActivity.this);
                        try{
                            JSONObject myResponse=new JSONObject(responseObj.toString());
                            if(myResponse.has("msg")){
                                toastUtil(AddressUpdateActivity.this,myResponse.getString("msg"));
                            }else{
                                toastUtil(AddressUpdateActivity.this,getString(R.string.str_update_fail));
                            }
                        }catch (Exception ex){

                        }
                    }
                })));
    }
    @Override
    public void onClick(View v) {
        // Clicks arrive from the two views registered in initView, and each view id selects one
        // action.
        switch (v.getId()){
            case R.id.address_layout:
                addressSet();
                break;
            case R.id.commit_text:
                commit();
                break;
        }
    }
}
