/*
 * Three action codes and two callbacks: one takes the action, sku id, count and picture URL, and
 * the other reports dismissal.
 */
package com.telrilor.library.commons.productdetails.spec;

/**
 * desc   : 规格弹窗底下按钮点击回调
 */
public interface ActionCallback {
    int ToBuy = 1;
    int AddShopCart = 2;
    int SelectSpec = 3;

    void addShopCart(int ActionProduct, String skuSaleUnitId, int buyCount, String url);
    void dismiss(String skuSaleUnitId, String url, int buyCount);
}
