/*
 * Wrapper whose data list holds one BankModel per bank entry.
 */
package com.jalronex.tinsecret.customView.BankPick;

import java.util.List;

/**
 * assets/bankInfo.json: {"data":[{"bankName":...},...]}.
 */
public class BankModelInfo {

    public List<BankModel> data;
}
