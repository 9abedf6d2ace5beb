/*
 * Sends the cart requests and reports success to the view. Each method takes the Observable from
 * the Retrofit service for CartApi and hands it, with a listener bound to the view, to the
 * RxManager singleton. In onNext the listener's default handling runs first, then only code "0"
 * counts as success and triggers the matching CartView callback; a null response or any other code
 * calls nothing here.
 */
package com.telrilor.library.view.cartView;

import com.telrilor.library.commons.bean.base.BaseResponse;
import com.telrilor.library.net.RetrofitManager;
import com.telrilor.library.net.rx.RxManager;
import com.telrilor.library.net.rx.RxObservableListener;

import java.util.Map;

/**
 * 购物车的请求：查询列表、清空、减少商品数量，完成后回调 CartView
 */
public class CartViewPresentImpl {

    /**
     * The view that receives every result; it is also passed to each listener.
     */
    private final CartView cartView;

    public CartViewPresentImpl(CartView view) {
        this.cartView = view;
    }

    /**
     * 参数 merchantId、modeType、v
     */
    public void getCartList(Map<String, String> map) {
        // Success hands response.data to initCart as it arrived.
        RxManager.getInstance().addObserver(RetrofitManager.getApiService(CartApi.class).getCartList(map),
                new RxObservableListener<BaseResponse<ShopCartInfo>>(cartView) {
                    @Override
                    public void onNext(BaseResponse<ShopCartInfo> response) {
                        super.onNext(response);
                        if (response != null && "0".equals(response.code)) {
                            cartView.initCart(response.data);
                        }
                    }
                });
    }

    /**
     * 参数 merchantId、modeType
     */
    public void clearCartList(Map<String, String> map) {
        RxManager.getInstance().addObserver(RetrofitManager.getApiService(CartApi.class).clearCart(map),
                new RxObservableListener<BaseResponse>(cartView) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response != null && "0".equals(response.code)) {
                            cartView.clearShopCart();
                        }
                    }
                });
    }

    /**
     * 参数 mpId、num（减少后的数量）、merchantId、modeType
     */
    public void minusShopCar(Map<String, String> map) {
        // Decreasing uses the editItemNum call, and confirmMinusCar fires only after the server
        // answers with code "0".
        RxManager.getInstance().addObserver(RetrofitManager.getApiService(CartApi.class).editItemNum(map),
                new RxObservableListener<BaseResponse>(cartView) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response != null && "0".equals(response.code)) {
                            cartView.confirmMinusCar();
                        }
                    }
                });
    }
}
