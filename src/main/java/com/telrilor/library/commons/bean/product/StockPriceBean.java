/*
 * Serializable response wrapper with public fields: a list of Price entries, each carrying an
 * mpId, several amounts as doubles, a stock count as a long, an int flag and a nested icon with
 * three image URLs.
 */
package com.telrilor.library.commons.bean.product;

import java.io.Serializable;
import java.util.List;

/**
 * 实时价格库存 /api/realTime/getPriceStockList 的返回数据
 */
public class StockPriceBean implements Serializable {

    public List<Price> plist;

    public static class Price implements Serializable {
        public String mpId;
        public double price;
        public double originalPrice;
        public double marketPrice;
        public long stockNum;
        public double blackPrice;
        public int blackSwitch;
        public BlackPriceIcon blackPriceIcon;

        public static class BlackPriceIcon implements Serializable {
            public String icon_1x;
            public String icon_2x;
            public String icon_3x;
        }
    }
}
