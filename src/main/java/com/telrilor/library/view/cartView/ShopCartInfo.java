/*
 * Serializable holder for cart data: a list of products grouped by merchant, plus one summary. Its
 * getters and setters do no checks, so either field stays null until it is set.
 */
package com.telrilor.library.view.cartView;

import com.telrilor.library.commons.bean.classification.Summary;
import com.telrilor.library.commons.bean.merchant.MerchantList;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车列表数据：按商家分组的商品与汇总
 */
public class ShopCartInfo implements Serializable {

    private List<MerchantList> merchantList;
    private Summary summary;

    public List<MerchantList> getMerchantList() {
        return merchantList;
    }

    public void setMerchantList(List<MerchantList> merchantList) {
        this.merchantList = merchantList;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
