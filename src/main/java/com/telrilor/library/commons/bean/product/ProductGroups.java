/*
 * Pairs one Promotion with a list of ProductList items. The getters and setters return and store
 * the references as they are given.
 */
package com.telrilor.library.commons.bean.product;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车中同一促销下的一组商品
 */
public class ProductGroups implements Serializable {

    private Promotion promotion;
    private List<ProductList> productList;

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public List<ProductList> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductList> productList) {
        this.productList = productList;
    }
}
