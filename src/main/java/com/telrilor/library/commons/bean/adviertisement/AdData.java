/*
 * Bundles ad lists by slot as public fields; each list is null until something assigns it.
 */
package com.telrilor.library.commons.bean.adviertisement;

import com.telrilor.library.commons.bean.homepager.Ad;

import java.util.List;

public class AdData {

    public List<Ad> PRICE_INTRODUCE; //商品价格介绍H5广告代码PRICE_INTRODUCE
    public List<Ad> searchword; // 输入框内热词代码SEARCHWORD
    public List<Ad> about_price; //关于易优价显示的内容
    public List<Ad> mark_price_illustration; // 市场价说明
}
