/*
 * Callback through which a cart row asks for one product's quantity to go up or down, passing
 * along that row's count control.
 */
package com.telrilor.library.view.cartView;

import com.telrilor.library.commons.bean.product.ProductList;

/**
 * 购物车列表中商品数量的加减
 */
public interface EditShopCarListener {
    void editShopCarAdd(ProductList bean, ShoppingCountView shoppingCountView);

    void editShopCarMinus(ProductList bean, ShoppingCountView shoppingCountView);
}
