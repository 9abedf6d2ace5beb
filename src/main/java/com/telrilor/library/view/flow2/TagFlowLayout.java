/*
 * Extends FlowLayout with selectable tags built from a TagAdapter. setAdapter registers this
 * layout as the adapter's change listener. changeAdapter, which also runs on each onChanged, drops
 * all children, wraps each adapter view in a FrameLayout that carries the layout params and the
 * selected state, and restores selection from the adapter's preset set and setSelected. Taps on
 * clickable tags go through doSelect, which enforces mSelectedMax, updates mSelectedView and
 * reports a copy to OnSelectListener before the tag click listener runs.
 */
package com.telrilor.library.view.flow2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 可选择的标签流式布局：每个标签包在一个 FrameLayout 中，
 * 最多可选 mSelectedMax 个（-1 不限），选择 1 个时点击其他标签直接切换
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;
    /**
     * -1 means no limit; doSelect applies its limit check only above zero, so 0 also imposes none
     * there, and 1 turns on single-choice switching.
     */
    private int mSelectedMax = -1;
    /**
     * Positions of selected tags in the order they were added; a position equals the child index
     * because each tag adds exactly one child.
     */
    private final Set<Integer> mSelectedView = new LinkedHashSet<>();
    private OnSelectListener mOnSelectListener;
    private OnTagClickListener mOnTagClickListener;

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        mSelectedView.clear();
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        HashSet<Integer> preCheckedList = mTagAdapter.getPreCheckedList();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            final FrameLayout tagViewContainer = new FrameLayout(getContext());
            // The inner view mirrors the container's state, so selector drawables on it follow
            // setSelected on the container.
            tagView.setDuplicateParentStateEnabled(true);
            // The container takes over the tag view's own layout params so its margins apply in
            // the flow; the tag view then fills the container.
            if (tagView.getLayoutParams() != null) {
                tagViewContainer.setLayoutParams(tagView.getLayoutParams());
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tagViewContainer.setLayoutParams(lp);
            }
            tagView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tagViewContainer.addView(tagView);
            addView(tagViewContainer);

            // A tag starts selected if its position is in the adapter's preset set or if
            // setSelected returns true for it.
            if (preCheckedList.contains(i) || adapter.setSelected(i, adapter.getItem(i))) {
                setChildChecked(i, tagViewContainer);
                mSelectedView.add(i);
            }

            final int position = i;
            tagViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mTagAdapter.isCanClick(position)) {
                        return;
                    }
                    doSelect(tagViewContainer, position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagViewContainer, position, TagFlowLayout.this);
                    }
                }
            });
        }
        // Adds every preset position, including any that matched no tag in the loop; positions
        // already present are ignored by the set.
        mSelectedView.addAll(preCheckedList);
    }

    public void setMaxSelectCount(int count) {
        // When the selection is larger than a new non-negative limit, every tag is unselected
        // rather than trimmed. Example: 3 selected with a new limit of 2 leaves none selected. No
        // listener is notified here.
        if (mSelectedView.size() > count && count >= 0) {
            for (Integer index : mSelectedView) {
                setChildUnChecked(index, getChildAt(index));
            }
            mSelectedView.clear();
        }
        mSelectedMax = count;
    }

    public Set<Integer> getSelectedList() {
        // Returns a copy, so callers cannot change the layout's selection through it.
        return new HashSet<>(mSelectedView);
    }

    private void setChildChecked(int position, View view) {
        view.setSelected(true);
        // The adapter hooks receive the wrapped tag view, not the container.
        mTagAdapter.onSelected(position, ((FrameLayout) view).getChildAt(0));
    }

    private void setChildUnChecked(int position, View view) {
        view.setSelected(false);
        mTagAdapter.unSelected(position, ((FrameLayout) view).getChildAt(0));
    }

    private void doSelect(View child, int position) {
        if (!child.isSelected()) {
            // With a limit of 1 and one tag selected, tapping another tag moves the selection to
            // it instead of being refused.
            if (mSelectedMax == 1 && mSelectedView.size() == 1) {
                // 单选：取消原来的选中
                Integer preIndex = mSelectedView.iterator().next();
                View pre = getChildAt(preIndex);
                setChildUnChecked(preIndex, pre);
                setChildChecked(position, child);
                mSelectedView.remove(preIndex);
                mSelectedView.add(position);
            } else {
                // At the limit the tap is dropped before the listener call, so OnSelectListener
                // hears nothing.
                if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
                    return;
                }
                setChildChecked(position, child);
                mSelectedView.add(position);
            }
        } else {
            // Tapping a selected tag always unselects it, whatever the limit.
            setChildUnChecked(position, child);
            mSelectedView.remove(position);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }

    @Override
    public void onChanged() {
        // A rebuild forgets the user's taps; only the adapter's preset set and setSelected decide
        // the new selection.
        mSelectedView.clear();
        changeAdapter();
    }
}
