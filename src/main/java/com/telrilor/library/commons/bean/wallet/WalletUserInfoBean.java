/*
 * Serializable holder for the wallet user-info response, read and written only through its public
 * fields.
 */
package com.telrilor.library.commons.bean.wallet;

import java.io.Serializable;

/**
 * 钱包用户信息 /lyf-wallet/wallet/walletUserInfo 的返回数据
 */
public class WalletUserInfoBean implements Serializable {
    public String userId;
    public String realName;
    public double balance;
    public int cardCount;
    public boolean isSetPayPassword;
}
