/*
 * Holds the tag data and a set of preset selected positions for TagFlowLayout. setSelectedList
 * replaces that set, and notifyDataChanged asks the attached layout to rebuild every tag view.
 * Subclasses build each view in getView and may override the selection hooks, the initial
 * selection and whether a tag can be clicked.
 */
package com.telrilor.library.view.flow2;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFlowLayout 的数据适配器；isCanClick 返回 false 的标签不能被选中
 */
public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;
    /**
     * Positions chosen through setSelectedList; the layout reads this live set, not a copy, and
     * selects these tags on every rebuild.
     */
    private final HashSet<Integer> mCheckedPosList = new HashSet<>();

    public TagAdapter(List<T> datas) {
        // A null list becomes an empty one, so getCount returns 0; a non-null list is kept as
        // passed, not copied.
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public TagAdapter(T[] datas) {
        // The array is copied into a new ArrayList; a null array throws here.
        mTagDatas = new ArrayList<>(Arrays.asList(datas));
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public void setSelectedList(int... poses) {
        Set<Integer> set = new HashSet<>();
        for (int pos : poses) {
            set.add(pos);
        }
        // Duplicate positions collapse in the set.
        setSelectedList(set);
    }

    public void setSelectedList(Set<Integer> set) {
        mCheckedPosList.clear();
        if (set != null) {
            mCheckedPosList.addAll(set);
        }
        // Without an attached layout nothing is redrawn, but the positions are kept and applied
        // when setAdapter runs.
        notifyDataChanged();
    }

    HashSet<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 标签被选中时调用，子类可修改样式
     */
    public void onSelected(int position, View view) {
    }

    /**
     * 标签取消选中时调用
     */
    public void unSelected(int position, View view) {
    }

    /**
     * 标签初始是否选中
     */
    public boolean setSelected(int position, T t) {
        return false;
    }

    /**
     * 标签能否被点击选中
     */
    public boolean isCanClick(int position) {
        return true;
    }
}
