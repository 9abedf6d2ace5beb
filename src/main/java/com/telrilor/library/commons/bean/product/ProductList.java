package com.telrilor.library.commons.bean.product;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 商品
 */
public class ProductList implements MultiItemEntity, Serializable {
    public long mpsId;//商品id
    public long mpId;
    public String name;//商品名称
    public String subTitle;//商品标题
    public String picUrl;//图片
    public List<Pics> pics; //sku商品中不为null
    public int num;//数量
    public long merchantId; //商家id
    public double price; //市场价
    public double originalPrice; //原价
    public double promotionPrice; //特价
    public long productId; //商品id
    public long stockNum; //库存

    public String tag; //商品标签 为1 表示热卖

    public String catName;//品类名称
    public String standard; //商品适用需要的规格

    /**
     * sku特有的属性
     */
    public int cumulativeSalesVolume;   //累计销量
    public String currentMonthSalesVolume;//当月销量
    public String minSize;
    public String maxSize;
    public String errorMessage;//如果有，则不要添加到购物车中

    @Override
    public int getItemType() {
        // Every product reports view type 0, so a multi-type adapter maps all of them to the same
        // layout.
        return 0;
    }

    /**
     * Serializable like the outer class, because the pics list goes along when a ProductList is
     * serialized.
     */
    public static class Pics implements Serializable {
        public String url;
    }
}
