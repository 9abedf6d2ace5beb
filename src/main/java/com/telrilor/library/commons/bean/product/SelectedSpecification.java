/*
 * Serializable record of a chosen product specification: its name, the quantity held as a string,
 * and rule property value names.
 */
package com.telrilor.library.commons.bean.product;

import java.io.Serializable;

/**
 * 商品规格选择后的数据
 */

public class SelectedSpecification implements Serializable {

    /**
     * 规格名称
     */
    public String channelSkuName;
    /**
     * 购买数量
     */
    public String selectedNum;
    public String rulePropertyValueNames;

}
