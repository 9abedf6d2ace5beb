/*
 * Serializable bean for one merchant: an id, a name and a list of product groups. Each group pairs
 * a Promotion with its ProductList items.
 */
package com.telrilor.library.commons.bean.merchant;

import com.telrilor.library.commons.bean.product.ProductGroups;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车中一个商家的商品分组
 */
public class MerchantList implements Serializable {

    private String merchantId;
    private String merchantName;
    /**
     * May be null when never set. The getter returns the stored list itself rather than a copy, so
     * changes to it show up in this object.
     */
    private List<ProductGroups> productGroups;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public List<ProductGroups> getProductGroups() {
        return productGroups;
    }

    public void setProductGroups(List<ProductGroups> productGroups) {
        this.productGroups = productGroups;
    }
}
