/*
 * Plain mutable holder of three public strings for one product entry, with no behaviour.
 */
package com.telrilor.library.commons.zxing;

class Product {
    public String productName;
    public String picUrl;
    public String mpId;
}
