/*
 * Order submission record: int isPaid, order code, total amount string, user id.
 */
package com.telrilor.library.commons.bean.order;

public class SubmitOrderBean {

    public int isPaid;
    /**
     *   订单号
     */
    public String orderCode;
    /**
     *  订单总金额
     */
    public String amount;
    public String userId;
}
