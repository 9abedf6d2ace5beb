/*
 * Receives tag choices; isInit is true for a default found during binding.
 */
package com.telrilor.library.commons.productdetails.spec.viewholder;

import com.telrilor.library.commons.productdetails.spec.bean.SpecBean;

public interface TagSelect {

    /**
     * 选中Tag
     */
    void onSelectTag(boolean isInit, String ruleId, SpecBean.ValuesBean valuesBean);

}
