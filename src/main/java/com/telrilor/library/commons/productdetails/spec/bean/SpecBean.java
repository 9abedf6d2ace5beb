/*
 * Describes one spec rule: its properties, the product currently selected and the candidate
 * products. Each RulePropertyListBean reports __local_type as its item type, so a multi-type list
 * can draw it as a tag group (0) or a number editor (1).
 */
package com.telrilor.library.commons.productdetails.spec.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SpecBean {

    public static final int TAG_type = 0;//标签
    public static final int Edit_type = 1;//编辑框

    public String ruleId;
    public String name;
    public List<RulePropertyListBean> rulePropertyList;
    public SelectedProductBean selectedProduct;
    public List<ProductsBean> products;

    public static class RulePropertyListBean implements MultiItemEntity {
        /**
         * The fields starting with __ hold view state that EditNumberViewHolder reads on bind: the
         * editor's upper limit and whether the row is enabled.
         */
        public int __local_type = TAG_type;//编辑框=1；标签=0
        public int __local_maxNum = 99;//编辑框的最大可输入值
        public boolean __enAble = true;//是否可用（false 为灰色不可选）


        /**
         * This is the count the number editor shows when the row is enabled.
         */
        public int selectCount =1;
        public String id;
        public String propertyName;
        public String propertyAlias;
        public List<ValuesBean> values;

        @Override
        public int getItemType() {
            return __local_type;
        }


    }


    public static class ValuesBean {

        public String id;
        public String valueName;
        /**
         * Both flags mean true only when 1; TagViewHolder treats any other value as false.
         */
        public int isSelected;
        public int canSelect;

    }

    public static class ProductsBean {

        public String id;
        public String mainPictureUrl;
        public String rulePropertyValueNames;
        public String channelSkuSaleUnitId;

    }


}
