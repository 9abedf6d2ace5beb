/*
 * Shows and edits the signed-in user's account page: avatar, nickname, sex, area, the various
 * bindings, and the ID card and passport upload states. initView wires every row to onClick, and
 * initData then fires three independent GET requests whose callbacks write straight into the row
 * labels. onClick sends each row to a method that opens a sub-activity, a popup or a dialog.
 * onActivityResult reloads everything when a sub-activity returns RESULT_CODE, and it also drives
 * the avatar chain: camera or album, then crop, then a file upload, then a post of the returned
 * URL. The WeChat bind chain reaches the page through the static thisActivity and bind_chat_text,
 * which onDestroy clears.
 */
package com.jalronex.tinsecret.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.ConfigUtil;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlConfig;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsManager;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsResultAction;
import com.jalronex.tinsecret.customView.GlideCircleTransform;
import com.jalronex.tinsecret.customView.StoreHouseHeader;
import com.jalronex.tinsecret.gsonResponse.MyAccountResponse;
import com.jalronex.tinsecret.gsonResponse.UserInfoResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallbackWeChat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sub-activities finish with this code to ask for a full reload. onActivityResult checks for
     * it only after RESULT_OK, so it must differ from RESULT_OK.
     */
    public static int RESULT_CODE = 1111;
    private static final String TAG = MyAccountActivity.class.getSimpleName();
    /**
     * Each of these rows is registered in initView with this activity as its click listener, and
     * onClick dispatches on the row's view id. A row added here also needs a findViewById call and
     * a case in onClick.
     */
    private LinearLayout update_psw_layout, twolevel_psw_layout, nickname_layout, birthday_layout, sex_layout, area_layout, bind_phone_layout, bind_email_layout, bind_chat_layout,
            bind_yhm_layout, bind_yhm_offline_layout, bind_bank_layout, upload_idcard_layout, upload_passport_layout,bind_douyin_layout,bind_kuaishou_layout;
    private LinearLayout head_layout;
    private ImageView head_img;
    private TextView nickname_text, birthday_text, sex_text, area_text, bind_phone_text, bind_email_text, upload_idcard_text, upload_passport_text,bind_douyin_text,bind_kuaishou_text;
    /**
     * Static so that the WeChat bind callbacks, which are sent with thisActivity as their context,
     * can update the label. onDestroy resets it only when the destroyed instance is the current
     * one.
     */
    private static TextView bind_chat_text;
    private TextView bind_yhm_text, bind_yhm_offline_text, bind_bank_text;
    private AlertDialog dialog;
    /**
     * Request codes for startActivityForResult. Only the three image codes are switched on when
     * the result is RESULT_OK. The other codes matter only for a RESULT_CODE result, and only
     * BIND_PASSPORT gets any special handling there.
     */
    private final int IMG_CAMERA = 1000;  //表示拍照
    private final int IMG_ALBUM = 2000;  //表示系统相册
    private final int IMG_CROP = 3000;   //剪裁图片返回的数据
    private final int NICKNAME_UPDAYE = 1001; //昵称修改
    private final int ADDRESS_UPDAYE = 1002; //地址修改
    private final int BIND_PHONE = 1003; //绑定手机号
    private final int BIND_EMAIL = 1004; //绑定邮箱
    private final int BIND_DISCOUNT = 1005; //绑定优惠码
    private final int BIND_DISCOUNT_OFFLINE = 1006; //绑定优惠码
    private final int BIND_BANK = 1007; //绑定银行卡
    private final int BIND_PASSPORT = 1008; //上传护照

    private SmartRefreshLayout refreshLayout;
    /**
     * Hold the localized "not bound" and "not uploaded" labels. Besides being shown, they act as
     * sentinels: the bind and upload methods compare a row's trimmed text with them to choose
     * between the bind screen and the result screen.
     */
    private String bindNow = "", uploadNow = "";
    /**
     * Set in initView and used as the request context and toast context for the WeChat bind chain.
     * It is null after this instance is destroyed.
     */
    private static MyAccountActivity thisActivity;
    /**
     * Cached from the user-info response. setArea forwards the area parts to the address editor,
     * and onActivityResult can overwrite addressAfter with whatever the editor returns.
     */
    private String curBirthday = "", addressAfter = "", province = "", city = "", district = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to run before initData, because the request callbacks write into the views
        // that it looks up. check also uses bind_chat_layout, so it comes after initView.
        setContentView(R.layout.activity_my_account);
        initView();
        initData();
        check();
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded here. Data is refreshed only by pull-to-refresh or by a RESULT_CODE
        // result in onActivityResult.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This guard stops an older instance from clearing the statics that a newer instance has
        // already replaced.
        if (thisActivity == this) {
            thisActivity = null;
            bind_chat_text = null;
        }
    }

    public void initView() {
        // Published first, so that callbacks arriving later for this page resolve to this
        // instance.
        thisActivity = this;

        // One fixed path, used both as the crop output file and as the file that uploadAvatar
        // sends. It is computed once for each instance.
        cutPath = FileUtils.getCutHeadImgPath(this);

        // Loaded before initData, because the callbacks fall back to these strings and the click
        // handlers compare row text against them.
        bindNow = getString(R.string.bind_now);
        uploadNow = getString(R.string.upload_now);

        registerTopBar(getString(R.string.account_msg));

        head_layout = findViewById(R.id.head_layout);
        head_img = findViewById(R.id.head_img);
        head_layout.setOnClickListener(this);

        nickname_text = findViewById(R.id.nickname_text);
        birthday_text = findViewById(R.id.birthday_text);
        sex_text = findViewById(R.id.sex_text);
        area_text = findViewById(R.id.area_text);
        bind_phone_text = findViewById(R.id.bind_phone_text);
        bind_email_text = findViewById(R.id.bind_email_text);
        bind_chat_text = findViewById(R.id.bind_chat_text);
        bind_yhm_text = findViewById(R.id.bind_yhm_text);
        bind_yhm_offline_text = findViewById(R.id.bind_yhm_offline_text);
        bind_bank_text = findViewById(R.id.bind_bank_text);
        bind_douyin_text=findViewById(R.id.bind_douyin_text);
        bind_kuaishou_text=findViewById(R.id.bind_kuaishou_text);
        upload_idcard_text = findViewById(R.id.upload_idcard_text);
        upload_passport_text = findViewById(R.id.upload_passport_text);

        update_psw_layout = findViewById(R.id.update_psw_layout);
        update_psw_layout.setOnClickListener(this);

        twolevel_psw_layout = findViewById(R.id.twolevel_psw_layout);
        twolevel_psw_layout.setOnClickListener(this);

        nickname_layout = findViewById(R.id.nickname_layout);
        nickname_layout.setOnClickListener(this);

        birthday_layout = findViewById(R.id.birthday_layout);
        birthday_layout.setOnClickListener(this);

        sex_layout = findViewById(R.id.sex_layout);
        sex_layout.setOnClickListener(this);

        area_layout = findViewById(R.id.area_layout);
        area_layout.setOnClickListener(this);

        bind_phone_layout = findViewById(R.id.bind_phone_layout);
        bind_phone_layout.setOnClickListener(this);

        bind_email_layout = findViewById(R.id.bind_email_layout);
        bind_email_layout.setOnClickListener(this);

        bind_chat_layout = findViewById(R.id.bind_chat_layout);
        bind_chat_layout.setOnClickListener(this);

        bind_yhm_layout = findViewById(R.id.bind_yhm_layout);
        bind_yhm_layout.setOnClickListener(this);

        bind_yhm_offline_layout = findViewById(R.id.bind_yhm_offline_layout);
        bind_yhm_offline_layout.setOnClickListener(this);

        bind_bank_layout = findViewById(R.id.bind_bank_layout);
        bind_bank_layout.setOnClickListener(this);

        upload_idcard_layout = findViewById(R.id.upload_idcard_layout);
        upload_idcard_layout.setOnClickListener(this);

        upload_passport_layout = findViewById(R.id.upload_passport_layout);
        upload_passport_layout.setOnClickListener(this);

        bind_douyin_layout = findViewById(R.id.bind_douyin_layout);
        bind_douyin_layout.setOnClickListener(this);

        bind_kuaishou_layout = findViewById(R.id.bind_kuaishou_layout);
        bind_kuaishou_layout.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is enabled, so the layout never asks for more data.
        refreshLayout.setRefreshHeader(new StoreHouseHeader(this));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header closes after 2000 ms, and the reload is posted with the same delay.
                // initData therefore starts just as the header finishes. The Handler is created on
                // the main thread, so initData runs there.
                refreshlayout.finishRefresh(2000, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 2000);
            }
        });


    }

    private void check() {
        // The WeChat bind row is shown only when the API object exists and reports the app as
        // installed. Any exception is logged and leaves the layout's default visibility.
        try {
            if (MainApplication.iwxapi != null) {
                if (MainApplication.iwxapi.isWXAppInstalled()) {
                    bind_chat_layout.setVisibility(View.VISIBLE);
                } else {
                    bind_chat_layout.setVisibility(View.GONE);
                }
            } else {
                bind_chat_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "check: ", e);
        }
    }

    /**
     * Fires three requests with no ordering between them: bindings, user info, and initKuaishou.
     * Each success callback fills only its own labels. Each failure is only logged, so the labels
     * keep their previous text, or the layout text on first load.
     */
    public void initData() {
        //绑定信息
        RequestParams bindParams = new RequestParams();
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.MyAccountBind, bindParams, this), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(final Object responseObj) {
                        LogUtils.i("account", "success------>" + responseObj.toString());
                        Gson gson = new Gson();
                        // The bind response is parsed with Gson. Each optional string is passed
                        // through isEmptyStr before TextUtils.isEmpty, and the label falls back to
                        // bindNow when the value is empty.
                        MyAccountResponse myAccountResponse = gson.fromJson(responseObj.toString(), MyAccountResponse.class);

                        // Kept so that uploadIdcard can serialize it back to JSON for the status
                        // screen.
                        idcardBean = myAccountResponse.getData().getIdcard();

                        String bindPhone = bindNow;
                        if (!TextUtils.isEmpty(isEmptyStr(myAccountResponse.getData().getBind().getBindPhoneNumber()))) {
                            bindPhone = myAccountResponse.getData().getBind().getBindPhoneNumber();
                        }
                        bind_phone_text.setText(bindPhone);

                        String bindEmail = bindNow;
                        if (!TextUtils.isEmpty(isEmptyStr(myAccountResponse.getData().getBind().getBindEmail()))) {
                            bindEmail = myAccountResponse.getData().getBind().getBindEmail();
                        }
                        bind_email_text.setText(bindEmail);

                        String bindChat = bindNow;
                        if (!TextUtils.isEmpty(isEmptyStr(myAccountResponse.getData().getBind().getBindWechatUnionid()))) {
                            // For WeChat only the fact of a binding is shown, as the binded
                            // string, and never the union id itself.
                            bindChat = getString(R.string.binded);
                        }
                        bind_chat_text.setText(bindChat);

                        String bindDiscount = bindNow;
                        if (!TextUtils.isEmpty(isEmptyStr(myAccountResponse.getData().getBind().getBindCode()))) {
                            bindDiscount = myAccountResponse.getData().getBind().getBindCode();
                        }
                        bind_yhm_text.setText(bindDiscount);

                        String bindOffLine = bindNow;
                        if (!TextUtils.isEmpty(isEmptyStr(myAccountResponse.getData().getBind().getBindO2OCode()))) {
                            bindOffLine = myAccountResponse.getData().getBind().getBindO2OCode();
                        }
                        bind_yhm_offline_text.setText(bindOffLine);

                        String bindBank = bindNow;
                        if (!TextUtils.isEmpty(isEmptyStr(myAccountResponse.getData().getBank().getBankCardNo()))) {
                            bindBank = myAccountResponse.getData().getBank().getBankCardNo();
                        }
                        bind_bank_text.setText(bindBank);

                        String bindDouyin = bindNow;
                        // The douyin block may be missing. A count greater than 0 marks it bound,
                        // and otherwise the label stays on bindNow.
                        if(myAccountResponse.getData().getDouyin()!=null){
                            if(myAccountResponse.getData().getDouyin().getCount()>0){
                                bindDouyin = getString(R.string.binded);
                            }
                        }
                        bind_douyin_text.setText(bindDouyin);

                        // Maps the status to a label. Status 0 shows audit. Status 1 shows the ID
                        // number if it is non-empty, otherwise audit_pass. Status 2 or 3 shows
                        // audit_no_pass. Any other value, such as 4, leaves uploadNow, which
                        // uploadIdcard treats as not uploaded.
                        idcardStatus = myAccountResponse.getData().getIdcard().getStatus();
                        String idCard = uploadNow;
                        if (idcardStatus == 0) {
                            idCard = getString(R.string.audit);
                        } else if (1 == idcardStatus) {
                            idCard = getString(R.string.audit_pass);
                            if (!TextUtils.isEmpty(isEmptyStr(myAccountResponse.getData().getIdcard().getIdCardNo()))) {
                                idCard = myAccountResponse.getData().getIdcard().getIdCardNo();
                            }
                        } else if (2 == idcardStatus || 3 == idcardStatus) {
                            idCard = getString(R.string.audit_no_pass);
                        }
                        upload_idcard_text.setText(idCard);

                        // Only status 1 changes the passport label. Every other value keeps
                        // uploadNow.
                        passportStatus = myAccountResponse.getData().getPassport().getStatus();
                        String passport = uploadNow;
                        if (1 == passportStatus) {
                            passport = getString(R.string.uploaded);
                        }

                        // Cached for uploadPassport so that the passport screen opens prefilled.
                        // isEmptyStr is applied to each field before it is stored.
                        passportImg = isEmptyStr(myAccountResponse.getData().getPassport().getPassportImg());
                        tel = isEmptyStr(myAccountResponse.getData().getPassport().getTel());
                        realName = isEmptyStr(myAccountResponse.getData().getPassport().getRealName());
                        passportNo = isEmptyStr(myAccountResponse.getData().getPassport().getPassportNo());
                        upload_passport_text.setText(passport);
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        LogUtils.i("account", "fail----->" + failObj.toString());
                    }
                })));

        //账户信息
        RequestParams userParams = new RequestParams();
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.MyAccountUser, userParams, this), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(final Object responseObj) {
                        LogUtils.i("user=", "success--->" + responseObj.toString());
                        Gson gson = new Gson();
                        UserInfoResponse userInfoResponse = gson.fromJson(responseObj.toString(), UserInfoResponse.class);
                        // Fills the profile rows from the user-info response. The area label is
                        // the three parts joined with no separator; for example, province "A",
                        // city "B" and district "C" give "ABC".
                        nickname_text.setText(isEmptyStr(userInfoResponse.getData().getNickName()));
                        curBirthday = isEmptyStr(userInfoResponse.getData().getBirthday());
                        addressAfter = isEmptyStr(userInfoResponse.getData().getAddress());
                        birthday_text.setText(isEmptyStr(userInfoResponse.getData().getBirthday()));
                        sex_text.setText(isEmptyStr(userInfoResponse.getData().getSex()));
                        province = isEmptyStr(userInfoResponse.getData().getProvince());
                        city = isEmptyStr(userInfoResponse.getData().getCity());
                        district = isEmptyStr(userInfoResponse.getData().getDistrict());
                        area_text.setText(province + city + district);
                        // The avatar URL is built from the stored "resource" prefix followed by
                        // the avatar path from the response. user_icon serves as the placeholder,
                        // and the image is drawn as a center-cropped circle.
                        GlideUtils.loadImageViewCenterCrop(MyAccountActivity.this, BaseActivity.storeHelper.getString("resource") + userInfoResponse.getData().getAvatar(), R.drawable.user_icon, new GlideCircleTransform(MyAccountActivity.this), head_img);
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        LogUtils.i("user=", "fail--->" + failObj.toString());
                    }
                })));
        //快手绑定信息
        initKuaishou();
    }

    //快手绑定信息
    private void initKuaishou(){
        // Parses the raw JSON instead of using a Gson type. Only the nested "res" object's "count"
        // is read, and optInt gives 0 when it is missing, so the label stays on bindNow.
        RequestParams requestParams=new RequestParams();
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.BindKuaishou, requestParams, this), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(final Object responseObj) {
                        LogUtils.i("BindKuaishou=", "success--->" + responseObj.toString());
                try{
                    JSONObject jsonObject=new JSONObject(responseObj.toString());
                    if(jsonObject.has("res")){
                        String bindKuaishou=bindNow;
                        if(jsonObject.getJSONObject("res").optInt("count")>0){
                            bindKuaishou=getString(R.string.binded);
                        }
                        bind_kuaishou_text.setText(bindKuaishou);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        LogUtils.i("BindKuaishou=", "fail--->" + failObj.toString());
                        try{
                            // The failure payload is parsed the same way, so the label is still
                            // set if the failure body carries a "res" object. A body that is not
                            // JSON is caught and only printed.
                            JSONObject jsonObject=new JSONObject(failObj.toString());
                            if(jsonObject.has("res")){
                                String bindKuaishou=bindNow;
                                if(jsonObject.getJSONObject("res").optInt("count")>0){
                                    bindKuaishou=getString(R.string.binded);
                                }
                                bind_kuaishou_text.setText(bindKuaishou);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })));
    }

    //弹出选择上传图片方式对话框
    public void showPopwindow(final String type) {
        // One popup serves two choices. For "head", the first option opens the camera and the
        // second opens the album. For any other type, the options are man and woman, which call
        // setSex("1") and setSex("2").
        final String text1, text2;
        if ("head".equals(type)) {
            text1 = getString(R.string.photograph);
            text2 = getString(R.string.choose_from);
        } else {
            text1 = getString(R.string.man);
            text2 = getString(R.string.woman);
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_myaccount, null, false);
        View view = contentView.findViewById(R.id.bg_null_view);
        TextView photograph_text = contentView.findViewById(R.id.photograph_text);
        TextView album_text = contentView.findViewById(R.id.album_text);
        photograph_text.setText(text1);
        album_text.setText(text2);

        TextView cancel = contentView.findViewById(R.id.cancel_text);
        // Full-screen and focusable. bg_null_view covers the area outside the bottom panel, so a
        // tap there dismisses the popup.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A transparent background drawable is set together with setOutsideTouchable, because
        // PopupWindow on older platform versions does not handle outside touches without a
        // background.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        //设置动画
        popupWindow.setAnimationStyle(R.style.popTranslate);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        // The activity window is dimmed to alpha 0.5 while the popup is shown. Every dismiss path
        // ends in onDismiss, which restores alpha 1 and clears the dim flag.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        photograph_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("head".equals(type)) {
                    // Each option dismisses the popup after starting its action, so the dim is
                    // always restored.
                    cameraPic();
                } else {
                    setSex("1");
                }
                popupWindow.dismiss();
            }
        });
        album_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("head".equals(type)) {
                    photoPic();
                } else {
                    setSex("2");
                }
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    //打开照相机
    private String cameraPath = "", cutPath = "";

    /**
     * From API 23 the camera and storage permissions are requested at runtime through
     * PermissionsManager. The answer reaches it only because onRequestPermissionsResult forwards
     * it. A denial only shows a toast. Below API 23 the permissions were granted at install time,
     * so the camera opens directly.
     */
    public void cameraPic() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(MyAccountActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        openCamera();
                    }

                    @Override
                    public void onDenied(String permission) {
                        toastUtil(MyAccountActivity.this, getString(R.string.check_camera_rw_permissions));
                    }
                });
            } else {
                openCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        try {
            // A fresh capture path is fetched on each call and the file is created in advance, so
            // the camera app writes the full-size photo there. The crop step later reads this same
            // path.
            cameraPath = FileUtils.getHeadImgPath(this);
            LogUtils.i("headphoto=", "拍照路径---->" + cameraPath);
            File file = new File(cameraPath);
            if (!file.exists()) {
                file.createNewFile();
            }

            //以下是取得拍照后的原图
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, MainApplication.fileProvider, file);
            } else {
                uri = Uri.fromFile(file);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The image stays in cameraPath; the IMG_CAMERA branch of onActivityResult then starts
            // the crop.
            startActivityForResult(intent, IMG_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //打开相册
    public void photoPic() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Same flow as cameraPic, but only the two storage permissions are requested.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(MyAccountActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        openPhoto();
                    }

                    @Override
                    public void onDenied(String permission) {
                        toastUtil(MyAccountActivity.this, getString(R.string.check_camera_rw_permissions));
                    }
                });
            } else {
                openPhoto();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPhoto() {
        // ACTION_PICK on the external images collection returns the picked item's content URI in
        // the result data, which the IMG_ALBUM branch passes to the crop.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMG_ALBUM);
    }

    /**
     * 保存裁剪的图片 imgname裁剪图保存路径  uri原图
     */
    private Uri mCutUri;

    /**
     * Builds the crop intent. Any existing file at imgname is deleted and a new empty one is
     * created, so the crop writes a new image. A null uri means the source is the camera file at
     * cameraPath. The method returns null if any step throws.
     */
    private Intent CutForCamera(String imgname, Uri uri) {
        try {
            File file = new File(imgname);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (uri == null) {
                File file1 = new File(cameraPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Needed because the source is a content URI; without the read grant the crop
                    // app could not open the photo.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    uri = FileProvider.getUriForFile(this, MainApplication.fileProvider, file1);
                } else {
                    uri = Uri.fromFile(file1);
                }
            }
            mCutUri = Uri.fromFile(file);
            intent.putExtra("crop", true);
            // Requests a square crop scaled to 250 by 250 pixels.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);  //为true时，直接返回bitmap可能会很占内存
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (mCutUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCutUri);
            }
            intent.putExtra("noFaceDetection", true);
            // Asks the crop app to save the output as JPEG.
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 上传头像到OSS
     */
    public void uploadAvatar(final Bitmap bitmap) {
        // First of two upload steps. The cropped file at cutPath is posted with the folder
        // "avatar/", and the non-empty "data" string in the reply goes to uploadToService as the
        // image URL. The bitmap is carried along only for local display. Every callback path hides
        // the progress shown here, except a successful reply with data, where uploadToService
        // hides it.
        try {
            showProgress(this);
            Map<String, Object> params = new HashMap<>(8);
            params.put("folder", "avatar/");
            String filePath = cutPath;
            CommonOkHttpClient.sendRequest(CommonRequest.createPostFileRequest(UrlUtils.UploadAvatar, params, filePath, this), new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(final Object responseObj) {
                            try {
                                Log.i("uploadavatar=", "successUploadToOss--->" + responseObj.toString());
                                JSONObject jsonObject = new JSONObject(responseObj.toString());
                                if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                                    uploadToService(jsonObject.getString("data"), bitmap);
                                } else {
                                    hideProgress(MyAccountActivity.this);
                                    toastUtil(MyAccountActivity.this, getString(R.string.head_update_fail));
                                }
                            } catch (Exception e) {
                                hideProgress(MyAccountActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(Object failObj) {
                            hideProgress(MyAccountActivity.this);
                            toastUtil(MyAccountActivity.this, getString(R.string.head_update_fail));
                            Log.i("uploadavatar=", "fileUploadToOss--->" + failObj.toString());
                        }
                    })));
        } catch (Exception e) {
        }
    }

    /**
     * Second step: posts the user id and the uploaded image path. On success, the new avatar is
     * shown straight from the local bitmap, with no reload from the server. The three
     * MainApplication fresh flags are raised only when that bitmap is non-null.
     */
    public void uploadToService(final String imgUrl, final Bitmap bitmap) {
        try {
            LogUtils.i("uploadavatar=", "传入接口的图片链接---->" + imgUrl);
            RequestParams params = new RequestParams();
            params.put("id", getUid());
            params.put("filePath", imgUrl);
            CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.UploadAvatar2, params, this), new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(final Object responseObj) {
                            LogUtils.i("uploadavatar=", "success2---->" + responseObj.toString());
                            hideProgress(MyAccountActivity.this);
                            toastUtil(MyAccountActivity.this, getString(R.string.head_update_success));
                            if (bitmap != null) {
                                //转换成byte[]
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Compressed into PNG bytes so that Glide can load it as a byte
                                // array. PNG is lossless, so the quality value of 100 has no
                                // effect.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] imageByte = baos.toByteArray();
                                GlideUtils.loadImageViewCenterCrop(MyAccountActivity.this, imageByte, R.drawable.user_icon, new GlideCircleTransform(MyAccountActivity.this), head_img);
                                String sub = "";
                                int startIndex = imgUrl.indexOf("http");
                                if (startIndex > 0) {
                                    sub = imgUrl;
                                } else {
                                    sub = UrlConfig.ImgUrl;
                                }
                                MainApplication.freshMy = true;
                                MainApplication.freshHome = true;
                                MainApplication.freshSmartSelect = true;
                            }
                        }

                        @Override
                        public void onFailure(Object failObj) {
                            try {
                                LogUtils.i("uploadavatar=", "fial2---->" + failObj.toString());
                                hideProgress(MyAccountActivity.this);
                                JSONObject jsonObject = new JSONObject(failObj.toString());
                                // A non-empty server "msg" is preferred, with the generic failure
                                // string as the fallback.
                                if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                    toastUtil(MyAccountActivity.this, jsonObject.getString("msg"));
                                } else {
                                    toastUtil(MyAccountActivity.this, getString(R.string.head_update_fail));
                                }
                            } catch (Exception e) {
                            }
                        }
                    })));
        } catch (Exception e) {
            LogUtils.i("uploadavatar=", "error---->" + e.toString());
        }
    }

    //修改昵称
    public void nickNameUpdate() {
        // The current label is passed as the starting value. A RESULT_CODE result from the editor
        // triggers a full reload, not a label update.
        Intent intent = new Intent(MyAccountActivity.this, NickNameUpdateActivity.class);
        intent.putExtra("nickName", nickname_text.getText().toString());
        startActivityForResult(intent, NICKNAME_UPDAYE);
    }

    //设置生日
    public void setBirthday() {
        // This shows an info dialog instead of a date picker. The content view is set after
        // show(), because AlertDialog builds its own content when it is first shown. A lp.y of
        // -130 lifts the dialog above the center.
        dialog = new AlertDialog.Builder(this, R.style.testDlg).create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.y = -130;
        window.setAttributes(lp);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.login_other);
        LinearLayout confirm_layout = dialog.findViewById(R.id.confirm_layout);
        final TextView title = dialog.findViewById(R.id.title_text);
        title.setText(getString(R.string.set_to_h5));
        confirm_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //设置性别
    public void setSex(final String sex) {
        // Sends "1" or "2", matching the popup options. On success, a server "msg" is shown if
        // present, and the label is then set from the value sent here and not from the response.
        showProgress(this);
        RequestParams params = new RequestParams();
        params.put("sex", sex);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.Sex_Update, params, this), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(final Object responseObj) {
                        LogUtils.i("sex=", "success----->" + responseObj.toString());
                        hideProgress(MyAccountActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            if (jsonObject.has("msg")) {
                                toastUtil(MyAccountActivity.this, jsonObject.getString("msg"));
                            } else {
                                toastUtil(MyAccountActivity.this, getString(R.string.str_update_success));
                            }
                            if ("1".equals(sex)) {
                                sex_text.setText(getString(R.string.man));
                            } else {
                                sex_text.setText(getString(R.string.woman));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        LogUtils.i("sex=", "fail----->" + failObj.toString());
                        hideProgress(MyAccountActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(failObj.toString());
                            if (jsonObject.has("msg")) {
                                toastUtil(MyAccountActivity.this, jsonObject.getString("msg"));
                            } else {
                                toastUtil(MyAccountActivity.this, getString(R.string.str_update_fail));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })));
    }

    //设置地区
    public void setArea() {
        // The current label, the cached full address and the three area parts are all passed so
        // that the editor can start prefilled. Its result returns through onActivityResult.
        Intent intent = new Intent(MyAccountActivity.this, AddressUpdateActivity.class);
        intent.putExtra("addressBefore", area_text.getText().toString().trim());
        intent.putExtra("addressAfter", addressAfter);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("district", district);
        startActivityForResult(intent, ADDRESS_UPDAYE);
    }

    //绑定手机号
    public void bindPhone() {
        // The row counts as unbound only when its trimmed text equals bindNow exactly. In that
        // case BindActivity opens for a result; otherwise BindResultActivity shows the current
        // value as bindCode.
        if (bindNow.equals(bind_phone_text.getText().toString().trim())) {
            Intent intent = new Intent(MyAccountActivity.this, BindActivity.class);
            intent.putExtra("bindType", "phone");
            startActivityForResult(intent, BIND_PHONE);
        } else {
            Intent intent = new Intent(MyAccountActivity.this, BindResultActivity.class);
            intent.putExtra("bindType", "phone");
            intent.putExtra("bindCode", bind_phone_text.getText().toString().trim());
            startActivity(intent);
        }
    }

    //绑定邮箱
    public void bindEmail() {
        // Same sentinel check as bindPhone, with the type "email".
        if (bindNow.equals(bind_email_text.getText().toString().trim())) {
            Intent intent = new Intent(MyAccountActivity.this, BindActivity.class);
            intent.putExtra("bindType", "email");
            startActivityForResult(intent, BIND_EMAIL);
        } else {
            Intent intent = new Intent(MyAccountActivity.this, BindResultActivity.class);
            intent.putExtra("bindType", "email");
            intent.putExtra("bindCode", bind_email_text.getText().toString().trim());
            startActivity(intent);
        }
    }

    //绑定优惠码
    public void bindDiscount() {
        // Same pattern for the online discount code. The offline code below shares
        // BindDiscountActivity and differs only in bindType and request code.
        if (bindNow.equals(bind_yhm_text.getText().toString().trim())) {
            Intent intent = new Intent(MyAccountActivity.this, BindDiscountActivity.class);
            intent.putExtra("bindType", "discount");
            startActivityForResult(intent, BIND_DISCOUNT);
        } else {
            Intent intent = new Intent(MyAccountActivity.this, BindResultActivity.class);
            intent.putExtra("bindType", "discount");
            intent.putExtra("bindCode", bind_yhm_text.getText().toString().trim());
            startActivity(intent);
        }
    }

    //绑定线下优惠身份码
    public void bindDiscountOffLine() {
        // Uses the bindType "discountOffLine", which selects the offline code in the shared
        // screens.
        if (bindNow.equals(bind_yhm_offline_text.getText().toString().trim())) {
            Intent intent = new Intent(MyAccountActivity.this, BindDiscountActivity.class);
            intent.putExtra("bindType", "discountOffLine");
            startActivityForResult(intent, BIND_DISCOUNT_OFFLINE);
        } else {
            Intent intent = new Intent(MyAccountActivity.this, BindResultActivity.class);
            intent.putExtra("bindType", "discountOffLine");
            intent.putExtra("bindCode", bind_yhm_offline_text.getText().toString().trim());
            startActivity(intent);
        }
    }

    //绑定银行卡
    public void bindBank() {
        // Unbound opens BandBankActivity with no extras. Bound shows the card number from the
        // label through BindResultActivity.
        if (bindNow.equals(bind_bank_text.getText().toString().trim())) {
            Intent intent = new Intent(MyAccountActivity.this, BandBankActivity.class);
            startActivityForResult(intent, BIND_BANK);
        } else {
            Intent intent = new Intent(MyAccountActivity.this, BindResultActivity.class);
            intent.putExtra("bindType", "bindBank");
            intent.putExtra("bindCode", bind_bank_text.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * Set from the bind response. It stays null until that response arrives.
     */
    private MyAccountResponse.DataBean.IdcardBean idcardBean;
    /**
     * Both statuses start at 9, which the status mapping sends to the fallback branch, until the
     * bind response assigns them.
     */
    private int idcardStatus = 9, passportStatus = 9;
    /**
     * Default to empty strings, so that uploadPassport sends empty extras if the bind response
     * never arrived.
     */
    private String passportImg = "", tel = "", realName = "", passportNo = "";

    //上传身份证
    public void uploadIdcard() {
        // If the label still reads uploadNow, which covers any unmapped status, the reminder
        // screen opens. Otherwise the cached idcardBean is sent as Gson JSON in the "idcard"
        // extra, and it becomes the string "null" if no response has set it.
        if (uploadNow.equals(upload_idcard_text.getText().toString().trim())) {
            //未上传
            Intent intent = new Intent(MyAccountActivity.this, BindIdcardRemindActivity.class);
            startActivity(intent);
        } else {
            //已上传
            Intent intent = new Intent(MyAccountActivity.this, UploadIdcardStatusActivity.class);
            Gson gson = new Gson();
            String idcardStr = gson.toJson(idcardBean);
            intent.putExtra("idcard", idcardStr);
            startActivity(intent);
        }
    }

    //上传护照
    public void uploadPassport() {
        // Always opens the upload screen prefilled with the cached passport fields. A RESULT_CODE
        // return with BIND_PASSPORT shows the uploaded label at once, while the reload runs.
        Intent intent = new Intent(MyAccountActivity.this, UploadPassportActivity.class);
        intent.putExtra("passportImg", passportImg);
        intent.putExtra("tel", tel);
        intent.putExtra("realName", realName);
        intent.putExtra("passportNo", passportNo);
        startActivityForResult(intent, BIND_PASSPORT);
    }

    //登录密码修改
    public void updateLoginPsw() {
        Intent intent = new Intent(MyAccountActivity.this, PswUpdateActivity.class);
        startActivity(intent);
    }

    //二级密码更改
    public void updateTwolevelPsw() {
        Intent intent = new Intent(MyAccountActivity.this, PubWebViewActivity.class);
        // PubWebViewActivity receives only a key in "params", here "secondPassword". The two bind
        // methods below pass UrlUtils values in the same extra.
        intent.putExtra("params", "secondPassword");

        startActivity(intent);
    }

    //绑定抖音账号
    public void bindDouYin(){
        Intent intent=new Intent(MyAccountActivity.this,PubWebViewActivity.class);
        intent.putExtra("params",UrlUtils.douyin);
        startActivity(intent);
    }

    //绑定快手账号
    public void bindKuaishou(){
        Intent intent=new Intent(MyAccountActivity.this,PubWebViewActivity.class);
        intent.putExtra("params",UrlUtils.kuaishou);
        startActivity(intent);
    }

    public void bindChat() {
        // Unbound starts the SDK authorization. WECHATTYPE is set before sendReq so that the flow
        // type is recorded before the auth reply can arrive. Bound only opens the result screen
        // with the type "weChat".
        if (bindNow.equals(bind_chat_text.getText().toString().trim())) {
            MainApplication.WECHATTYPE = "weChatLoginBind";
            /*
             * 登陆第一步：获取code
             * */
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo is the scope that allows the user-info call in step three.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_tst";
            MainApplication.iwxapi.sendReq(req);
        } else {
            Intent intent = new Intent(MyAccountActivity.this, BindResultActivity.class);
            intent.putExtra("bindType", "weChat");
            startActivity(intent);
        }
    }


    /*
     * 登陆第二步：获取access_token
     * */
    public void getAccessToken(String codeChat) {
        // Exchanges the code for tokens by using the app id and secret from ConfigUtil.
        // thisActivity is used as the request context, so the call still has a context when it is
        // not invoked on this instance.
        LogUtils.i("wechatBind=", "code: " + codeChat);
        RequestParams accessTokenParams = new RequestParams();
        accessTokenParams.put("appid", ConfigUtil.WECHATI);
        accessTokenParams.put("secret", ConfigUtil.WECHATS);
        accessTokenParams.put("code", codeChat);
        accessTokenParams.put("grant_type", "authorization_code");
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GetAccessToken, accessTokenParams, thisActivity), new CommonJsonCallbackWeChat(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // the response carries access and refresh tokens, so it is not logged
                        LogUtils.i("wechatBind=", "success--->");
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            // Each field becomes "" when it is missing or empty. The five values
                            // are all stored under WX* keys before step three starts. Any parse
                            // error ends the chain silently.
                            String access_token = (jsonObject.has("access_token") && !TextUtils.isEmpty(jsonObject.getString("access_token"))) ? jsonObject.getString("access_token") : "";
                            String refresh_token = (jsonObject.has("refresh_token") && !TextUtils.isEmpty(jsonObject.getString("refresh_token"))) ? jsonObject.getString("refresh_token") : "";
                            String openid = (jsonObject.has("openid") && !TextUtils.isEmpty(jsonObject.getString("openid"))) ? jsonObject.getString("openid") : "";
                            String scope = (jsonObject.has("scope") && !TextUtils.isEmpty(jsonObject.getString("scope"))) ? jsonObject.getString("scope") : "";
                            String unionid = (jsonObject.has("unionid") && !TextUtils.isEmpty(jsonObject.getString("unionid"))) ? jsonObject.getString("unionid") : "";
                            storeHelper.setString("WXaccess_token", access_token);
                            storeHelper.setString("WXrefresh_token", refresh_token);
                            storeHelper.setString("WXscope", scope);
                            storeHelper.setString("WXopenid", openid);
                            storeHelper.setString("WXunionid", unionid);
                            getWechatUserInfo(access_token, openid,unionid);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        LogUtils.i("wechatBind=", "fail--->" + failObj.toString());
                    }
                })));
    }

    /*
     * 登陆第三步：获取wechatUserInfo
     * */
    public void getWechatUserInfo(String access_token, final String openid,final String unionid) {
        // openid and unionid are passed through as finals because step three needs them alongside
        // the raw user-info body.
        RequestParams wechatUserInfoParams = new RequestParams();
        wechatUserInfoParams.put("access_token", access_token);
        wechatUserInfoParams.put("openid", openid);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GetWechatUserInfo, wechatUserInfoParams, thisActivity), new CommonJsonCallbackWeChat(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("wechatBind=", "success_wechatBind--->" + responseObj.toString());
                        getUserInfoFromWeChat(responseObj.toString(), openid,unionid);
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        LogUtils.i("wechatBind=", "fail_wechatBind--->" + failObj.toString());
                    }
                })));
    }

    /**
     * Copies every top-level key of the user-info JSON into the bind request. "sex" is read as an
     * int and sent as text, so 1 becomes "1". Every other value goes through getString. If "sex"
     * is not numeric, getInt throws, the exception is logged, and no request is sent.
     */
    public void getUserInfoFromWeChat(String userInfoParams, String openid,String unionid) {
        try {
            LogUtils.i("wechatBind=", "userInfoParams: " + userInfoParams);
            RequestParams requestValue = new RequestParams();
            JSONObject jsonObject = new JSONObject(userInfoParams);
            Iterator itKey = jsonObject.keys();
            while (itKey.hasNext()) {
                String key = (String) itKey.next();
                LogUtils.i("wechatBind=", "key: " + key);
                if ("sex".equals(key)) {
                    String value = "" + jsonObject.getInt(key);
                    LogUtils.i("wechatBind=", "value: " + value);
                    requestValue.put(key, value);
                } else if ("privilege".equals(key)) {
                    // privilege is not sent
                } else {
                    String value = jsonObject.getString(key);
                    LogUtils.i("wechatBind=", "value: " + value);
                    requestValue.put(key, value);
                }
            }
            // openid and unionid are put after the loop, so the values from step two are the last
            // ones written under those keys.
            requestValue.put("openid", openid);
            requestValue.put("unionid", unionid);

            CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.BindWechat_New, requestValue, thisActivity), new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            LogUtils.i("wechatBind=", "successBind" + responseObj.toString());
                            // On success only the label is updated. The bind data is not reloaded.
                            bind_chat_text.setText(getString(R.string.binded));
                        }

                        @Override
                        public void onFailure(Object failObj) {
                            try {
                                LogUtils.i("wechatBind=", "failBind" + failObj.toString());
                                JSONObject jsonObject = new JSONObject(failObj.toString());
                                if (jsonObject.has("msg")) {
                                    // Only a server "msg" is shown. With no "msg", the failure
                                    // produces no toast.
                                    toastUtil(thisActivity, jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                            }
                        }
                    })));
        } catch (Exception e) {
            LogUtils.i("wechatBind=", "exception: " + e.getMessage());
        }
    }

    /**
     * Sends the auth code and uid straight to BindWechatV3 instead of running the three-step
     * chain. Because the success callback catches exceptions, a destroyed page, where thisActivity
     * is null, only prints a stack trace.
     */
    public void bindWechat(String code) {
        RequestParams requestValue = new RequestParams();
        requestValue.put("code", code);
        requestValue.put("uid", getUid());
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.BindWechatV3, requestValue, thisActivity), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        try {
                            LogUtils.i("wechatBind=", "successBind" + responseObj.toString());
                            bind_chat_text.setText(thisActivity.getString(R.string.binded));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        try {
                            LogUtils.i("wechatBind=", "failBind" + failObj.toString());
                            JSONObject jsonObject = new JSONObject(failObj.toString());
                            if (jsonObject.has("msg")) {
                                toastUtil(thisActivity, jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "result" is read only for the log line. An "addressAfter" extra updates the cached
        // address for any request or result code.
        String result = "";
        if (data != null) {
            if (data.hasExtra("result")) {
                result = data.getStringExtra("result");
            }
            if (data.hasExtra("addressAfter")) {
                addressAfter = data.getStringExtra("addressAfter");
            }
        }
        LogUtils.i("resultCode=", "requestCode: " + requestCode + "   resultCode: " + resultCode + "   result:" + result);
        // RESULT_OK drives only the image chain. A camera result crops from cameraPath, passing a
        // null uri; an album result crops from the picked URI; a crop result decodes the file
        // behind mCutUri.
        if (RESULT_OK == resultCode) {
            Bitmap bit = null;
            switch (requestCode) {
                case IMG_CAMERA:
                    startActivityForResult(CutForCamera(cutPath, null), IMG_CROP);
                    break;
                case IMG_ALBUM:
                    // Here data is non-null, because an ACTION_PICK result with RESULT_OK carries
                    // the picked URI.
                    Intent intent = CutForCamera(cutPath, data.getData());
                    startActivityForResult(intent, IMG_CROP);
                    break;
                case IMG_CROP:
                    InputStream in = null;
                    try {
                        in = getContentResolver().openInputStream(mCutUri);
                        // If the file cannot be opened, bit stays null.
                        bit = BitmapFactory.decodeStream(in);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called in finally, so it runs even when decoding failed. The file at
                        // cutPath is still uploaded, and uploadToService then skips the local
                        // display and the fresh flags.
                        uploadAvatar(bit);
                    }
                    break;
            }
        } else if (resultCode == RESULT_CODE) {
            // Any sub-activity that returns RESULT_CODE causes a full reload of all three
            // requests.
            initData();
            if (requestCode == BIND_PASSPORT) {
                upload_passport_text.setText(getString(R.string.uploaded));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only rows registered in initView reach this switch, and an
        // unmatched id does nothing.
        switch (v.getId()) {
            case R.id.head_layout:
                LogUtils.i("uploadhead", "点击换头像");
                showPopwindow("head");
                break;
            case R.id.update_psw_layout:
                updateLoginPsw();
                break;
            case R.id.twolevel_psw_layout:
                updateTwolevelPsw();
                break;
            case R.id.nickname_layout:
                nickNameUpdate();
                break;
            case R.id.birthday_layout:
                setBirthday();
                break;
            case R.id.sex_layout:
                showPopwindow("sex");
                break;
            case R.id.area_layout:
                setArea();
                break;
            case R.id.bind_phone_layout:
                bindPhone();
                break;
            case R.id.bind_email_layout:
                bindEmail();
                break;
            case R.id.bind_yhm_layout:
                bindDiscount();
                break;
            case R.id.bind_yhm_offline_layout:
                bindDiscountOffLine();
                break;
            case R.id.bind_bank_layout:
                bindBank();
                break;
            case R.id.upload_idcard_layout:
                uploadIdcard();
                break;
            case R.id.upload_passport_layout:
                uploadPassport();
                break;
            case R.id.bind_douyin_layout:
                bindDouYin();
                break;
            case R.id.bind_kuaishou_layout:
                bindKuaishou();
                break;
            case R.id.bind_chat_layout:
                bindChat();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required for the PermissionsResultAction callbacks in cameraPic and
        // photoPic to fire.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
