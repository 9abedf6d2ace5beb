/*
 * Plain data form holding a rule id, an mpId and a list of selected property/value pairs. Each
 * one-argument constructor fills only mpId or only the selection list, and leaves the other fields
 * null.
 */
package com.telrilor.library.commons.productdetails.spec.bean;

import java.util.List;

public class ProductAggregationForm {

    public String ruleId;
    public String mpId;
    public List<SelectedValue> selectedValueList;

    public ProductAggregationForm(){}
    public ProductAggregationForm(String mpId){
        this.mpId=mpId;
    }
    public ProductAggregationForm(List<SelectedValue> selectedValueList){
        this.selectedValueList=selectedValueList;
    }


    /**
     * Pairs one property id with the id of the value chosen for it.
     */
    public static class SelectedValue {

        private String propertyId;
        private String propertyValueId;

        public SelectedValue(String propertyId, String propertyValueId) {
            this.propertyId = propertyId;
            this.propertyValueId = propertyValueId;
        }
    }
}
