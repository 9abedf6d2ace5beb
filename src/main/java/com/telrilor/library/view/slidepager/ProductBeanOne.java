/*
 * Serializable holder for one product in a carousel: its id, name, picture URL and price.
 */
package com.telrilor.library.view.slidepager;

import java.io.Serializable;

/**
 * 轮播商品中的一件商品
 */
public class ProductBeanOne implements Serializable {
    public String mpId;
    public String name;
    public String picUrl;
    public double price;
}
