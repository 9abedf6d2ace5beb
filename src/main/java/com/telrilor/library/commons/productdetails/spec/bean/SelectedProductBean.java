/*
 * Public-field holder for the chosen product variant: its ids, prices, black-price switch and
 * icon, stock and purchase cap, name, picture and default flag.
 */
package com.telrilor.library.commons.productdetails.spec.bean;

import com.telrilor.library.commons.bean.product.StockPriceBean;

public class SelectedProductBean {

    public String id;
    public boolean blackSwitch;
    public String blackPrice;
    public StockPriceBean.Price.BlackPriceIcon blackPriceIcon;
    public String skuId;
    public String skuCode;
    public String salePrice;
    public double stockNum;
    public int maxNum;
    public boolean isStockShortage;
    public String channelSkuSaleUnitId;
    public String channelSkuName;
    public String mainPictureUrl;
    public String rulePropertyValueNames;
    public int isDefault;



}
