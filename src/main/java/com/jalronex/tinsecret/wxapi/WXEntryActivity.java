/*
 * Receives WeChat SDK callbacks for login, account binding and sharing, shows a toast for the
 * outcome and closes itself. Each launch or new intent is passed to the shared
 * MainApplication.iwxapi, which calls back into onResp. onResp reads MainApplication.WECHATTYPE,
 * set elsewhere before the request, to decide what the result means. The static wxActivity points
 * at the live instance while it exists.
 */
package com.jalronex.tinsecret.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.LoginActivity;
import com.jalronex.tinsecret.activity.MyAccountActivity;
import com.jalronex.tinsecret.application.MainApplication;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Shared API object from MainApplication, fetched again on every initData.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_entry_activity);
        // Published before the intent is handled, so other code can reach this instance while the
        // callback runs.
        wxActivity = this;
        initData();
    }


    /**
     * Lifecycle overrides that only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so an older instance being destroyed does not
        // erase a newer one.
        if (wxActivity == this) {
            wxActivity = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first launch intent and the SDK
        // would handle the old response again.
        setIntent(intent);
        initData();
    }

    /**
     * MainApplication.iwxapi must already be set, since it is dereferenced here; handleIntent
     * dispatches the intent to onReq or onResp on this object.
     */
    private void initData() {
        api = MainApplication.iwxapi;
        api.handleIntent(getIntent(), this);
    }

    /**
     * 回调
     */
    @Override
    public void onResp(BaseResp resp) {
        // Starts empty; branches that set no message, such as a successful login, end without a
        // toast.
        String msg =  "";

        // The outer switch picks the outcome from errCode and the inner chains pick the string for
        // WECHATTYPE; an unknown or null type falls back to the generic share strings.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if("weChatLogin".equals(MainApplication.WECHATTYPE)){//微信登录
                    // Login and bind responses are cast to SendAuth.Resp to read the one-time
                    // authorization code.
                    SendAuth.Resp resps = (SendAuth.Resp) resp;
                    if (resps!=null){
                        LoginActivity login = new LoginActivity();
                        login.getAccessToken(resps.code);
                    }
                }else if("weChatLoginBind".equals(MainApplication.WECHATTYPE)){//绑定微信
                    SendAuth.Resp resps = (SendAuth.Resp) resp;
                    if (resps!=null){
                        MyAccountActivity account = new MyAccountActivity();
                        account.bindWechat(resps.code);
                        msg = getString(R.string.bind_wechat_success);
                    }
                }else if("shareImg".equals(MainApplication.WECHATTYPE)){//分享图片
                    // Share results only set a message; no further work is done for them.
                    msg = getResources().getString(R.string.pic_share_success);
                }else if("shareText".equals(MainApplication.WECHATTYPE)){//分享文本
                    msg = getResources().getString(R.string.share_success);
                }else if("shareWebpage".equals(MainApplication.WECHATTYPE)){//分享URL
                    msg = getResources().getString(R.string.link_share_success);
                }else if("shareMiniProgram".equals(MainApplication.WECHATTYPE)){//分享小程序
                    msg = getResources().getString(R.string.mini_program_share_success);
                }else {
                    msg = getResources().getString(R.string.share_success);
                }
                break;
            // The user backed out inside WeChat.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if("weChatLogin".equals(MainApplication.WECHATTYPE)){//微信登录
                    msg = getResources().getString(R.string.wxlogin_cancel);
                }else if("weChatLoginBind".equals(MainApplication.WECHATTYPE)){//绑定微信
                    msg = getString(R.string.bind_wechat_cancel);
                }else if("shareImg".equals(MainApplication.WECHATTYPE)){//分享图片
                    msg = getResources().getString(R.string.pic_share_cancel);
                }else if("shareText".equals(MainApplication.WECHATTYPE)){//分享文本
                    msg = getResources().getString(R.string.share_cancel);
                }else if("shareWebpage".equals(MainApplication.WECHATTYPE)){//分享URL
                    msg = getResources().getString(R.string.link_share_cancel);
                }else if("shareMiniProgram".equals(MainApplication.WECHATTYPE)){//分享小程序
                    msg = getResources().getString(R.string.mini_program_share_cancel);
                }else {
                    msg = getResources().getString(R.string.share_cancel);
                }
                break;
            // Authorization refused; binding reuses its cancel text here.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if("weChatLogin".equals(MainApplication.WECHATTYPE)){//微信登录
                    msg = getResources().getString(R.string.wxlogin_no);
                }else if("weChatLoginBind".equals(MainApplication.WECHATTYPE)){//绑定微信
                    msg = getString(R.string.bind_wechat_cancel);
                }else if("shareImg".equals(MainApplication.WECHATTYPE)){//分享图片
                    msg = getResources().getString(R.string.pic_share_no);
                }else if("shareText".equals(MainApplication.WECHATTYPE)){//分享文本
                    msg = getResources().getString(R.string.share_no);
                }else if("shareWebpage".equals(MainApplication.WECHATTYPE)){//分享URL
                    msg = getResources().getString(R.string.link_share_no);
                }else if("shareMiniProgram".equals(MainApplication.WECHATTYPE)){//分享小程序
                    msg = getResources().getString(R.string.mini_program_share_no);
                }else {
                    msg = getResources().getString(R.string.share_no);
                }
                break;
            // Every other code, such as a failed send or an unsupported request, gets the failure
            // strings.
            default:
                if("weChatLogin".equals(MainApplication.WECHATTYPE)){//微信登录
                    msg = getResources().getString(R.string.wxlogin_fail);
                }else if("weChatLoginBind".equals(MainApplication.WECHATTYPE)){//绑定微信
                    msg = getString(R.string.bind_wechat_fail);
                }else if("shareImg".equals(MainApplication.WECHATTYPE)){//分享图片
                    msg = getResources().getString(R.string.pic_share_fail);
                }else if("shareText".equals(MainApplication.WECHATTYPE)){//分享文本
                    msg = getResources().getString(R.string.share_fail);
                }else if("shareWebpage".equals(MainApplication.WECHATTYPE)){//分享URL
                    msg = getResources().getString(R.string.link_share_fail);
                }else if("shareMiniProgram".equals(MainApplication.WECHATTYPE)){//分享小程序
                    msg = getResources().getString(R.string.mini_program_share_fail);
                }else {
                    msg = getResources().getString(R.string.share_fail);
                }
                break;
        }

        if (!TextUtils.isEmpty(msg))
            Toast.makeText(WXEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
        // Finishes on every response, with or without a toast, so the screen never stays open
        // after a callback.
        finish();
    }

    /**
     * Requests sent from WeChat to this app are ignored.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * Static reference to the current instance, set in onCreate and cleared in onDestroy; null
     * when no instance is alive.
     */
    public static Activity wxActivity;
}
