/*
 * Holds one row of a wallet bank-card list: card number, bank name, logo URL, a further card
 * string, a drawable resource id and a flag for whether the row can be chosen. It has only plain
 * getters and setters, with no checks, so any field may be null or unset.
 */
package com.telrilor.library.commons.bean.wallet;

public class WalletBankItemBean {

    String cardNo;
    String bankName;
    String bankLogoUrl;
    String nameSortCard;
    //如果是添加银行卡，没有对应的name和bankLogoUrl,就需要显示对应的资源文件Id
    int bankResID = 0;
    //是否可以点击
    boolean cantSelect;

    public String getNameSortCard() {
        return nameSortCard;
    }

    public void setNameSortCard(String nameSortCard) {
        this.nameSortCard = nameSortCard;
    }

    /**
     * The only accessors are this getter and its setter, and the field defaults to false.
     */
    public boolean isCantSelect() {
        return cantSelect;
    }

    public void setCantSelect(boolean cantSelect) {
        this.cantSelect = cantSelect;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public void setBankLogoUrl(String bankLogoUrl) {
        this.bankLogoUrl = bankLogoUrl;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getBankResID() {
        return bankResID;
    }

    public void setBankResID(int bankResID) {
        this.bankResID = bankResID;
    }
}
