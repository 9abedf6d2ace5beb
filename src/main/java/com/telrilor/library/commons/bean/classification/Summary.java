/*
 * Serializable bean holding an int item count and a double amount, exposed through plain getters
 * and setters.
 */
package com.telrilor.library.commons.bean.classification;

import java.io.Serializable;

/**
 * 购物车汇总：商品总件数与总金额
 */
public class Summary implements Serializable {

    private int totalNum;
    private double amountAll;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public double getAmountAll() {
        return amountAll;
    }

    public void setAmountAll(double amountAll) {
        this.amountAll = amountAll;
    }
}
