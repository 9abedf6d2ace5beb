/*
 * Row that shows one property as a flow of single-choice tags. Each bind builds a new TagAdapter
 * over the property's values and greys out tags whose canSelect is not 1. It preselects the first
 * value that is both selectable and flagged selected, and reports it through TagSelect with isInit
 * true. Later picks from the TagFlowLayout are reported with isInit false, passing the chosen
 * value, or null for an empty selection. Selected tags use mainColor and deselected ones c666666.
 */
package com.telrilor.library.commons.productdetails.spec.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.commons.productdetails.spec.bean.SpecBean;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.view.flow2.FlowLayout;
import com.telrilor.library.view.flow2.TagAdapter;
import com.telrilor.library.view.flow2.TagFlowLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagViewHolder extends BaseTagViewHolder<SpecBean.RulePropertyListBean> {

    private final String TAG = "TagViewHolder";


    private final TagFlowLayout id_tagflowlayout;
    private final TextView tv_productname;
    private final Context mContext;
    /**
     * Rebuilt on every bind, so it always wraps the values of the bound property.
     */
    private TagAdapter<SpecBean.ValuesBean> adapter;//适配器
    /**
     * The selection listener reads this row's id and values when a tag is picked.
     */
    private SpecBean.RulePropertyListBean rulePropertyListBean;
    private TagSelect tagSelect;

    public TagViewHolder(View view, Context context, TagSelect tagSelect) {
        super(view);
        id_tagflowlayout = view.findViewById(R.id.id_tagflowlayout);
        tv_productname = view.findViewById(R.id.tv_productname);
        this.mContext = context;
        this.tagSelect = tagSelect;
    }

    @Override
    public void bindViewHolder(SpecBean.RulePropertyListBean data) {
        super.bindViewHolder(data);

        tv_productname.setText(data.propertyAlias);
        rulePropertyListBean = data;
        adapter = new TagAdapter<SpecBean.ValuesBean>(data.values) {


            @Override
            public View getView(FlowLayout parent, int position, SpecBean.ValuesBean valuesBean) {

                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.product_tag_textview, parent, false);
                tv.setText(valuesBean.valueName);

                // Unselectable tags get grey text; isCanClick below decides which positions count
                // as selectable.
                if (!isCanClick(position)) {


                    tv.setTextColor(mContext.getResources().getColor(R.color.ccccccc));


                }

                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);

                ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.mainColor));
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);

                ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.c666666));
            }

            // Only canSelect == 1 is selectable; any exception from getItem is logged and counted
            // as not selectable.
            @Override
            public boolean isCanClick(int position) {
                try {
                    if (this.getItem(position).canSelect == 1)
                        return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }


        };


        //设置默认选中
        List<SpecBean.ValuesBean> values = data.values;
        HashSet<Integer> hashSet = new HashSet<>();

        // Only the first value that is both selectable and selected is taken, matching the limit
        // of one below. For example, qualifying values at indices 2 and 4 preselect only 2. This
        // default is reported again on every bind.
        for (int i = 0; i < values.size(); i++) {
            SpecBean.ValuesBean valuesBean = values.get(i);
            if (valuesBean.canSelect == 1 && valuesBean.isSelected == 1) {
                //可选，默认选中
                if (tagSelect != null) {
                    tagSelect.onSelectTag(true, rulePropertyListBean.id, valuesBean);
                }
                hashSet.add(i);
                break;//跳出循环
            }
        }
        // The set is empty when no value qualifies, so nothing starts selected.
        adapter.setSelectedList(hashSet);

        id_tagflowlayout.setAdapter(adapter);
        // At most one tag can be selected at a time.
        id_tagflowlayout.setMaxSelectCount(1);

        id_tagflowlayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {


                // With the limit of one, the loop leaves pos at the single selected position; an
                // empty set keeps -1, and a null value is reported.
                int pos = -1;
                try {
                    for (Integer integer : selectPosSet) {
                        pos = integer;
                    }
                    LogUtilsLib.d(TAG, "onSelected:" + pos+"");
                    if (tagSelect != null && rulePropertyListBean != null && rulePropertyListBean.values != null) {
                        SpecBean.ValuesBean valuesBean = pos >= 0 ? rulePropertyListBean.values.get(pos) : null;
                        tagSelect.onSelectTag(false, rulePropertyListBean.id, valuesBean);
                    }
                } catch (Exception e) {
                    // This also catches an index outside values, which is logged without a report.
                    e.printStackTrace();
                }
            }
        });//设置选中监听


    }


}
