/*
 * Builds a profile screen: it inflates a layout, routes many rows to one click handler, and fills
 * the header and counters from three GET requests whose JSON replies are parsed with Gson.
 * onCreateView wires the views, subscribes to EventBus and sends the first user-info and banner
 * requests. onResume re-sends the collection-count request every time, but repeats user info and
 * banner only when MainApplication.freshMy is set, clearing it so one flag set causes one reload.
 * Which rows show depends on the "isVip" and "isO2o" strings in storeHelper, re-read on resume, on
 * pull-to-refresh and on each LoginEvent. Most clicks open PubWebViewActivity with a key string,
 * while logout clears local data, raises refresh flags for other screens and opens the login
 * screen.
 */
package com.jalronex.tinsecret.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.UdeskHelp;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.telrilor.library.event.LoginEvent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalronex.tinsecret.LiveHelp;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.LoginActivity;
import com.jalronex.tinsecret.activity.MyAccountActivity;
import com.jalronex.tinsecret.activity.MyCoinActivity;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.activity.SettingActivity;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseFragment;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.base.bean.CallH5;
import com.jalronex.tinsecret.chat.sdk.eventHandler.EventProcessor;
import com.jalronex.tinsecret.customView.GlideCircleTransform;
import com.jalronex.tinsecret.customView.StoreHouseHeader;
import com.jalronex.tinsecret.gsonResponse.CollectCountResponse;
import com.jalronex.tinsecret.gsonResponse.MainVenueResponse;
import com.jalronex.tinsecret.gsonResponse.MyAccountResponse;
import com.jalronex.tinsecret.gsonResponse.UserInfoResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Serves as its own click listener, so every row registered in initView reaches the single onClick
 * switch, which dispatches on the view id.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    private static int regionCode = 1;
    private static final String TAG = "MyFragment";
    /**
     * Root view inflated in onCreateView; every findViewById in initView and initMyLiveView reads
     * from it, so those lookups only work after inflation has assigned it.
     */
    private View view;

    private ImageView head_img, setting_img, ivTbt, ivDouble11;
    private TextView nickname_text, id_text, logout_text, coin_text, ticket_text, coupon_text,
            gift_text, collect_text;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout order_all_layout, order_dfk_layout, order_dfh_layout, order_dsh_layout,
            order_dpj_layout, order_cancel_layout, coin_layout, favourable_layout,
            photoQrCode_layout, myDistriubtion_layout, o2oDistribution_layout, eleProtocal_layout,
            llGreenCardRecommend, llTemporaryZoneDelvery, myaccount_layout, collect_layout,
            address_layout, mykf_layout, my_qrcode_layout, lx_kf_layout, lb_layout, llMySaleAfter,
            llMyServiceFee, allActiveTicket_layout, llMyTingGolden, llTstLesson, llGreenCardLine,
            llDouble11, llTbt, llzhaoshang, llEntrance, llAchievement;
    private View vTop;

    private static boolean freshMy = true;

    private LinearLayout llMyLiveList;
    private ImageView top_img, order_live;
    private TextView top_title_tv, top_desc_tv, tv_startlive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_me, container, false);
        // EventBus throws if an already registered subscriber registers again, so the check keeps
        // a second onCreateView on the same instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: initView must assign id_text, head_img and the other views before
        // getUserInfo and setDouble11Img write to them.
        initView();
        initMyLiveView();
        getUserInfo();
        setDouble11Img();
        return view;
    }

    @Override
    public void onResume() {
        // Read-and-clear of a flag shared through MainApplication: clearing it before the reload
        // means one raised flag triggers exactly one user-info and banner refresh.
        if (MainApplication.freshMy) {
            MainApplication.freshMy = false;
            getUserInfo();
            setDouble11Img();
        }
        // Runs on every resume, unlike the block above, so the four counters and the vip/o2o rows
        // are current whenever the screen comes back into view.
        getCollectionCount();
        initVisible();
        super.onResume();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new StoreHouseHeader(getActivity(), 10));
        // Only pull-down refresh is used; pull-up loading is turned off because the screen has no
        // paged list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefresh());

        order_all_layout = view.findViewById(R.id.order_all_layout);
        order_dfk_layout = view.findViewById(R.id.order_dfk_layout);
        order_dfh_layout = view.findViewById(R.id.order_dfh_layout);
        order_dsh_layout = view.findViewById(R.id.order_dsh_layout);
        order_dpj_layout = view.findViewById(R.id.order_dpj_layout);
        order_cancel_layout = view.findViewById(R.id.order_cancel_layout);

        coin_layout = view.findViewById(R.id.coin_layout);
        favourable_layout = view.findViewById(R.id.favourable_layout);
        photoQrCode_layout = view.findViewById(R.id.photoQrCode_layout);
        myDistriubtion_layout = view.findViewById(R.id.myDistriubtion_layout);
        o2oDistribution_layout = view.findViewById(R.id.o2oDistribution_layout);
        eleProtocal_layout = view.findViewById(R.id.eleProtocal_layout);
        llGreenCardRecommend = view.findViewById(R.id.llGreenCardRecommend);
        llGreenCardLine = view.findViewById(R.id.llGreenCardLine);
        llTemporaryZoneDelvery = view.findViewById(R.id.llTemporaryZoneDelvery);
        address_layout = view.findViewById(R.id.address_layout);

        myaccount_layout = view.findViewById(R.id.myaccount_layout);
        mykf_layout = view.findViewById(R.id.mykf_layout);
        my_qrcode_layout = view.findViewById(R.id.my_qrcode_layout);
        lx_kf_layout = view.findViewById(R.id.lx_kf_layout);
        lb_layout = view.findViewById(R.id.lb_layout);
        collect_layout = view.findViewById(R.id.collect_layout);
        llMySaleAfter = view.findViewById(R.id.llMySaleAfter);
        llMyServiceFee = view.findViewById(R.id.llMyServiceFee);
        llTstLesson = view.findViewById(R.id.llTstLesson);
        allActiveTicket_layout = view.findViewById(R.id.allActiveTicket_layout);
        llMyTingGolden = view.findViewById(R.id.llMyTingGolden);
        llDouble11 = view.findViewById(R.id.llDouble11);
        llTbt = view.findViewById(R.id.llTbt);
        llzhaoshang = view.findViewById(R.id.llzhaoshang);
        llEntrance = view.findViewById(R.id.llEntrance);
        vTop = view.findViewById(R.id.vTop);

        coin_text = view.findViewById(R.id.coin_text);
        logout_text = view.findViewById(R.id.logout_text);
        ticket_text = view.findViewById(R.id.ticket_text);
        coupon_text = view.findViewById(R.id.coupon_text);
        gift_text = view.findViewById(R.id.gift_text);
        collect_text = view.findViewById(R.id.collect_text);

        // A view only reaches onClick if it is registered here or in initMyLiveView; adding a case
        // in onClick without a matching setOnClickListener has no effect.
        order_all_layout.setOnClickListener(this);
        order_dfk_layout.setOnClickListener(this);
        order_dfh_layout.setOnClickListener(this);
        order_dsh_layout.setOnClickListener(this);
        order_dpj_layout.setOnClickListener(this);
        order_cancel_layout.setOnClickListener(this);
        myaccount_layout.setOnClickListener(this);
        mykf_layout.setOnClickListener(this);
        lx_kf_layout.setOnClickListener(this);
        coin_layout.setOnClickListener(this);
        favourable_layout.setOnClickListener(this);
        photoQrCode_layout.setOnClickListener(this);
        myDistriubtion_layout.setOnClickListener(this);
        o2oDistribution_layout.setOnClickListener(this);
        eleProtocal_layout.setOnClickListener(this);
        llGreenCardRecommend.setOnClickListener(this);
        llTemporaryZoneDelvery.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        logout_text.setOnClickListener(this);
        my_qrcode_layout.setOnClickListener(this);
        lb_layout.setOnClickListener(this);
        collect_layout.setOnClickListener(this);
        llMySaleAfter.setOnClickListener(this);
        llMyServiceFee.setOnClickListener(this);
        llTstLesson.setOnClickListener(this);
        llDouble11.setOnClickListener(this);
        llTbt.setOnClickListener(this);
        llzhaoshang.setOnClickListener(this);
        llEntrance.setOnClickListener(this);
        allActiveTicket_layout.setOnClickListener(this);

        head_img = view.findViewById(R.id.head_img);
        head_img.setOnClickListener(this);
        setting_img = view.findViewById(R.id.setting_img);
        setting_img.setOnClickListener(this);

        nickname_text = view.findViewById(R.id.nickname_text);
        id_text = view.findViewById(R.id.id_text);
        ivDouble11 = view.findViewById(R.id.ivDouble11);
        ivTbt = view.findViewById(R.id.ivTbt);
        order_live = view.findViewById(R.id.order_live);
        // Starts hidden, and nothing in this class makes it visible again.
        order_live.setVisibility(View.GONE);
        order_live.setOnClickListener(this);
        llMyTingGolden.setOnClickListener(this);

        llAchievement = view.findViewById(R.id.llAchievement);
        llAchievement.setOnClickListener(this);

        // Must come after the lookups above, since initVisible sets visibility on llAchievement,
        // myDistriubtion_layout and the other rows assigned here.
        initVisible();
    }

    /**
     * Visibility rule: isVip "1" shows achievement, distribution and service-fee rows; isO2o "1"
     * shows the o2o row; either one shows QR code, lesson and protocol rows. Example: isVip "1",
     * isO2o "0" shows six of the seven rows, with the o2o row hidden. Any other value, null
     * included, counts as off because "1".equals(null) is false.
     */
    private void initVisible() {
        String vipFlag = storeHelper.getString("isVip");
        String o2oFlag = storeHelper.getString("isO2o");
        if ("1".equals(vipFlag)) {
            llAchievement.setVisibility(View.VISIBLE);
            myDistriubtion_layout.setVisibility(View.VISIBLE);
            llMyServiceFee.setVisibility(View.VISIBLE);
        } else {
            llAchievement.setVisibility(View.GONE);
            myDistriubtion_layout.setVisibility(View.GONE);
            llMyServiceFee.setVisibility(View.GONE);
        }
        if ("1".equals(o2oFlag)) {
            o2oDistribution_layout.setVisibility(View.VISIBLE);
        } else {
            o2oDistribution_layout.setVisibility(View.GONE);
        }
        if ("1".equals(vipFlag) || "1".equals(o2oFlag)) {
            my_qrcode_layout.setVisibility(View.VISIBLE);
            llTstLesson.setVisibility(View.VISIBLE);
            eleProtocal_layout.setVisibility(View.VISIBLE);
        } else {
            my_qrcode_layout.setVisibility(View.GONE);
            llTstLesson.setVisibility(View.GONE);
            eleProtocal_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The live-list row is looked up and given a click listener but starts hidden; the other views
     * found here are only stored in fields.
     */
    private void initMyLiveView() {
        llMyLiveList = view.findViewById(R.id.llMyLiveList);
        llMyLiveList.setOnClickListener(this);
        llMyLiveList.setVisibility(View.GONE);
        top_img = view.findViewById(R.id.top_img);
        top_title_tv = view.findViewById(R.id.top_title_tv);
        top_desc_tv = view.findViewById(R.id.top_desc_tv);
        tv_startlive = view.findViewById(R.id.tv_startlive);
    }


    /**
     * 显示个人信息
     */
    public void getUserInfo() {
        // The id comes from the locally held uid and is shown at once, before the network reply
        // arrives.
        id_text.setText(getUid());


        RequestParams parms = new RequestParams();
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.Info_My, parms, getActivity()), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // A reply that arrives after the user left finds no activity to show it in.
                        if (!isAdded()) {
                            return;
                        }
                        LogUtils.d("userInfo=", "success------>" + responseObj.toString());
                        // Gson maps the reply's string form onto UserInfoResponse; avatar,
                        // nickname and coin count all come from its data object.
                        UserInfoResponse response = new Gson().fromJson(responseObj.toString(), UserInfoResponse.class);
                        String avatar = response.getData().getAvatar();
                        String nickName = response.getData().getNickName();
                        // An empty or null avatar leaves the current picture in place. Otherwise
                        // the full URL, built by prefixing getImgHead() to the returned path, is
                        // saved to storeHelper and loaded as a center-cropped circle, with
                        // user_icon shown while it loads.
                        if (!TextUtils.isEmpty(avatar)) {
                            storeHelper.setAvatar(getImgHead() + avatar);
                            GlideUtils.loadImageView(getActivity(), getImgHead() + avatar, GlideUtils.requestOptions().centerCrop().placeholder(R.drawable.user_icon).
                                    transform(new GlideCircleTransform(getActivity())), head_img);

                        }
                        // A count of zero or more is shown as the number, e.g. 12 becomes "12"; a
                        // negative value such as -1 shows the R.string.unknow text instead.
                        if (response.getData().getCoinCount().getAvailQty() >= 0) {
                            coin_text.setText(response.getData().getCoinCount().getAvailQty() + "");
                        } else {
                            coin_text.setText(getString(R.string.unknow));
                        }
                        // The nickname is set unconditionally, so a missing nickname leaves the
                        // field empty rather than keeping an older value.
                        nickname_text.setText(nickName);
                    }


                    @Override
                    public void onFailure(Object responseObj) {
                        // A failed request is only logged; the header and coin count keep whatever
                        // they last showed.
                        LogUtils.i("userInfo=", "fail-------->" + responseObj.toString());
                    }

                })));

    }

    public void getCollectionCount() {
        // The try block only covers building and sending the request; the callbacks below run when
        // the reply arrives, outside this block.
        try {
            RequestParams params = new RequestParams();
            CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.CollectionCount, params, getActivity()), new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            // Same guard as in getUserInfo: without an attached activity,
                            // getString would fail and there are no views to fill.
                            if (!isAdded()) {
                                return;
                            }
                            LogUtils.d("collect=", "success------>" + responseObj.toString());
                            CollectCountResponse response = new Gson().fromJson(responseObj.toString(), CollectCountResponse.class);
                            // The four counters are handled independently: each non-empty string
                            // is shown as is, and an empty or null one shows the unknown text. For
                            // example, a historyRecord of "3" with an empty coupon shows "3" in
                            // ticket_text and the unknown text in coupon_text.
                            if (!TextUtils.isEmpty(response.getData().getHistoryRecord())) {
                                ticket_text.setText(response.getData().getHistoryRecord() + "");
                            } else {
                                ticket_text.setText(getString(R.string.unknow));
                            }
                            if (!TextUtils.isEmpty(response.getData().getCoupon())) {
                                coupon_text.setText(response.getData().getCoupon() + "");
                            } else {
                                coupon_text.setText(getString(R.string.unknow));
                            }
                            if (!TextUtils.isEmpty(response.getData().getGift())) {
                                gift_text.setText(response.getData().getGift() + "");
                            } else {
                                gift_text.setText(getString(R.string.unknow));
                            }
                            if (!TextUtils.isEmpty(response.getData().getCollection())) {
                                collect_text.setText(response.getData().getCollection() + "");
                            } else {
                                collect_text.setText(getString(R.string.unknow));
                            }
                        }


                        @Override
                        public void onFailure(Object responseObj) {
                            LogUtils.d("collect=", "fail-------->" + responseObj.toString());
                        }
                    })));

        } catch (Exception e) {

            e.printStackTrace();
            Log.e(TAG, "getCollectionCount: ", e);
        }

    }

    private void initMyLiveData() {
    }

    /**
     * Asks the mainVenueShow endpoint for the "mySetting" entry, which can carry two images:
     * my_img for ivDouble11 and my_img_1 for ivTbt. Only the second one controls the visibility of
     * its row.
     */
    private void setDouble11Img() {
        RequestParams parms = new RequestParams();
        parms.put("key", "mySetting");

        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.mainVenueShow, parms, getActivity()), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.d("initDoubleData=", "success------>" + responseObj.toString());
                        try {
                            MainVenueResponse response = new Gson().fromJson(responseObj.toString(), MainVenueResponse.class);
                            // Each link of the chain is null-checked so that a partial reply skips
                            // this banner instead of throwing. DiskCacheStrategy.NONE makes Glide
                            // fetch the image again each time rather than reuse a disk copy, and
                            // double11 is shown if the load fails.
                            if (response != null && response.getData() != null && response.getData().getMy_img() != null && !TextUtils.isEmpty(response.getData().getMy_img().getUrl())) {
                                String url = response.getData().getMy_img().getUrl();
                                GlideUtils.loadImageView(getActivity(), url, GlideUtils.requestOptions().
                                        error(R.drawable.double11).diskCacheStrategy(DiskCacheStrategy.NONE), ivDouble11);
                            }
                            // llTbt is shown only when url_1 is present; a reply without it hides
                            // the row, so a previously shown banner disappears on the next
                            // refresh.
                            if (response != null && response.getData() != null && response.getData().getMy_img_1() != null && !TextUtils.isEmpty(response.getData().getMy_img_1().getUrl_1())) {
                                String url = response.getData().getMy_img_1().getUrl_1();
                                GlideUtils.loadImageView(getActivity(), url, GlideUtils.requestOptions().
                                        placeholder(R.drawable.tbt_ads).error(R.drawable.tbt_ads).diskCacheStrategy(DiskCacheStrategy.NONE), ivTbt);
                                llTbt.setVisibility(View.VISIBLE);
                            } else {
                                llTbt.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            llTbt.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.d("initDoubleData=", "fail-------->" + responseObj.toString());
                        llTbt.setVisibility(View.GONE);
                    }
                })));
    }


    /**
     * Shows the green-card recommend row and its divider together when bind.isShowAddBank is true,
     * and hides both otherwise. A malformed reply is caught and logged, leaving both rows as they
     * were.
     */
    private void initShowRecommend() {
        RequestParams parms = new RequestParams();
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(UrlUtils.MyAccountBind, parms, getActivity()), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        LogUtils.i("initShowRecommend", "success------>" + responseObj.toString());
                        try {
                            MyAccountResponse response = new Gson().fromJson(responseObj.toString(), MyAccountResponse.class);
                            if (response.getData().getBind().isShowAddBank()) {
                                llGreenCardRecommend.setVisibility(View.VISIBLE);
                                llGreenCardLine.setVisibility(View.VISIBLE);
                            } else {
                                llGreenCardRecommend.setVisibility(View.GONE);
                                llGreenCardLine.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e(TAG, e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("initShowRecommend", "fail----->" + responseObj.toString());
                    }
                })));
    }


    public void gotoMyAccount() {
        startActivity(new Intent(getActivity(), MyAccountActivity.class));
    }

    public void gotoSetting() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }


    public void gotoCoinActivity() {
        startActivity(new Intent(getActivity(), MyCoinActivity.class));
    }

    /**
     * Hands the locally held uid, user key, account token, access JWT and nickname to the chat
     * helper, passing null as the last argument, then records trajectory code 9 for this entry.
     */
    public void gotoMyKF() {
        UdeskHelp.getInstance().entryChat(getActivity(), getUid(), getUserKey(), getAccoutnToken(), getAccessJwt(), getNickName(), null);
        setTrajectory(getActivity(), 9);
    }

    /**
     * The key string travels as the "params" extra. Every web-backed row in onClick goes through
     * here with its own key, some taken from UrlUtils constants.
     */
    public void gotoPubWebView(String type) {
        Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
        intent.putExtra("params", type);
        getActivity().startActivity(intent);
    }

    /**
     * Checks the member flag again at click time, so a non-member who reaches this path gets the
     * only_member toast instead of the page. Any exception is logged rather than thrown out of the
     * click.
     */
    private void gotoMyDistribution() {
        try {
            if ("1".equals(storeHelper.getString("isVip"))) {
                gotoPubWebView("myDistriubtion");
            } else {
                toastUtil(getContext(), getString(R.string.only_member));
            }
        } catch (Exception e) {

            Log.e(TAG, "gotoMyDistribution: ", e);
        }

    }

    /**
     * Pairs with the registration in onCreateView, so events keep arriving until the fragment
     * itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Re-reads the stored vip/o2o flags and re-applies row visibility each time a LoginEvent is
     * posted.
     */
    @Subscribe
    public void onEventMainThread(LoginEvent loginEvent) {
        initVisible();
    }

    /**
     * Keeps the refresh header showing for 2000 ms, reported as a success, and posts the reloads
     * with the same delay, so the four refreshes start when the header closes.
     */
    class OnRefresh implements OnRefreshListener {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // 传入false表示刷新失败
            refreshlayout.finishRefresh(2000, true);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-runs the same steps as creation and resume, regardless of
                    // MainApplication.freshMy: user info, counters, row visibility and banners.
                    getUserInfo();
                    getCollectionCount();
                    initVisible();
                    setDouble11Img();
                }
            }, 2000L);

        }
    }

    /**
     * Steps in order: clear the local database, send a "Logout" event to the chat event processor,
     * store "home" under "checkBtn", raise the home, smart-select and message refresh flags, open
     * LoginActivity, post CallH5, then log out of LiveHelp. The fragment itself is not closed
     * here.
     */
    public void logout() {
        clearDatabase();
        EventProcessor.getInstance().handleEvent("Logout", new JSONObject());
        storeHelper.setString("checkBtn", "home");
        MainApplication.freshHome = true;
        MainApplication.freshSmartSelect = true;
        MainApplication.freshMessage = true;
        startActivity(new Intent(getActivity(), LoginActivity.class));
        EventBus.getDefault().post(new CallH5());

        LiveHelp.logout();
    }

    /**
     * Several ids share a target: head_img and myaccount_layout both open the account screen,
     * mykf_layout and lx_kf_layout both open chat, and coin_layout and llMyTingGolden both open
     * the coin screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_all_layout:
                gotoPubWebView("all-order");
                break;
            case R.id.order_dfk_layout:
                gotoPubWebView("waitPay-order");
                break;
            case R.id.order_dfh_layout:
                gotoPubWebView("waitDelivery-order");
                break;
            case R.id.order_dsh_layout:
                gotoPubWebView("waitGoods-order");
                break;
            case R.id.order_dpj_layout:
                gotoPubWebView("waitEvaluate-order");
                break;
            case R.id.order_cancel_layout:
                gotoPubWebView("cancel-order");
                break;
            case R.id.myaccount_layout:
                gotoMyAccount();
                break;
            case R.id.setting_img:
                gotoSetting();
                break;
            case R.id.mykf_layout:
                gotoMyKF();
                break;
            case R.id.lx_kf_layout:
                gotoMyKF();
                break;

            case R.id.coin_layout:
                gotoCoinActivity();
                break;

            case R.id.favourable_layout:
                gotoPubWebView("favourable");
                break;

            case R.id.photoQrCode_layout:
                gotoPubWebView("historyRecord");
                break;
            case R.id.myDistriubtion_layout:
                gotoMyDistribution();
                break;
            case R.id.o2oDistribution_layout:
                gotoPubWebView("o2oDistribution");
                break;

            case R.id.eleProtocal_layout:
                gotoPubWebView("eleProtocal");
                break;
            case R.id.llGreenCardRecommend:
                gotoPubWebView("greenCardRecommender");
                break;
            case R.id.llTemporaryZoneDelvery:
                gotoPubWebView("virtualOrder");
                break;
            case R.id.address_layout:
                gotoPubWebView("address");
                break;

            case R.id.head_img:
                gotoMyAccount();
                break;

            case R.id.logout_text:
                logout();
                break;

            case R.id.my_qrcode_layout:
                gotoPubWebView("myBarcode");
                break;
            case R.id.lb_layout:
                gotoPubWebView("giftPacks");
                break;

            case R.id.collect_layout:
                gotoPubWebView("collectionList");//去我的收藏
                break;

            case R.id.llMySaleAfter:
                gotoPubWebView("afterSales");
                break;
            case R.id.llMyTingGolden:
                gotoCoinActivity();//去我的听金币
                break;
            case R.id.llMyServiceFee:
                gotoPubWebView("serviceCharge");
                break;

            case R.id.llTstLesson:
                gotoPubWebView("tstClassroom");
                break;
            case R.id.allActiveTicket_layout:
                gotoPubWebView(UrlUtils.eventTickets);
                break;

            case R.id.llDouble11:
                // Opens the page only when storeHelper holds a non-empty "mainVenue" value;
                // otherwise the click does nothing.
                if (!TextUtils.isEmpty(storeHelper.getString("mainVenue"))) {
                    gotoPubWebView("mainVenue");
                }
                break;
            case R.id.llTbt:
                gotoPubWebView(UrlUtils.tbtShare);
                break;

            case R.id.llzhaoshang:
                gotoPubWebView("brandMerchants");
                break;

            case R.id.llAchievement:
                gotoPubWebView(UrlUtils.newPersonAchievement);
                break;

            case R.id.llEntrance:
                gotoPubWebView(UrlUtils.tstEntrance);
                break;


            // Registered views without a case here, such as llMyLiveList and order_live, end up in
            // this branch and do nothing.
            default:
                break;
        }

    }
}
