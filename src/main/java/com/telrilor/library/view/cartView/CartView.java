package com.telrilor.library.view.cartView;

import com.telrilor.library.commons.mvp.BaseView;

/**
 * 购物车视图：由 CartViewPresentImpl 在请求完成后回调
 */
public interface CartView extends BaseView, EditShopCarListener {
    /**
     * 清空购物车成功
     */
    void clearShopCart();

    /**
     * 购物车数据返回
     */
    void initCart(ShopCartInfo shopCartInfo);

    /**
     * 加购成功
     */
    void confirmAddCar();

    /**
     * 减购成功
     */
    void confirmMinusCar();

    /**
     * 去结算
     */
    void comfirmOrder();
}
