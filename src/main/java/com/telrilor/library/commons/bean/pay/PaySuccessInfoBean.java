/*
 * Nested record of a paid order. The header carries the code, amounts, status and type codes, and
 * the merchant and shop. Below it sit a receiver address, invoice details, and a tree of child
 * orders that hold packages that hold products. Every nested class is static with only public
 * fields, so each level can be built on its own. Money values such as amount, paymentAmount and
 * price are strings, so arithmetic needs parsing first. Statuses and types are ints whose meanings
 * are not defined here.
 */
package com.telrilor.library.commons.bean.pay;

import java.util.List;

public class PaySuccessInfoBean {


    public String orderCode;
    public long cancelTime;
    public String amount;
    public String versionNo;
    public String orderType;

    public ReceiverBean receiver;
    public InvoiceBean invoice;



    public int orderPromotionType;
    public int orderStatus;
    public int merchantType;
    public String merchantId;
    public int totalCount;
    public int needGuide;
    public String shopId;
    public String merchantName;
    public String standard;
    public String paymentAmount;
    public String userId;
    public String remark;
    /**
     * Each child order has its own orderCode and a list of packages, and each package has a list
     * of products.
     */
    public List<ChildOrderListBean> childOrderList;



    public static class ReceiverBean {

        public String receiverId;
        public String detailAddress;
        public int areaId;
        public int cityId;
        public int sex;
        public String areaName;
        public String cityName;
        public String provinceName;
        public int provinceId;


    }

    public static class InvoiceBean {
        public String id;
        /**
         * Declared as Object, so callers must check the runtime type before treating these as
         * text.
         */
        public Object unitName;
        public Object taxpayerIdentificationCode;
        public String invoiceType;
        public String invoiceTitleContent;
        public String invoiceTitleType;

    }

    public static class ChildOrderListBean {

        public String orderCode;
        public List<PackageListBean> packageList;

        public static class PackageListBean {

            public List<ProductListBean> productList;

            public static class ProductListBean {

                public String productId;
                public String mpId;
                public String merchantId;
                public String price;
                public String name;
                public String standard;
                public String attrs;

                /**
                 * Pre-sized image URLs named by pixel size, plus picUrl; any left unset stays
                 * null.
                 */
                public String url60x60;
                public String url120x120;
                public String url800x800;
                public String url500x500;
                public String url160x160;
                public String picUrl;
                public String url100x100;
                public String url220x220;
                public int num;
                /**
                 * Free-form name and value pairs attached to the product.
                 */
                public List<PropertyTagsVO> propertyTags;

                public static class PropertyTagsVO {
                    public String name;
                    public String value;
                }

            }
        }
    }
}
