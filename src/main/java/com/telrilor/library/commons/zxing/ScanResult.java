/*
 * Plain mutable result holder with an int type, several public strings and a list of Product
 * entries, all filled and read by other code.
 */
package com.telrilor.library.commons.zxing;

import java.util.List;

public class ScanResult {
    public int type;
    public String appUrl;
    public String userId;
    public String codeStr;

    //分享移动端商品详情
    public String mpId;
    public String message;
    public List<Product> data;
}
