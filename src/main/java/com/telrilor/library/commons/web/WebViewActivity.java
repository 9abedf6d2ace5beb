/*
 * Hosts a WebViewFragment in a full-screen activity with two interchangeable title bars: a plain
 * bar, and an "alpha" bar whose background fades in as the page scrolls. setFragment reads the URL
 * and title from the intent, swaps in a fresh fragment obtained through ARouter, and receives its
 * page titles through loadFinish. Public methods such as setNavigationInfo, setShareContent and
 * registerBackListener take page-supplied JSON and callback names, and the activity answers by
 * running those callbacks with execJs. Share data is kept per page URL, with the last stored entry
 * as fallback, and all title-bar buttons, popup entries and share actions are handled in onClick.
 * Lifecycle hooks forward pause, resume and destroy to the web view and hold transient audio focus
 * while paused.
 */
package com.telrilor.library.commons.web;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.share.ShareBean;
import com.telrilor.library.commons.common.CommonActivity;
import com.telrilor.library.commons.dot.bean.UbtPageData;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.commons.service.DotService;
import com.telrilor.library.commons.service.IMChatService;
import com.telrilor.library.commons.service.ShareSdkService;
import com.telrilor.library.commons.service.ShareService;
import com.telrilor.library.event.JsEventMessage;
import com.telrilor.library.utils.ColorUtils;
import com.telrilor.library.utils.DensityUtils;
import com.telrilor.library.utils.GlideUtil;
import com.telrilor.library.utils.GsonUtils;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.utils.StringUtils;
import com.telrilor.library.utils.ToastLibUtils;
import com.telrilor.library.view.webview.X5WebView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.HashMap;

import org.json.JSONObject;

@Route(path = "/library/WebViewActivity")
public class WebViewActivity extends CommonActivity implements WebViewFragment.LoadListener, X5WebView.OnScrollChangeListenerWebView {

    private ImageView iv_back_alpha;
    private ImageView iv_more_alpha;
    private TextView tv_title_alpha;
    private RelativeLayout rl_title_alpha;

    /**
     * Link opened when the alpha bar's right icon is tapped. setNavigationInfo sets it, and it is
     * an empty string when the JSON has no such key.
     */
    private String righticon_link;
    /**
     * title显示 和隐藏的标识  visible gone
     */
    private String titledisplay;

    /**
     * 当前页面的链接
     */
    private String webViewUrl;

    private View rl_title;
    private TextView tv_title;
    public ImageView iv_webview_back;
    private ImageView iv_webview_cancel;
    private ImageView iv_webbview_more;
    /**
     * Replaced on every setFragment call. Most methods use it without a null check, so they need
     * initData to have run first.
     */
    private WebViewFragment webViewFragment;
    /**
     * Share data keyed by the fragment's current URL. Either setShareContent overload creates it
     * on first use.
     */
    private HashMap<String, ShareBean> shareBeanMap;

    private PopupWindow mPopWindow;
    private LinearLayout ll_message;
    private LinearLayout ll_home;
    private LinearLayout ll_search;
    private LinearLayout ll_share;
    private LinearLayout ll_shopcart;
    private View view_divider_share;
    /**
     * Status bar height in pixels. It is used as the top padding of both title bars and as part of
     * the fade distance in onScrollChanged.
     */
    private int statusbarHeight;

    public void setUrl(String url) {
        webViewFragment.setUrl(url);
    }

    @Override
    public int bindLayout() {
        return R.layout.lib_activity_webview;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent starts back on the plain title bar, and setFragment replaces the fragment
        // with a fresh one that webViewFragment then points to.
        showAlphaTitle = false;
        setFragment(intent);
    }

    @Override
    protected boolean setStatusBar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        return true;
    }

    /**
     * Name of a page callback. onRestart runs it with "1" each time the activity comes back from
     * the stopped state.
     */
    private String regislistener;

    public void registerBackListener(String regislistener) {
        this.regislistener = regislistener;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any exception here is only printed, so a missing web view or fragment leaves the restart
        // unaffected.
        try {
            if (!TextUtils.isEmpty(regislistener) && webViewFragment.getWebView() != null) {
                if (!TextUtils.isEmpty(regislistener)) {
                    webViewFragment.getWebView().execJs(regislistener, "1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView(Activity activity) {
        // The status bar is made translucent in setStatusBar, so both bars get top padding equal
        // to its height to keep their content below it.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        rl_title = findViewById(R.id.rl_title);
        iv_webview_back = (ImageView) findViewById(R.id.iv_webview_back);
        iv_webview_cancel = (ImageView) findViewById(R.id.iv_webview_cancel);
        iv_webbview_more = (ImageView) findViewById(R.id.iv_webbview_more);
        tv_title = (TextView) findViewById(R.id.tv_title);

        rl_title_alpha = (RelativeLayout) findViewById(R.id.rl_title_alpha);
        iv_back_alpha = (ImageView) findViewById(R.id.iv_back_alpha);
        iv_more_alpha = (ImageView) findViewById(R.id.iv_more_alpha);
        tv_title_alpha = (TextView) findViewById(R.id.tv_title_alpha);

        // Each of these views goes to onClick, which tells them apart by object reference.
        iv_webview_back.setOnClickListener(this);
        iv_webview_cancel.setOnClickListener(this);
        iv_webbview_more.setOnClickListener(this);
        iv_back_alpha.setOnClickListener(this);
        iv_more_alpha.setOnClickListener(this);
        tv_title_alpha.setOnClickListener(this);

        statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        rl_title.setPadding(0, statusbarHeight, 0, 0);
        rl_title_alpha.setPadding(0, statusbarHeight, 0, 0);

        // A long press on the plain title turns on the fragment's refresh. Returning false reports
        // the long click as not consumed.
        tv_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (webViewFragment != null) {
                    //刷新
                    webViewFragment.refreshEnable(true);
                }
                return false;
            }
        });
    }

    public void hideShare(boolean isHide) {
        if (iv_webbview_more != null) {
            iv_webbview_more.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Holds 40dp converted to pixels. Together with the status bar height, it sets the scroll
     * distance over which the alpha bar becomes fully opaque.
     */
    int dip45 = DensityUtils.dp2px(40);

    /**
     * Returns the alpha bar's measured height, or 0 while the plain bar is in use. This is the
     * value sent to the page's callback in setNavigationInfo.
     */
    public int getTitleBarHeight() {
        if (showAlphaTitle) {
            return rl_title_alpha.getHeight();
        }
        return 0;
    }

    /**
     * Reads the keys righticon_url, righticon_link, titlebarbgcolor and titledisplay, and
     * optString turns missing keys into empty strings. Malformed msg throws in the JSONObject
     * constructor, which is caught and printed, so nothing changes.
     */
    public void setNavigationInfo(String msg, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String rightIconUrl = jsonObject.optString("righticon_url");
            righticon_link = jsonObject.optString("righticon_link");
            String titleBgColor = jsonObject.optString("titlebarbgcolor");
            titledisplay = jsonObject.optString("titledisplay");
            // Any titledisplay other than gone or visible (case-insensitive) leaves the alpha
            // title's visibility as it was.
            if (!TextUtils.isEmpty(titledisplay)) {
                if ("gone".equalsIgnoreCase(titledisplay)) {
                    tv_title_alpha.setVisibility(View.GONE);
                } else if ("visible".equalsIgnoreCase(titledisplay)) {
                    tv_title_alpha.setVisibility(View.VISIBLE);
                }
            }

            // Converts the color string with white as the fallback. A result of -1 skips both the
            // background change and the switch to QMUI's dark status bar mode.
            int titleBgColorResult = ColorUtils.getColorByStr(titleBgColor, R.color.white);
            if (titleBgColorResult != -1) {
                rl_title_alpha.setBackgroundColor(titleBgColorResult);
                QMUIStatusBarHelper.setStatusBarDarkMode(this);
            }
            // Always switches to the alpha bar, which also resets its background alpha to 0 until
            // the page scrolls.
            setAlphaTitleView(true);
            if (!TextUtils.isEmpty(rightIconUrl)) {
                GlideUtil.load(this, rightIconUrl, iv_more_alpha);
                iv_more_alpha.setVisibility(View.VISIBLE);
            } else {
                iv_more_alpha.setVisibility(View.GONE);
            }
            // Waits 200 ms before sending the bar height, so the alpha bar just made visible can
            // be laid out. An unmeasured view reports height 0.
            if (!TextUtils.isEmpty(callback)) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int barHeight = getTitleBarHeight();
                        if (webViewFragment.getWebView() != null && !TextUtils.isEmpty(callback)) {
                            webViewFragment.getWebView().execJs(callback, String.valueOf(barHeight));
                        }
                    }
                }, 200);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the alpha bar replaces the plain bar. It starts false and onNewIntent resets it
     * to false.
     */
    private boolean showAlphaTitle = false;

    /**
     * Shows one of the two bars and hides the other. When the alpha bar is shown, its back arrow
     * is tinted white and its background is made fully transparent. mutate() keeps this alpha
     * change from reaching other users of the same drawable state.
     */
    public void setAlphaTitleView(boolean showAlpha) {
        try {
            showAlphaTitle = showAlpha;
            rl_title.setVisibility(showAlpha ? View.GONE : View.VISIBLE);
            rl_title_alpha.setVisibility(showAlphaTitle ? View.VISIBLE : View.GONE);
            if (showAlphaTitle) {
                iv_back_alpha.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                rl_title_alpha.getBackground().mutate().setAlpha(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first fragment comes from the launching intent. onNewIntent reuses the same path for
     * later intents.
     */
    @Override
    public void initData(Context context) {
        setFragment(getIntent());
    }

    /**
     * Tracking data carries the URL taken from the intent, not the URL the web view has since
     * navigated to.
     */
    @Override
    public UbtPageData getUbtPageData(String pageType) {
        UbtPageData ubtPageData = new UbtPageData();
        ubtPageData.cpu = webViewUrl;
        return ubtPageData;
    }

    /**
     * Reads IsShowTitle (default true) and title from the intent, and reads the URL from "URL" or
     * else from "loadUrl". For example, an intent with only loadUrl set and IsShowTitle false
     * hides both bars and loads that URL.
     */
    public void setFragment(Intent intent) {
        boolean isShowTitle = intent.getBooleanExtra("IsShowTitle", true);
        String titleName = intent.getStringExtra("title");
        webViewUrl = intent.getStringExtra("URL");
        if (TextUtils.isEmpty(webViewUrl)) {
            webViewUrl = intent.getStringExtra("loadUrl");
        }
        // A missing or empty title leaves both title views as they were, until loadFinish supplies
        // the page title.
        if (!StringUtils.isEmpty(titleName)) {
            tv_title.setText(titleName);
            tv_title_alpha.setText(titleName);
        }
        // With the title shown, the bar chosen follows the current showAlphaTitle, so a first load
        // or a new intent shows the plain bar.
        if (isShowTitle) {
            setAlphaTitleView(showAlphaTitle);
        } else {
            rl_title.setVisibility(View.GONE);
            rl_title_alpha.setVisibility(View.GONE);
        }
        // The fragment is built through its ARouter route, with the URL passed as the "URL"
        // argument.
        webViewFragment = (WebViewFragment) ARouter.getInstance()
                .build("/library/WebViewFragment")
                .withString("URL", webViewUrl)
                .navigation();
        // commitAllowingStateLoss does not throw if state was already saved, and
        // executePendingTransactions runs the replace before this method returns; the replaced
        // fragment's onDestroyView destroys its web view.
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.f_content, webViewFragment).commitAllowingStateLoss();
        manager.executePendingTransactions();
        // The listener is set after the transaction, so page titles from this fragment reach both
        // bars through loadFinish.
        webViewFragment.setLoadListener(this);
    }

    @Override
    public void netWorkChange(boolean availBle) {
        super.netWorkChange(availBle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request code 19 is passed to the fragment itself, and every other code goes to its
            // web view. A null web view throws, and the exception is only printed.
            if (19==requestCode){
                webViewFragment.onActivityResult(requestCode, resultCode, data);
            }else{
                webViewFragment.getWebView().onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 隐藏title
     */
    public void hideTitle(boolean isHide) {
        // Changes only the plain bar. The alpha bar's visibility is left as it is.
        rl_title.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    /**
     * Share data most recently stored for any URL. getShareBean falls back to it when the current
     * URL has no entry.
     */
    private ShareBean lastShareBean;

    /**
     * Keys the entry by the fragment's current URL, so share data is tied to the page being shown.
     * A null cmd removes that URL's entry and leaves lastShareBean unchanged. Otherwise cmd.params
     * is parsed into a ShareBean, and the page's result and channel callback names are attached to
     * it before storing.
     */
    public void setShareContent(JsEventMessage cmd) {
        String url = webViewFragment.getUrl();
        if (TextUtils.isEmpty(url))
            return;

        if (shareBeanMap == null)
            shareBeanMap = new HashMap<>();
        if (cmd == null) {
            if (shareBeanMap.containsKey(url))
                shareBeanMap.remove(url);
        } else {
            ShareBean shareBean = GsonUtils.fromJson(cmd.params, ShareBean.class);
            shareBean.shareInfoCallback = cmd.callback;
            shareBean.shareSelectItem = cmd.shareSelectItem;
            if (shareBeanMap.containsKey(url))
                shareBeanMap.remove(url);
            shareBeanMap.put(url, shareBean);
            lastShareBean = shareBean;
        }
    }

    /**
     * 设置分享
     *
     * @param url
     * @param shareBean
     */
    public void setShareContent(String url, ShareBean shareBean) {
        if (TextUtils.isEmpty(url))
            return;
        if (shareBean == null)
            return;

        if (shareBeanMap == null)
            shareBeanMap = new HashMap<>();
        if (shareBeanMap.containsKey(url))
            shareBeanMap.remove(url);
        shareBeanMap.put(url, shareBean);
        lastShareBean = shareBean;
    }

    /**
     * Looks first for the current URL's entry and then falls back to lastShareBean. The fragment's
     * own share info is used only when no map exists yet or the URL is empty. For example, with an
     * entry for page A only and the web view on page B, the result is lastShareBean. Returns null
     * if anything throws.
     */
    private ShareBean getShareBean() {
        try {
            if (shareBeanMap != null) {
                String url = webViewFragment.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    ShareBean newShareBean = shareBeanMap.get(url);
                    if (newShareBean != null)
                        return newShareBean;
                    else
                        return lastShareBean;
                }
            }
            return webViewFragment.getShareInfoBean();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // Both back buttons, like the system back key in onBackPressed, leave the decision to
            // the fragment's canBack.
            if (v == iv_webview_back || v == iv_back_alpha) {
                webViewFragment.canBack();
            } else if (v == iv_webview_cancel) {
                finish();
            } else if (v == iv_webbview_more) {
                // Without share data, the title-bar share button does nothing.
                final ShareBean shareBean = getShareBean();
                if (shareBean == null)
                    return;
                // A default picture is set only when neither picture field is set, and the
                // fragment's loadUrl becomes the link only when neither url nor linkUrl is set.
                // These writes change the stored ShareBean itself, so later lookups see the
                // defaults.
                if (TextUtils.isEmpty(shareBean.sharePicUrl) && TextUtils.isEmpty(shareBean.url160x160)) {
                    shareBean.sharePicUrl = "https://static.example/webapp-static/images/touch-icon-iphone.png";//设置默认图片
                }
                if (TextUtils.isEmpty(shareBean.url) && TextUtils.isEmpty(shareBean.linkUrl)) {
                    shareBean.linkUrl = webViewFragment.loadUrl;
                }
                ShareService shareService = (ShareService) ARouter.getInstance()
                        .build("/share/ShareServiceImpl")
                        .navigation();
                // The result callback runs the page's shareInfoCallback with "1" on success or "0"
                // on failure. Without that callback, the share service's message is shown as a
                // toast. selectItem passes the chosen channel to shareSelectItem when the page set
                // one.
                shareService.showShare(this, shareBean, new ShareSdkService.ShareCallBack() {
                    @Override
                    public void shareResult(String platform, boolean isSuccess, String msg) {
                        if (webViewFragment.getWebView() != null && !TextUtils.isEmpty(shareBean.shareInfoCallback)) {
                            webViewFragment.getWebView().execJs(shareBean.shareInfoCallback, isSuccess ? "1" : "0");//执行回调方法
                        } else {
                            ToastLibUtils.show(msg);//web页没有設置回调
                        }


                    }

                    @Override
                    public void selectItem(String shareChannel) {
                        if (webViewFragment.getWebView() != null && !TextUtils.isEmpty(shareBean.shareSelectItem)) {
                            webViewFragment.getWebView().execJs(shareBean.shareSelectItem, shareChannel);//执行回调方法
                        }
                    }
                });
            } else if (v == ll_message) { //消息
                // Each popup entry dismisses the menu first, which also restores the window alpha
                // and re-enables the more button.
                mPopWindow.dismiss();
                ((IMChatService) ARouter.getInstance()
                        .build("/app/IMChatServiceImpl")
                        .navigation())
                        .startSystemMsg(this);
            } else if (v == ll_home) {//首页
                mPopWindow.dismiss();
                // The home jump also records a tracking event carrying the fragment's current URL,
                // but only when the tracking service resolves.
                Bundle bundle = new Bundle();
                bundle.putString(CommonActivity.Index_Tag, "lyf://mainPage");
                JumpUtils.toActivity("tinsecretapp://mainpage", bundle);
                DotService dotService = (DotService) ARouter.getInstance()
                        .build("/library/DotServiceImpl")
                        .navigation();
                if (dotService != null) {
                    UbtPageData ubtPageData = new UbtPageData();
                    ubtPageData.cpu = webViewFragment.getUrl();
                    dotService.addEvent(dotschema, "1", ubtPageData);
                }

            } else if (v == ll_share) {//分享
                mPopWindow.dismiss();
                // Fills the same picture and link defaults as the title-bar button. Here, though,
                // showShare is called whether or not share data was found.
                final ShareBean shareBean = getShareBean();
                if (shareBean != null) {
                    if (TextUtils.isEmpty(shareBean.sharePicUrl) && TextUtils.isEmpty(shareBean.url160x160)) {
                        shareBean.sharePicUrl = "https://static.example/webapp-static/images/touch-icon-iphone.png";//设置默认图片
                    }
                }
                if (shareBean != null) {
                    if (TextUtils.isEmpty(shareBean.url) && TextUtils.isEmpty(shareBean.linkUrl)) {
                        shareBean.linkUrl = webViewFragment.loadUrl;//设置默认链接
                    }
                }

                ShareService shareService = (ShareService) ARouter.getInstance()
                        .build("/share/ShareServiceImpl")
                        .navigation();
                shareService.showShare(this, shareBean, new ShareSdkService.ShareCallBack() {
                    @Override
                    public void shareResult(String platform, boolean isSuccess, String msg) {
                        if (webViewFragment.getWebView() != null && !TextUtils.isEmpty(shareBean.shareInfoCallback)) {
                            webViewFragment.getWebView().execJs(shareBean.shareInfoCallback, isSuccess ? "1" : "0");//执行回调方法
                        } else {
                            ToastLibUtils.show(msg);//web页没有設置回调
                        }
                    }

                    @Override
                    public void selectItem(String shareChannel) {
                        if (webViewFragment.getWebView() != null && !TextUtils.isEmpty(shareBean.shareSelectItem)) {
                            webViewFragment.getWebView().execJs(shareBean.shareSelectItem, shareChannel);//执行回调方法
                        }
                    }
                });
            } else if (v == ll_search) {//搜索
                mPopWindow.dismiss();
                JumpUtils.toActivity("tinsecretapp://search");
            } else if (v == ll_shopcart) {//购物車
                mPopWindow.dismiss();
                JumpUtils.toActivity("tinsecretapp://shoppingcar");
            } else if (v == iv_more_alpha) {
                // The alpha bar's right icon opens the link from setNavigationInfo, and does
                // nothing when no link was given.
                if (!TextUtils.isEmpty(righticon_link)) {
                    JumpUtils.toActivity(righticon_link);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadFinish(String title) {
        // Each finished load writes the page title to both bars, replacing any title that came
        // from the intent.
        tv_title.setText(title);
        tv_title_alpha.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Back never reaches super, so the fragment alone decides what back does.
        webViewFragment.canBack();
    }


    public void showPop() {
        // Builds a new menu on every call and rebinds the entry fields that onClick compares
        // against.
        View contentView = LayoutInflater.from(this).inflate(R.layout.lib_webview_menu, null);
        ll_message = contentView.findViewById(R.id.ll_message);
        ll_home = contentView.findViewById(R.id.ll_home);
        ll_share = contentView.findViewById(R.id.ll_share);
        ll_search = contentView.findViewById(R.id.ll_search);
        ll_shopcart = contentView.findViewById(R.id.ll_shopcart);
        view_divider_share = contentView.findViewById(R.id.view_divider_share);

        ll_message.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_shopcart.setOnClickListener(this);

        // The share entry and its divider appear only when getShareBean finds data at the moment
        // the menu opens.
        ShareBean shareBean = getShareBean();

        if (shareBean == null) {
            ll_share.setVisibility(View.GONE);
            view_divider_share.setVisibility(View.GONE);
        } else {
            ll_share.setVisibility(View.VISIBLE);
            view_divider_share.setVisibility(View.VISIBLE);
        }
        mPopWindow = new PopupWindow(contentView);

        mPopWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        //设置PopupWindow 的背景透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed to alpha 0.9 while the menu is open, and the dismiss listener sets
        // it back to 1.
        lp.alpha = 0.9f;//设置透明度为0.9
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        mPopWindow.setFocusable(true);
        //这里要注意，必须给PopupWindow设置一个背景，否则没办法响应返回键，外部点击也不会消失
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.update();
        //设置按铆的回调
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //还原透明度
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                iv_webbview_more.setEnabled(true);
            }
        });
        mPopWindow.setOutsideTouchable(true);
        // The menu appears below the more button, raised by 10dp.
        mPopWindow.showAsDropDown(iv_webbview_more, 0, -DensityUtils.dip2px(10));
        // The more button stays disabled until dismissal, so a second tap cannot open another menu
        // on top.
        iv_webbview_more.setEnabled(false);
    }

    /**
     * Set only between onPause and the next onResume or onDestroy, which give up the focus and
     * clear the field.
     */
    AudioManager audioManager;
    AudioManager.OnAudioFocusChangeListener listener;

    @Override
    protected void onResume() {
        // Gives back the transient focus taken in onPause before the web view resumes.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
        super.onResume();
        try {
            if (webViewFragment.getWebView() != null) {
                webViewFragment.getWebView().onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Takes transient STREAM_MUSIC focus on every pause, with a listener that ignores
            // changes. Other players see a transient loss until onResume or onDestroy abandons the
            // focus.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            listener = new MyOnAudioFocusChangeListener();
            audioManager.requestAudioFocus(
                    listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (webViewFragment.getWebView() != null) {
                webViewFragment.getWebView().onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases audio focus still held from onPause, then stops loading, removes children
            // and the client, resumes timers and destroys the web view.
            if (audioManager != null && listener != null) {
                audioManager.abandonAudioFocus(listener);
                audioManager = null;
            }
            if (webViewFragment.getWebView() != null) {
                webViewFragment.getWebView().stopLoading();
                webViewFragment.getWebView().removeAllViewsInLayout();
                webViewFragment.getWebView().removeAllViews();
                webViewFragment.getWebView().setWebViewClient(null);
                webViewFragment.getWebView().resumeTimers();
                webViewFragment.getWebView().destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            LogUtilsLib.d("App___", "onScrollChanged l:" + l + " t:" + t + " oldl:" + oldl + " oldt:" + oldt);
            // Maps the vertical scroll t onto the alpha bar's background alpha over 40dp plus the
            // status bar height. For example, with dip45 = 120 px and a 72 px status bar, t = 96
            // gives 96 / 192 × 255 = 127. Any t of 192 or more clamps to 255, and a negative t
            // becomes 1.
            int percent = (int) ((t / ((float) (dip45 + statusbarHeight))) * 255);
            if (percent > 255) {
                percent = 255;
            }
            if (percent < 0) {
                percent = 1;
            }
            rl_title_alpha.getBackground().mutate().setAlpha(percent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page end and page top events are ignored, so only onScrollChanged affects the title bar.
     */
    @Override
    public void onPageEnd(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onPageTop(int l, int t, int oldl, int oldt) {

    }

    /**
     * Returns 0 for the parent class's loading-delay hook.
     */
    @Override
    public int getDelayTimeLoading() {
        return 0;
    }

    /**
     * Ignores every focus change. It exists only to hold the focus requested in onPause.
     */
    public static class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }
}
