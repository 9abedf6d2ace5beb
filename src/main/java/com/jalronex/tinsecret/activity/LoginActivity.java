/*
 * Runs a sign-in screen that logs the user in with an account and password or through WeChat
 * authorization, saves the returned session fields, and then moves to the app's main screens.
 * Password sign-in goes through login(). It posts the trimmed credentials with device details
 * taken from storeHelper. On success it stores uid, userKey, nickname and tokens, then starts
 * follow-up queries for the chat switch, distributor status, chat authorization and a forced
 * client update. The WeChat path starts in wechatLogin(), which only sends an authorization
 * request; getAccessToken, checkUnionid and getWechatUserInfo are public steps that continue the
 * flow when called with a code or tokens. Those steps end in a login, a binding screen or a
 * password-setting screen. Asynchronous callbacks reach the screen through the static
 * thisActivity, and global flags on MainApplication are raised so other screens refresh after
 * sign-in.
 */
package com.jalronex.tinsecret.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrilor.library.event.LoginEvent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.jalronex.tinsecret.LiveHelp;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.HttpUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.base.bean.CallH5;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.gsonResponse.LoginResponse;
import com.jalronex.tinsecret.gsonResponse.WechatLoginResp;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallbackWeChat;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Registered under this route path so it can be opened by path through ARouter as well as by an
 * explicit Intent. Clicks on all six clickable views come through the single onClick at the end of
 * the class.
 */
@Route(path = "/login/LoginActivity")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only by the Log.e calls in the callbacks; the LogUtils calls pass their own tags.
     */
    private static final String TAG = "LoginActivity";
    private LinearLayout back_layout; //返回
    private LinearLayout eye_layout; //眼睛图片
    private ImageView eye_img; //密码坐标
    private ImageView wechat_login;

    private EditText account_edit, psw_edit;  //账号,密码
    private LinearLayout login_layout; //登录，
    private LinearLayout forget_psw_layout;  //忘记密码
    private LinearLayout register_layout; //注册
    private LinearLayout llWechatLogin; //无微信不显示微信按钮
    private TextView login_error_text; //错误
    /**
     * Static handle on the live screen. Network callbacks and the WeChat steps use it instead of
     * this, so those public methods act on whichever instance last ran initView.
     */
    private static LoginActivity thisActivity;

    /**
     * Starts false, which matches the masked password field; only changePswState changes it.
     */
    private boolean showPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because every findViewById there needs the
        // inflated layout. initData in turn needs the llWechatLogin view that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while the static still points at this instance. If a newer LoginActivity
        // has already replaced it, destroying the older one leaves the newer reference in place.
        if (thisActivity == this) {
            thisActivity = null;
        }
        super.onDestroy();
    }

    public void initView() {
        registerTopBar("");
        // Set before any click listener can fire, so every request started from this screen finds
        // a non-null thisActivity.
        thisActivity = this;
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        eye_layout = (LinearLayout) findViewById(R.id.eye_layout);
        eye_layout.setOnClickListener(this);
        login_layout = (LinearLayout) findViewById(R.id.login_layout);
        login_layout.setOnClickListener(this);
        wechat_login = findViewById(R.id.wechat_login);
        wechat_login.setOnClickListener(this);
        llWechatLogin = findViewById(R.id.llWechatLogin);
        forget_psw_layout = (LinearLayout) findViewById(R.id.forget_psw_layout);
        forget_psw_layout.setOnClickListener(this);
        register_layout = (LinearLayout) findViewById(R.id.register_layout);
        register_layout.setOnClickListener(this);
        eye_img = (ImageView) findViewById(R.id.eye_img);
        psw_edit = (EditText) findViewById(R.id.psw_edit);
        account_edit = (EditText) findViewById(R.id.account_edit);
        login_error_text = (TextView) findViewById(R.id.login_error_text);
    }

    private void initData() {
        try {
            // The WeChat button container is hidden when the SDK handle was never set or WeChat is
            // not installed. INVISIBLE keeps the space it takes in the layout. Any exception from
            // the check is swallowed, which leaves the container at the visibility set in the
            // layout.
            if (MainApplication.iwxapi == null ||
                    !MainApplication.iwxapi.isWXAppInstalled()) {
                //无微信不显示微信按钮
                llWechatLogin.setVisibility(View.INVISIBLE);
            } else {
                // Reached only when the SDK handle exists and reports WeChat installed.
                llWechatLogin.setVisibility(View.VISIBLE);

            }
        }catch (Exception e){

        }


    }


    /**
     * Each tap flips showPsw and swaps the icon and the transformation method together. For
     * example, on the first tap showPsw goes from false to true, the eye_open icon is shown, and
     * HideReturnsTransformationMethod displays the password as plain text; the next tap masks it
     * again.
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
     * Checks the account first and then the password, and shows one toast for the first empty
     * field. Because both values are trimmed, input made only of spaces counts as empty, and no
     * request is sent.
     */
    public void login() {
        try {
            String account = account_edit.getText().toString().trim();
            String psw = psw_edit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                //请输入账号
                toastUtil(this, getResources().getString(R.string.account_placeholder));
            } else if (TextUtils.isEmpty(psw)) {
                //请输入密码
                toastUtil(this, getResources().getString(R.string.input_psw));
            } else {
                // The progress indicator appears only after both fields pass. It is hidden again
                // in onSuccess, in onFailure, or in the outer catch.
                showProgress(this);
                RequestParams params = new RequestParams();
                // Each device field falls back to an empty string when the stored value is null or
                // empty. TextUtils.isEmpty treats null as empty, so a key that was never stored is
                // sent as "" rather than null.
                String ipAddress = TextUtils.isEmpty(storeHelper.getString("ipAddress")) ? "" : storeHelper.getString("ipAddress");
                String deviceId = TextUtils.isEmpty(storeHelper.getString("deviceId")) ? "" : storeHelper.getString("deviceId");
                String androidId = TextUtils.isEmpty(storeHelper.getString("androidId")) ? "" : storeHelper.getString("androidId");
                String imei = TextUtils.isEmpty(storeHelper.getString("imei")) ? "" : storeHelper.getString("imei");
                String os = TextUtils.isEmpty(storeHelper.getString("osStr")) ? "" : storeHelper.getString("osStr");
                params.put("ip", ipAddress);
                params.put("imei", imei);
                params.put("os", os);
                params.put("androidid", androidId);
                params.put("deviceId",deviceId);
                params.put("Platform","Mobile");
                params.put("platformDetail","Android");
                // The credentials are read again from the fields with the same trimming, so they
                // match the values that were validated above.
                params.put("account", account_edit.getText().toString().trim());
                params.put("password", psw_edit.getText().toString().trim());
                // Posts the parameters to UrlUtils.Login, and the outcome is delivered to one of
                // the two listener methods below.
                CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.Login, params,this), new CommonJsonCallback(
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                // Clears any error message left by an earlier failed attempt
                                // before the screen closes.
                                login_error_text.setVisibility(View.INVISIBLE);
                                hideProgress(LoginActivity.this);
                                LogUtils.i("login==", "loginSuccess");
                                // Parses the whole response body; every value used below comes
                                // from getData(). The numeric uid becomes a String by
                                // concatenating it with an empty string.
                                LoginResponse loginBean = new Gson().fromJson(responseObj.toString(), LoginResponse.class);
                                // The live module receives the uid three times, as account, user
                                // ID and room number, along with the nickname and the account
                                // token.
                                String LiveAccount=loginBean.getData().getUid()+"";
                                String LiveUserNick=loginBean.getData().getNickName();//用户昵称
                                String LiveAccInfo=loginBean.getData().getAccountToken();
                                String UserId=LiveAccount;//用户ID
                                String LiveRoomNo=UserId;
                                // The session fields are saved before the follow-up queries start.
                                // checkChatAuth and checkForceUpdate send nothing while getUid()
                                // is empty.
                                storeHelper.setString("uid", loginBean.getData().getUid() + "");
                                storeHelper.setString("userKey", loginBean.getData().getUserKey());
                                storeHelper.setString("nickName", loginBean.getData().getNickName());
                                storeHelper.setString("accountToken", loginBean.getData().getAccountToken());
                                storeHelper.setString("accessJwt", loginBean.getData().getAccessJwt());
                                storeHelper.setString("checkBtn", "home");
                                storeHelper.setString("showEncourage", "1");
                                // Four follow-up requests are started without waiting for one
                                // another. Their callbacks arrive independently and write
                                // chatOpen, isVip, chatAuth and chatForceUpdate in whatever order
                                // the responses come back.
                                chatSwitch(loginBean.getData().getUid()+"");
                                checkIsDistributor(loginBean.getData().getUserKey());
                                checkChatAuth();
                                checkForceUpdate();
                                LiveHelp.login(LiveAccount,LiveUserNick,LiveAccInfo,UserId,LiveRoomNo);

                                // Global flags for other screens to read after sign-in. This path
                                // also sets freshMessage, which the WeChat success paths do not
                                // set.
                                MainApplication.freshMy = true;
                                MainApplication.freshHome = true;
                                MainApplication.freshSmartSelect = true;
                                MainApplication.freshMessage = true;
                                MainApplication.showModal = true;
                                // When a source screen is recorded, the record is cleared.
                                // MainActivity is then started only if thirdlogin is set, and
                                // thirdlogin is reset afterwards; otherwise finish() simply
                                // uncovers the screen below. With no recorded source, MainActivity
                                // always opens.
                                if (MainApplication.sourceActivityToLoginClazz != null) {
                                    MainApplication.sourceActivityToLoginClazz = null;
                                    if (MainApplication.thirdlogin) {
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        MainApplication.thirdlogin=false;
                                    }
                                } else {
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                }
                                // Posts a CallH5 event on the default EventBus for any subscriber,
                                // binds the account with the uid as a String, and closes the login
                                // screen.
                                EventBus.getDefault().post(new CallH5());
                                new MainApplication().bindAccount(String.valueOf(loginBean.getData().getUid()));
                                finish();
                            }

                            @Override
                            public void onFailure(Object responseObj) {
                                // Shows the server's msg field when the body is JSON that contains
                                // it. If msg is missing or the body cannot be parsed, the generic
                                // sign_in_error string is shown instead.
                                LogUtils.i("login==", "loginFaile------>" + responseObj.toString());
                                hideProgress(LoginActivity.this);
                                try {
                                    JSONObject jsonObject = new JSONObject(responseObj.toString());
                                    login_error_text.setVisibility(View.VISIBLE);
                                    if (jsonObject.has("msg")) {
                                        login_error_text.setText(jsonObject.getString("msg"));
                                    } else {
                                        login_error_text.setText(R.string.sign_in_error);
                                    }

                                } catch (Exception e) {
                                    login_error_text.setVisibility(View.VISIBLE);
                                    login_error_text.setText(R.string.sign_in_error);
                                }
                            }
                        })));
            }
        } catch (Exception e) {
            // Covers exceptions raised directly in this method while reading fields or building
            // and sending the request. It hides the progress indicator and shows the generic
            // unknown-error text.
            LogUtils.i("login==", "loginError---->" + e.toString());
            hideProgress(LoginActivity.this);
            login_error_text.setText(R.string.error_unknow);
            login_error_text.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Stores isVip as "1" only when data is boolean true, and as "0" when data is false or
     * missing. If data is present but not a boolean, getBoolean throws, so isVip is not written
     * and LoginEvent is not posted. The second block still runs in that case and hands the Login
     * event to EventProcessor.
     */
    public void checkIsDistributor(final String userKey) {
        RequestParams params = new RequestParams();
        params.put("userKey", userKey);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.IsVip, params, thisActivity), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("isvip=", "success------>" + responseObj.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            if (jsonObject.has("data")) {
                                if (jsonObject.getBoolean("data")) {
                                    storeHelper.setString("isVip", "1");
                                } else {
                                    storeHelper.setString("isVip", "0");
                                }
                            } else {
                                storeHelper.setString("isVip", "0");
                            }
                            // Posted only after isVip has been written, so LoginEvent subscribers
                            // run after the new value is stored.
                            EventBus.getDefault().post(new LoginEvent(true));
                        } catch (Exception e) {

                        }
                        // Builds the Login event payload from the saved session getters, with the
                        // distributor flag taken from getIsVip().
                        try{
                            JSONObject object = new JSONObject();
                            object.put("userId", getUid());
                            object.put("userName", getNickName());
                            object.put("accountToken", getAccoutnToken());
                            object.put("accessJwt", getAccessJwt());
                            object.put("distributorAccount", getIsVip());
                            EventProcessor.getInstance().handleEvent("Login",object);
                        }catch (Exception e){
                            Log.e(TAG, "onSuccess: ",e );
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("isvip=", "fail------>" + responseObj.toString());
                    }
                })));
        // Runs right after the request is sent, without waiting for the distributor response,
        // using the uid stored during sign-in.
        HttpUtils.checkIsO2o(thisActivity, getUid());
    }

    /**
     * Reads data.res as a boolean. True or false is both forwarded as a ChatOpen event and stored
     * as chatOpen "1" or "0". A response without data stores "0" and sends no event. A data object
     * without res throws, and the exception is only logged, so nothing is stored.
     */
    public void chatSwitch(final String userId){
        RequestParams params=new RequestParams();
        params.put("userId",userId);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequestUnPublicParams(UrlUtils.GET_CHAT_SWITCH,params), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtils.i("chatSwitch=", "success------>" + responseObj.toString());
                try{
                    JSONObject jsonObject=new JSONObject(responseObj.toString());
                    if (jsonObject.has("data")){
                        boolean isOpen=jsonObject.getJSONObject("data").getBoolean("res");
                        if (isOpen){
                            JSONObject object = new JSONObject();
                            object.put("chatOpen","1");
                            EventProcessor.getInstance().handleEvent("ChatOpen",object);
                            storeHelper.setString("chatOpen","1");

                        }else {
                            JSONObject object = new JSONObject();
                            object.put("chatOpen","0");
                            EventProcessor.getInstance().handleEvent("ChatOpen",object);
                            storeHelper.setString("chatOpen","0");
                        }
                    }else {
                        storeHelper.setString("chatOpen","0");
                    }
                }catch (Exception e){
                    Log.e(TAG, "chatSwitch: ",e );
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("chatSwitch=", "fail------>" + responseObj.toString());
            }
        })));
    }


    /**
     * Unwraps data when it is itself a JSON object, then requires both status and data to be true
     * before storing chatAuth "1". For example, {"data":{"status":true,"data":true}} is unwrapped
     * once and stored. {"status":true,"data":true} is not unwrapped, because its data is a
     * boolean, and is stored as well. No path writes "0", so a previously stored value stays.
     */
    public void checkChatAuth(){
        if (!TextUtils.isEmpty(getUid())){
            try{
                RequestParams params=new RequestParams();
                params.put("userId", getUid());
                CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.CHAT_AUTH,params,thisActivity), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("chatAuth=", "success------>" + responseObj.toString());
                        try{
                            JSONObject jsonObject=new JSONObject(responseObj.toString());
                            // The instanceof check keeps a boolean data field from being unwrapped
                            // as an object.
                            if(jsonObject.has("data")&&jsonObject.get("data") instanceof JSONObject){
                                jsonObject=jsonObject.getJSONObject("data");
                            }
                            if (jsonObject.has("status")&&jsonObject.has("data")){
                                if (jsonObject.getBoolean("status")){
                                    if (jsonObject.getBoolean("data")){
                                        storeHelper.setString("chatAuth","1");

                                    }
                                }
                            }
                        }catch (Exception e){
                            Log.e(TAG, "chatAuth=: ",e );
                        }

                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("chatAuth=", "fail------>" + responseObj.toString());
                    }
                })));

            }catch (Exception e){
                Log.e(TAG, "chatAuth: ",e );
            }
        }
    }

    /**
     * Sends no parameters. It sets chatForceUpdate to "1" only when status is true, data.code
     * equals the string "10000", res.forceUpdate is 1, and the installed version code is
     * numerically lower than res.version. For example, installed 12 with server "15" and
     * forceUpdate 1 sets the flag, while installed 15 does not. The flag is never reset to "0"
     * here.
     */
    private void checkForceUpdate(){
        if (!TextUtils.isEmpty(getUid())){
            RequestParams params=new RequestParams();
            CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GET_CHAT_CLIENT_VERSION,params,thisActivity), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    LogUtils.i("getClientVersion=", "success------>" + responseObj.toString());
                    try{
                        JSONObject object=new JSONObject(responseObj.toString());
                        if (object.has("status")&&object.has("data")){
                            if (object.getBoolean("status")){
                                JSONObject data=object.getJSONObject("data");
                                if (data.has("code")&&data.getString("code").equals("10000")){
                                    JSONObject res=data.getJSONObject("res");
                                    long version=Long.valueOf(res.getString("version"));
                                    int forceUpdate=res.getInt("forceUpdate");
                                    // Both sides are compared as longs, so "9" against "10"
                                    // compares numerically rather than as text. A non-numeric
                                    // version throws NumberFormatException, which the catch only
                                    // logs.
                                    if (Long.parseLong(getVersionCode())<version&&forceUpdate==1){
                                        storeHelper.setString("chatForceUpdate","1");
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        Log.e(TAG, "getClientVersion: ",e );
                    }

                }

                @Override
                public void onFailure(Object responseObj) {
                    LogUtils.i("getClientVersion=", "fail------>" + responseObj.toString());
                }
            })));
        }
    }



    /**
     * Records the request type in the global WECHATTYPE before sending. It asks for the
     * snsapi_userinfo scope with a fixed state value. It relies on MainApplication.iwxapi being
     * non-null. The method only sends the request; nothing here waits for the result.
     */
    public void wechatLogin() {
        MainApplication.WECHATTYPE = "weChatLogin";
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_tst"; //应用固定值
        MainApplication.iwxapi.sendReq(req);
    }

    /**
     * Sends the authorization code with device identifiers to UrlUtils.WechatLogin. A resultType
     * of 1 takes the sign-in branch. Any other value opens WechatBindNewActivity with the same
     * code and leaves this screen open.
     */
    public void getAccessToken(final String code) {
        LogUtils.i("wechatLogin=", "code: " + code);
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("deviceDt","android");
        params.put("deviceId",getDeviceID());
        params.put("platform","Mobile");
        params.put("platformDetail","Android");
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.WechatLogin, params,thisActivity), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("wechatLogin=", "success");
                        try{
                            WechatLoginResp wechatLoginResp = new Gson().fromJson(responseObj.toString(), WechatLoginResp.class);
                            WechatLoginResp.DataBean dataBean = wechatLoginResp.getData();
                            int loginResultType = dataBean.getResultType();
                            if (loginResultType == 1){
                                // Saves the same session fields as the password path. Of the
                                // follow-up queries, only checkIsDistributor runs here.
                                WechatLoginResp.LoginResultVO loginBean = dataBean.getLoginResultVO();

                                storeHelper.setString("uid", loginBean.getUid());
                                storeHelper.setString("userKey", loginBean.getUserKey());
                                storeHelper.setString("nickName", loginBean.getNickName());
                                storeHelper.setString("accountToken", loginBean.getAccountToken());
                                storeHelper.setString("accessJwt", loginBean.getAccessJwt());
                                storeHelper.setString("checkBtn", "home");
                                storeHelper.setString("showEncourage", "1");
                                checkIsDistributor(loginBean.getUserKey());
                                MainApplication.freshMy = true;
                                MainApplication.freshHome = true;
                                MainApplication.freshSmartSelect = true;
                                MainApplication.showModal = true;
                                if (MainApplication.sourceActivityToLoginClazz != null) {
                                    Intent intent = new Intent(thisActivity, MainApplication.sourceActivityToLoginClazz);
                                    // CLEAR_TOP with SINGLE_TOP brings an existing instance of the
                                    // source screen forward and removes the screens above it,
                                    // instead of stacking a second copy. The source record is
                                    // cleared after the start so it cannot be reused.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    thisActivity.startActivity(intent);
                                    MainApplication.sourceActivityToLoginClazz = null;
                                }
                                EventBus.getDefault().post(new CallH5());
                                // The uid from this response is already a String and is passed as
                                // it is.
                                new MainApplication().bindAccount(loginBean.getUid());
                                thisActivity.finish();

                            }else {
                                WechatBindNewActivity.startActivity(thisActivity,code);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        // Shows the server's msg field as a toast, or sign_in_error when msg is
                        // missing. A body that cannot be parsed shows nothing.
                        LogUtils.i("wechatLogin=", "fail_userInfo: " + responseObj.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            if (jsonObject.has("msg")){
                                toastUtil(thisActivity,jsonObject.getString("msg"));
                            }else{
                                toastUtil(thisActivity,getString(R.string.sign_in_error));
                            }
                        }catch(Exception e){
                        }
                    }
                })));
    }

    /**
     * Passes the boolean data field as isSetPsw, together with the tokens, to getWechatUserInfo.
     * When data is missing, it toasts msg or a fallback string. If msg is also missing, getString
     * throws and the catch ends the step silently.
     */
    public void checkUnionid(String unionid, final String access_token,final String openid) {
        RequestParams params = new RequestParams();
        params.put("unionid", unionid);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.CheckUnionid, params,thisActivity), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("wechatLogin=", "success_unionid--->" + responseObj.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            if (jsonObject.has("data")) {
                                boolean isSetPsw = jsonObject.getBoolean("data");
                                getWechatUserInfo(isSetPsw, access_token,openid);
                            } else {
                                if (!TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                    toastUtil(thisActivity, jsonObject.getString("msg"));
                                } else {
                                    toastUtil(thisActivity, getString(R.string.wechat_login_fail));
                                }
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("wechatLogin=", "fail_unionid--->" + responseObj.toString());
                        // A failed request always shows the generic WeChat failure string,
                        // whatever the body says.
                        toastUtil(thisActivity, getString(R.string.wechat_login_fail));
                    }
                })));
    }

    /**
     * The isSetPsw flag chooses the branch. True registers the profile through
     * getUserInfoFromWeChat; false opens the password-setting screen with the raw profile JSON.
     * Either way, the whole response body is passed along as a String.
     */
    public void getWechatUserInfo(final boolean isSetPsw, String access_token,String openid) {
        RequestParams params = new RequestParams();
        params.put("access_token", access_token);
        params.put("openid", openid);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.GetWechatUserInfo, params,thisActivity), new CommonJsonCallbackWeChat(//拿用户信息用这个
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(final Object responseObj) {
                        LogUtils.i("wechatLogin=", "success_wechatInfo--->" + responseObj.toString() + ",  " + isSetPsw);
                        try {
                            if (isSetPsw) {
                                getUserInfoFromWeChat(responseObj.toString());
                            } else {
                                goToWeChatSetPsw(responseObj.toString());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("wechatLogin=", "fail_wechatInfo--->" + responseObj.toString());
                    }
                })));
    }

    /**
     * The profile travels as a single raw JSON string extra under the key userInfo. The login
     * screen is then finished so Back does not return to it.
     */
    public void goToWeChatSetPsw(final String userInfo) {
        Intent intent = new Intent(thisActivity, WeChatSetPswActivity.class);
        intent.putExtra("userInfo", userInfo);
        thisActivity.startActivity(intent);
        thisActivity.finish();
    }

    /**
     * Copies every top-level key of the profile JSON into the request parameters. sex is read as
     * an int and sent as its decimal string, privilege is skipped, and every other key is read
     * with getString. For example, {"openid":"x","sex":1,"privilege":[]} yields openid=x and
     * sex=1.
     */
    public void getUserInfoFromWeChat(String userInfo) {
        try {
            LogUtils.i("wechatLogin=", "userInfoParams: " + userInfo);
            RequestParams params = new RequestParams();
            JSONObject jsonObject = new JSONObject(userInfo);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                LogUtils.i("wechatLogin=", "key: " + key);
                String value = "";
                if ("sex".equals(key)) {
                    value = "" + jsonObject.getInt(key);
                    LogUtils.i("wechatLogin=", "value: " + value);
                    params.put(key, value);
                } else if ("privilege".equals(key)) {
                    // privilege is not sent
                } else {
                    value = jsonObject.getString(key);
                    LogUtils.i("wechatLogin=", "value: " + value);
                    params.put(key, value);
                }

            }

            // Appends the same device fields as the password login. deviceId here comes from
            // getDeviceID() rather than from the stored value.
            String ipAddress = TextUtils.isEmpty(storeHelper.getString("ipAddress")) ? "" : storeHelper.getString("ipAddress");
            String androidId = TextUtils.isEmpty(storeHelper.getString("androidId")) ? "" : storeHelper.getString("androidId");
            String imei = TextUtils.isEmpty(storeHelper.getString("imei")) ? "" : storeHelper.getString("imei");
            String os = TextUtils.isEmpty(storeHelper.getString("osStr")) ? "" : storeHelper.getString("osStr");
            params.put("ip", ipAddress);
            params.put("imei", imei);
            params.put("os", os);
            params.put("androidid", androidId);
            params.put("Platform", "Mobile");
            params.put("deviceId", getDeviceID());
            params.put("platformDetail", "Android");
            CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.GetUserInfoFromWechat, params,thisActivity), new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(final Object responseObj) {
                            LogUtils.i("wechatLogin=", "success_userInfo");
                            try {
                                // Success handling mirrors the branch in getAccessToken: store the
                                // session, query distributor status, raise the refresh flags,
                                // return to any recorded source screen, then finish.
                                LoginResponse loginBean = new Gson().fromJson(responseObj.toString(), LoginResponse.class);

                                storeHelper.setString("uid", loginBean.getData().getUid() + "");
                                storeHelper.setString("userKey", loginBean.getData().getUserKey());
                                storeHelper.setString("nickName", loginBean.getData().getNickName());
                                storeHelper.setString("accountToken", loginBean.getData().getAccountToken());
                                storeHelper.setString("accessJwt", loginBean.getData().getAccessJwt());
                                storeHelper.setString("checkBtn", "home");
                                storeHelper.setString("showEncourage", "1");
                                checkIsDistributor(loginBean.getData().getUserKey());
                                MainApplication.freshMy = true;
                                MainApplication.freshHome = true;
                                MainApplication.freshSmartSelect = true;
                                MainApplication.showModal = true;
                                if (MainApplication.sourceActivityToLoginClazz != null) {
                                    Intent intent = new Intent(thisActivity, MainApplication.sourceActivityToLoginClazz);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    thisActivity.startActivity(intent);
                                    MainApplication.sourceActivityToLoginClazz = null;
                                }
                                EventBus.getDefault().post(new CallH5());
                                new MainApplication().bindAccount(loginBean.getData().getUid() + "");
                                // Any exception in this callback is only printed, which leaves the
                                // login screen open with no message.
                                thisActivity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            LogUtils.i("wechatLogin=", "fail_userInfo: " + responseObj.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(responseObj.toString());
                                if (jsonObject.has("msg")){
                                    toastUtil(thisActivity,jsonObject.getString("msg"));
                                }else{
                                    toastUtil(thisActivity,getString(R.string.sign_in_error));
                                }
                            }catch(Exception e){
                            }
                        }
                    })));

        } catch (Exception e) {
            // Covers a malformed profile string or a key whose value cannot be read. It only logs,
            // so no request is sent and no toast is shown.
            LogUtils.i("wechatLogin=", "exception: " + e.getMessage());
        }
    }

    /**
     * Opens the reset screen on top of the login screen, so returning from it comes back here.
     */
    public void forgetPsw() {
        startActivity(new Intent(this, ForgetPswActivity.class));
    }

    public void register() {
        startActivity(new Intent(this, RegisterActivity.class));
        // Unlike forgetPsw, this finishes the login screen, so leaving registration does not
        // return here.
        thisActivity.finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                // Stores checkBtn as "home" before closing, the same value each successful sign-in
                // writes.
                storeHelper.setString("checkBtn","home");
                finish();
                break;
            case R.id.eye_layout:
                changePswState();
                break;
            case R.id.login_layout:
                login();
                break;
            case R.id.forget_psw_layout:
                forgetPsw();
                break;
            case R.id.register_layout:
                register();
                break;
            case R.id.wechat_login:
                wechatLogin();
                break;
        }
    }


}
