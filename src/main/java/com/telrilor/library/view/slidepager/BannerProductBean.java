/*
 * Holds a product list that starts empty rather than null.
 */
package com.telrilor.library.view.slidepager;

import java.util.ArrayList;
import java.util.List;

public class BannerProductBean {
    public List<ProductBeanOne> productList = new ArrayList<>();

}
