/*
 * Load-more footer for the adapter library's LoadMoreView. It supplies the layout and the ids of
 * its loading, failure and end containers. In convert it can replace the end text, its color and
 * the images on both sides of it.
 */
package com.telrilor.library.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.telrilor.library.R;

public class LoadMoreAndFooterView extends LoadMoreView {
    private String loadEndText;
    private int loadEndTextColor;
    private int startEndImage;
    @Override
    public int getLayoutId() {
        return R.layout.lib_main_rv_loadmore_footer;
    }
    @Override
    protected int getLoadingViewId() {
        return R.id.ll_LoadMore;
    }
    @Override
    protected int getLoadFailViewId() {
        return R.id.ll_fail;
    }
    @Override
    protected int getLoadEndViewId() {
        return R.id.ll_loadfinish;
    }

    public void setLoadEndText(String loadEndText) {
        this.loadEndText = loadEndText;
    }
    public void setLoadEndTextColor(int textColor) {
        this.loadEndTextColor = textColor;
    }
    public void setStartEndImage(int startEndImage) {
        this.startEndImage = startEndImage;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        super.convert(holder);
        //自定义没有更多数据文案
        if (getLoadMoreStatus()==4&&loadEndText!=null){
            TextView tv_load_end = holder.getView(R.id.tv_load_end);
            if (tv_load_end!=null)tv_load_end.setText(loadEndText);
            // A color of 0, like an image of 0 below, counts as unset and leaves the layout's own
            // styling in place.
            if (tv_load_end != null && loadEndTextColor != 0)
                tv_load_end.setTextColor(loadEndTextColor);
            ImageView end = holder.getView(R.id.iv_end);
            ImageView start = holder.getView(R.id.iv_start);
            if (start != null && end != null && startEndImage != 0) {
                start.setBackgroundResource(startEndImage);
                end.setBackgroundResource(startEndImage);

            }
        }

    }

}
