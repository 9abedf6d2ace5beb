/*
 * Implements the shopping cart provider registered at a route path. Adding an item builds a
 * parameter map, sends it through Retrofit via RxManager, shows a toast for the outcome and tells
 * an optional listener. On success it refreshes the cart count. Counting posts a MainPageTipEvent
 * on the default EventBus with the badge count and passes the raw count to an optional listener.
 * Listeners are held only through WeakReference, so a collected or null listener is skipped
 * without error.
 */
package com.telrilor.library.commons.service.impl;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.text.TextUtils;

import com.telrilor.library.commons.api.PublicApi;
import com.telrilor.library.commons.bean.base.BaseResponse;
import com.telrilor.library.commons.event.MainPageTipEvent;
import com.telrilor.library.commons.service.ShopCartService;
import com.telrilor.library.net.RetrofitManager;
import com.telrilor.library.net.rx.NetWorkCodeException;
import com.telrilor.library.net.rx.RxManager;
import com.telrilor.library.net.rx.RxObservableListener;
import com.telrilor.library.utils.ToastLibUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/library/ShopCartServiceImpl")
public class ShopCartServiceImpl implements ShopCartService {
    @Override
    public void addShopCart(String shopId, String featureTag) {
        // Delegates with a null listener, so only the toasts and the count refresh happen.
        addShopCart(shopId, featureTag, null);
    }

    @Override
    public void addShopCart(String shopId, String featureTag, AddShopCartListener addShopCartListener) {
        // A null or empty product id returns before any request, and no listener is called.
        if (TextUtils.isEmpty(shopId)) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("mpId", shopId);
        // A null or empty quantity defaults to "1"; for example, addShopCart("123", "") sends
        // mpId=123 and num=1.
        param.put("num", TextUtils.isEmpty(featureTag) ? "1" : featureTag);
        addShopCart(param, addShopCartListener);
    }

    @Override
    public void addShopCart(Map<String, String> param, AddShopCartListener addShopCartListener) {
        // The weak reference keeps the pending request from holding the caller. Once the caller is
        // collected, or if null was passed, get() returns null and the listener calls below are
        // skipped.
        final WeakReference<AddShopCartListener> weakReference = new WeakReference<>(addShopCartListener);
        RxManager.getInstance().addObserver(RetrofitManager.getApiService(PublicApi.class).addCart(param),
                new RxObservableListener<BaseResponse>(null) {

                    @Override
                    public void onNext(BaseResponse data) {
                        // A null response shows the generic failure toast and returns without
                        // calling the listener.
                        if (data==null){
                            ToastLibUtils.show("添加购物车失败");
                            return;
                        }
                        AddShopCartListener addShopCartListener1 = weakReference.get();

                        // Any code other than "0" counts as failure, and the listener gets false
                        // before the toast is chosen.
                        if (!"0".equals(data.code)) {
                            if (addShopCartListener1 != null)
                                addShopCartListener1.addCallBack(false);
                            // The toast uses the first non-empty of errMsg, message and msg, in
                            // that order, and falls back to the generic failure text.
                            if (!TextUtils.isEmpty(data.errMsg)){

                                ToastLibUtils.show(data.errMsg);
                            }  else if (!TextUtils.isEmpty(data.message)){

                                ToastLibUtils.show(data.message);
                            }
                            else if (!TextUtils.isEmpty(data.msg)) {
                                ToastLibUtils.show(data.msg);
                            } else {
                                ToastLibUtils.show("添加购物车失败");
                            }
                            return;
                        }
                        if (addShopCartListener1 != null)
                            addShopCartListener1.addCallBack(true);
                        ToastLibUtils.show("添加购物车成功");
                        // After success the count is queried again with no listener, so only the
                        // badge event results.
                        queryCartCount(null);
                    }

                    @Override
                    public void onNetError(NetWorkCodeException.ResponseThrowable e) {
                        // Base error handling runs first, then the error message is shown; the add
                        // listener is not told about network errors.
                        super.onNetError(e);
                        ToastLibUtils.show(e.message);
                    }

                });
    }

    @Override
    public void queryCartCount(final QueryCartCountListener queryCartCountListener) {
        // The listener is held weakly, as in addShopCart.
        final WeakReference<QueryCartCountListener> weakCartCountListener = new WeakReference<>(queryCartCountListener);
        RxManager.getInstance().addObserver(RetrofitManager.getApiService(PublicApi.class).getCartCount(), new RxObservableListener<BaseResponse>(null) {
            @Override
            public void onNext(BaseResponse data) {
                super.onNext(data);
                if (data == null)
                    return;
                try {
                    // Only a "0" code with non-null data posts an event or calls the listener; any
                    // other response is silently ignored.
                    if (TextUtils.equals("0", data.code) && data.getData() != null) {
                        // The data is parsed from its string form, so "3.0" gives 3.0; non-numeric
                        // text throws and lands in the catch.
                        double count = Double.valueOf(data.getData().toString());
                        // A positive count posts type 1 with the count cast to int, so 2.7 shows
                        // "2". Zero or a negative count posts type 0 with "0". Both events use the
                        // same link.
                        if (count > 0) {
                            EventBus.getDefault().post(new MainPageTipEvent(1,
                                    String.valueOf((int) count), "lyf://shoppingCar", false));
                        } else {
                            EventBus.getDefault().post(new MainPageTipEvent(
                                    0,"0", "lyf://shoppingCar", false));
                        }
                        QueryCartCountListener queryCartCountListener1 = weakCartCountListener.get();
                        if (queryCartCountListener1 != null) {
                            // The listener receives the unrounded double, not the truncated badge
                            // text.
                            queryCartCountListener1.queryCartCountCallBack(count);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the block, such as a parse failure, reports 0 to a live
                    // listener instead of the count.
                    e.printStackTrace();
                    QueryCartCountListener queryCartCountListener1 = weakCartCountListener.get();
                    if (queryCartCountListener1 != null) {
                        queryCartCountListener1.queryCartCountCallBack(0);
                    }
                }

            }
        });
    }

    /**
     * Empty, because this provider needs nothing from the Context.
     */
    @Override
    public void init(Context context) {

    }
}
