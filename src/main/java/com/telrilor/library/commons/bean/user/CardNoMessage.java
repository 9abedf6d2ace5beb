/*
 * Wraps a single card number string, set through the constructor.
 */
package com.telrilor.library.commons.bean.user;

public class CardNoMessage {
    public String CardNo;

    public CardNoMessage(String cardNo) {
        this.CardNo = cardNo;
    }
}
