package com.telrilor.library.commons.bean.product;

/**
 * 赠品
 */
public class GiftProductList {
}
