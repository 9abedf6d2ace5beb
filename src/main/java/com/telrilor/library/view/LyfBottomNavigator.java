/*
 * Lays out a row of LyfBottomIconView tabs built from a TabBean list and tracks which one is
 * selected. setDefaultIcon replaces the list and rebuilds every tab. During the rebuild it stores
 * each bean's index in __position and indexes beans by url in urlMap, so later calls can address a
 * tab by url or by index. The selection lives in mCurrentSelectPosition. Changes go through
 * updateTabSelection, which deselects the old tab, selects the new one and notifies the
 * OnTabSelectListener. Other methods replace a tab, show a red dot or a text badge, and drive the
 * first tab's back-to-top animation.
 */
package com.telrilor.library.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.lib.TabBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LyfBottomNavigator extends FrameLayout {
    /**
     * Holds the beans in display order. A bean's index here equals its __position and the child
     * index of its view.
     */
    private ArrayList<TabBean> mTabList = new ArrayList<>();
    //通过url能够快速定位到__position
    private HashMap<String,TabBean> urlMap = new HashMap<>();
    private LinearLayout mTabLinearLayout;
    private OnTabSelectListener mListener;
    private int mCurrentSelectPosition;
    /**
     * Url of the tab last selected at rebuild or last clicked, including a click on the already
     * selected tab. updateTabSelection does not change it.
     */
    private String selectUrl;
    private RequestOptions requestOptions;
    private Context mContext;
    public LyfBottomNavigator(Context context) {
        this(context, null);
    }

    public LyfBottomNavigator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyfBottomNavigator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        requestOptions = new RequestOptions();
        // Shared by the icon preloads: decodes as RGB_565 and caches on disk with ALL.
        requestOptions.disallowHardwareConfig().format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.ALL);
        mTabLinearLayout = new LinearLayout(context);
        mTabLinearLayout.setBackgroundResource(R.color.transparent);
        // All tabs live in this one horizontal LinearLayout, so child index i is the tab at
        // position i.
        addView(mTabLinearLayout);
    }

    /**
     * 设置标签列表及默认选中位置，越界时选中第一个
     */
    public void setDefaultIcon(List<TabBean> lists, int defaultPosition ) {
        // An out-of-range default falls back to 0. With an empty list no tab is built, so nothing
        // is selected.
        int selectPosition;
        if(defaultPosition < 0
                || defaultPosition >= lists.size()) {
            selectPosition = 0;
        } else {
            selectPosition = defaultPosition;
        }

        mTabList.clear();
        // urlMap is emptied before the rebuild fills it again, so urls from the old list stop
        // resolving.
        urlMap.clear();
        mTabList.addAll(lists);
        notifyDataSetChanged(selectPosition);
    }

    /**
     * 重建全部标签视图并选中指定位置
     */
    private void notifyDataSetChanged(int selectPosition) {

        // Every rebuild discards and recreates all tab views, so badges and back-to-top state on
        // the old views are lost.
        mTabLinearLayout.removeAllViews();
        int textTabSize = mTabList.size();
        for(int i = 0; i < textTabSize; i++) {
            final LyfBottomIconView item = new LyfBottomIconView(mContext);
            TabBean currentTabBean = mTabList.get(i);
            // Both icon urls are requested into Glide's cache before any tab switch needs them.
            loadIconPreLoad(currentTabBean);

            currentTabBean.__position = i;
            // Two beans with the same url overwrite each other here, so a url lookup reaches only
            // the later one.
            urlMap.put(currentTabBean.getUrl(), currentTabBean);
            item.setTabBean(currentTabBean);
            item.setPosition(i);

            if (selectPosition == i) {
                selectUrl = item.getUrl();
                if(mListener != null) {
                    // The listener also hears the initial selection, through onTabSelect, during
                    // the rebuild.
                    mListener.onTabSelect(i, item.getUrl());
                }

                mCurrentSelectPosition = i;
            }
            // Each new tab is drawn in its selected or unselected look right away.
            item.updateState(selectPosition == i);
            item.setViewClickListener((postion,tabBean) -> {
                try {
                    selectUrl = tabBean.getUrl();
                    // A click on another tab moves the selection; a click on the current tab fires
                    // onTabReselect instead.
                    if (mCurrentSelectPosition != postion) {
                        updateTabSelection(postion);
                    } else {
                        if(mListener != null) {
                            mListener.onTabReselect(postion, tabBean.getUrl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Width 0 with weight 1 splits the row equally; for example, with 5 tabs each tab gets
            // one fifth.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            mTabLinearLayout.addView(item, i, params);
        }
    }

    private void updateTabSelection(int position) {
        try {
            if(null == mTabLinearLayout) {
                return;
            }
            // Child indexes match positions, so the old and new tabs are fetched directly. Any
            // exception, such as an out-of-range child, is caught and printed.
            LyfBottomIconView preItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(mCurrentSelectPosition);
            preItem.updateState(false);
            //设置新的状态
            LyfBottomIconView currentItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(position);
            currentItem.updateState(true);
            if(mListener != null) {
                mListener.onTabSelect(position, currentItem.getUrl());
            }
            mCurrentSelectPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 按照URL切换选中的标签
     * @param url
     */
    public void updateTabSelection(String url) {
        try {
            if(null == mTabLinearLayout) {
                return;
            }

            // An unknown url is ignored and the selection stays unchanged.
            TabBean currentTabBean = urlMap.get(url);
            if(null != currentTabBean) {
                LyfBottomIconView preItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(mCurrentSelectPosition);
                preItem.updateState(false);
                //设置新的状态
                LyfBottomIconView currentItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(currentTabBean.__position);
                currentItem.updateState(true);
                if(mListener != null) {
                    mListener.onTabSelect(currentTabBean.__position, currentTabBean.getUrl());
                }
                mCurrentSelectPosition = currentTabBean.__position;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据url返回的是否是当前选中的信息
     * @param url
     * @return
     */
    public boolean isCheck(String url) {
        TabBean currentTabBean = urlMap.get(url);
        // True only when the url is known and its tab is the selected one.
        if(currentTabBean != null
                && currentTabBean.__position == mCurrentSelectPosition) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 按照 url，进行替换
     * @param beforeUrl
     * @param currentTabBean
     */
    public void replaceItem(String beforeUrl, TabBean currentTabBean) {
        TabBean beforeTabBean = urlMap.get(beforeUrl);
        if(null != beforeTabBean) {
            // Passes on the old bean's position, so the new bean takes the same slot. An unknown
            // url does nothing.
            replaceItem(beforeTabBean.__position, currentTabBean);
        }
    }

    /**
     * 按照 position 进行替换
     * @param position
     * @param currentTabBean
     */
    public void replaceItem(int position, TabBean currentTabBean) {
        try {
            if(null == mTabLinearLayout) {
                return;
            }
            // The lookup comes before any change, so an index outside the list throws here, is
            // caught below, and leaves the state untouched.
            TabBean beforeTabBean = mTabList.get(position);
            currentTabBean.__position = position;
            // The old url is removed before the new one is added, so a replacement that has the
            // same url keeps its entry.
            urlMap.remove(beforeTabBean.getUrl());
            mTabList.set(position, currentTabBean);
            urlMap.put(currentTabBean.getUrl(), currentTabBean);

            //设置新的状态
            LyfBottomIconView currentItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(position);
            currentItem.setTabBean(currentTabBean);

            // The selection does not move; the replaced tab keeps the selected look only if it was
            // the selected one.
            currentItem.updateState(position == mCurrentSelectPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadIconPreLoad(TabBean currentTabBean) {
        if (currentTabBean!=null){
            // preload only fills the cache and shows nothing. A null bean is skipped.
            Glide.with(this).load(currentTabBean.srcUsed).apply(requestOptions).preload();
            Glide.with(this).load(currentTabBean.src).apply(requestOptions).preload();
        }
    }

    /**
     * 设置小红点 按照 url 设置
     * @param url
     */
    public void setTip(String url) {
        TabBean tabBean = urlMap.get(url);
        if(tabBean != null ){
            setTip(tabBean.__position);
        }
    }
    /**
     * 设置小红点 按照 __position 设置
     * @param position
     */
    public void setTip(int position) {
        try {
            if(null == mTabLinearLayout) {
                return;
            }
            LyfBottomIconView indexItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(position);
            // The red dot and the text badge are shown one at a time, so showing the dot hides the
            // text.
            indexItem.setTabMsgTipVisiblity(View.VISIBLE);
            indexItem.setTabMsgVisiblity(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTipMsg(String url, String message) {
        TabBean tabBean = urlMap.get(url);
        if(tabBean != null ){
            setTipMsg(tabBean.__position, message);
        }
    }
    /***
     * 展示消息
     */
    public void setTipMsg(int position, String message) {
        if(mTabLinearLayout == null){
            return;
        }
        try {
            // Null or empty text clears both badges rather than showing an empty one.
            if(TextUtils.isEmpty(message)){
                clearTipMessage(position);
            } else {
                LyfBottomIconView indexItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(position);
                indexItem.setTabMsgTipVisiblity(View.GONE);
                indexItem.setTabMsgVisiblity(View.VISIBLE);
                indexItem.setTabMsg(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTipMsg(String url, int count) {
        TabBean tabBean = urlMap.get(url);
        if(tabBean != null ){
            setTipMsg(tabBean.__position, count);
        }
    }

    /***
     * 展示消息
     */
    public void setTipMsg(int position, int count) {
        // Zero clears both badges. Any other count, negatives included, is shown as decimal text;
        // for example, 12 becomes "12".
        if(count == 0) {
            clearTipMessage(position);
        } else {
            setTipMsg(position, String.valueOf(count));
        }
    }

    public void clearTipMessage(String url) {
        TabBean tabBean = urlMap.get(url);
        if(tabBean != null ){
            clearTipMessage(tabBean.__position);
        }
    }
    /***
     * 清除消息
     */
    public void clearTipMessage(int position) {
        if(null == mTabLinearLayout) {
            return;
        }
        try {
            LyfBottomIconView indexItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(position);
            indexItem.setTabMsgTipVisiblity(View.GONE);
            indexItem.setTabMsgVisiblity(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setmListener(OnTabSelectListener mListener) {
        this.mListener = mListener;
    }

    public void setColors(int[] textSelectColor) {
        // Sets the static colors on LyfBottomIconView, so the change affects every tab view; each
        // tab picks the colors up on its next updateState.
        LyfBottomIconView.colors = textSelectColor;
    }

    public String getSelectUrl() {
        return this.selectUrl;
    }

    public interface OnTabSelectListener {
        void onTabSelect(int position, String url);

        void onTabReselect(int position, String url);
    }


    public void changeFirstViewToTop(){
        if(mTabLinearLayout == null){
            return;
        }
        try {
            // Only child 0 has a back-to-top mode, and the call does nothing if that tab is
            // already in it.
            LyfBottomIconView indexItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(0);
            indexItem.changeToTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetFirstView(){
        if(mTabLinearLayout == null){
            return;
        }
        try {
            LyfBottomIconView indexItem = (LyfBottomIconView) mTabLinearLayout.getChildAt(0);
            // Reverses changeFirstViewToTop and leaves the tab unchanged if it is not in
            // back-to-top mode.
            indexItem.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
