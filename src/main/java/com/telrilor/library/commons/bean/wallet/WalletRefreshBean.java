/*
 * Declares an empty class with no fields or methods, so only its type distinguishes it.
 */
package com.telrilor.library.commons.bean.wallet;

public class WalletRefreshBean {

}
