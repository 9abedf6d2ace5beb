package com.telrilor.library.commons.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface ShopCartService extends IProvider {
    /**
     * The count arrives as a double; the implementation passes 0 when the response cannot be
     * parsed.
     */
    public interface QueryCartCountListener {
        void queryCartCountCallBack(double cartCount);
    }

    public interface AddShopCartListener {
        void addCallBack(boolean isSuccess);
    }

    /***
     * @param shopId 商品id
     * @param featureTag 购买数量，为空时为1
    */

    void addShopCart(String shopId, String featureTag);

     /***
     * @param shopId 商品id
     * @param featureTag 购买数量，为空时为1
     * @param addShopCartListener   添加到购物车的结果监听
     */
    void addShopCart(String shopId, String featureTag, AddShopCartListener addShopCartListener);

    /***
     * @param param 商品id等接口需要的参数
     * @param addShopCartListener   添加到购物车的结果监听
     * 使用者有特殊需求可以使用此方法
     */
    void addShopCart(Map<String, String> param, AddShopCartListener addShopCartListener);

    /**
     * The listener may be null; the implementation holds it only weakly.
     */
    void queryCartCount(QueryCartCountListener queryCartCountListener);
}
