package com.jalronex.tinsecret.customView.BankPick;

/**
 * One bank of the list in assets/bankInfo.json.
 */
public class BankModel {

    public String bankName;
}
