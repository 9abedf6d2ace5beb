/*
 * Lists the spec popup rows. Each RulePropertyListBean becomes either a tag-selection row that
 * reports choices through TagSelect or a quantity row that reports counts through EditNumber. The
 * listeners are passed into each holder when it is created, so setTagSelect and setEditNumber must
 * run before the first rows are built; holders made earlier keep the old value. Before each bind,
 * the quantity row's item receives the current selectCount.
 */
package com.telrilor.library.commons.productdetails.spec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.telrilor.library.R;
import com.telrilor.library.commons.productdetails.spec.bean.SpecBean;
import com.telrilor.library.commons.productdetails.spec.viewholder.BaseTagViewHolder;
import com.telrilor.library.commons.productdetails.spec.viewholder.EditNumber;
import com.telrilor.library.commons.productdetails.spec.viewholder.EditNumberViewHolder;
import com.telrilor.library.commons.productdetails.spec.viewholder.TagSelect;
import com.telrilor.library.commons.productdetails.spec.viewholder.TagViewHolder;

import java.util.List;

public class SpecAdapter extends BaseMultiItemQuickAdapter<SpecBean.RulePropertyListBean, BaseTagViewHolder<SpecBean.RulePropertyListBean>> {

    private TagSelect tagSelect;
    private EditNumber editNumber;
    /**
     * Starting quantity, copied into the quantity row's item on every bind.
     */
    private int selectCount = 1;

    public SpecAdapter(List<SpecBean.RulePropertyListBean> data, Context context) {
        super(data);
        // mContext comes from the base adapter, and onCreateViewHolder inflates with it.
        mContext = context;
    }

    public void setEditNumber(EditNumber editNumber) {
        this.editNumber = editNumber;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public void setTagSelect(TagSelect tagSelect) {
        this.tagSelect = tagSelect;
    }


    // view type 0: tag selection row, view type 1: quantity editor row
    @Override
    public BaseTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new TagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.product_popwindow_type_tag, parent, false), mContext, tagSelect);
        } else if (viewType == 1) {
            return new EditNumberViewHolder(LayoutInflater.from(mContext).inflate(R.layout.product_popwindow_editnumber, parent, false), mContext, editNumber);
        }
        // Any other view type yields no holder.
        return null;
    }

    @Override
    protected void convert(BaseTagViewHolder helper, SpecBean.RulePropertyListBean item) {
        if (helper instanceof EditNumberViewHolder) {
            item.selectCount = selectCount;
        }
        helper.bindViewHolder(item);
    }
}
