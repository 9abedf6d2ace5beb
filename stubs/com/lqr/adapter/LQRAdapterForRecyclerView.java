// Stand-in for the lqr adapter library (com.lqr.adapter, not served by any registry here): a
// RecyclerView adapter over a list. Each row is inflated from the layout id its view type names
// (the one given to the constructor unless getItemViewType is overridden) and filled by convert.
// getHeaderAndFooterAdapter wraps it with header and footer views.
package com.lqr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list (an empty ArrayList when null is given) and shows each item in a row inflated from
 * the layout id getItemViewType returns (the constructor's id, 0 with two arguments), filled by
 * the subclass's convert. The add and remove calls notify only this adapter; the Wrapper notify
 * calls go to the header-and-footer wrapper once it exists, with the position shifted past the
 * headers.
 */
public abstract class LQRAdapterForRecyclerView<T> extends RecyclerView.Adapter<LQRViewHolderForRecyclerView> {

    private final Context mAdapterContext;
    private final int mDefaultLayoutId;
    private List<T> mData;
    private LQRHeaderAndFooterAdapter mHeaderAndFooterAdapter;

    public LQRAdapterForRecyclerView(Context context, List<T> data) {
        this(context, 0, data);
    }

    public LQRAdapterForRecyclerView(Context context, int defaultLayoutId, List<T> data) {
        mAdapterContext = context;
        mDefaultLayoutId = defaultLayoutId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public abstract void convert(LQRViewHolderForRecyclerView helper, T item, int position);

    @Override
    public int getItemViewType(int position) {
        return mDefaultLayoutId;
    }

    @Override
    public LQRViewHolderForRecyclerView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mAdapterContext).inflate(viewType, parent, false);
        return new LQRViewHolderForRecyclerView(itemView);
    }

    @Override
    public void onBindViewHolder(LQRViewHolderForRecyclerView holder, int position) {
        convert(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public T getFirstItem() {
        return mData.isEmpty() ? null : mData.get(0);
    }

    public T getLastItem() {
        return mData.isEmpty() ? null : mData.get(mData.size() - 1);
    }

    public void addItem(int position, T item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    public void addFirstItem(T item) {
        addItem(0, item);
    }

    public void addLastItem(T item) {
        addItem(mData.size(), item);
    }

    public void removeItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void removeItem(T item) {
        int position = mData.indexOf(item);
        if (position >= 0) {
            removeItem(position);
        }
    }

    public void addHeaderView(View headerView) {
        getHeaderAndFooterAdapter().addHeaderView(headerView);
    }

    public void addFooterView(View footerView) {
        getHeaderAndFooterAdapter().addFooterView(footerView);
    }

    /** The same wrapper every time; it follows this adapter's changes by itself. */
    public LQRHeaderAndFooterAdapter getHeaderAndFooterAdapter() {
        if (mHeaderAndFooterAdapter == null) {
            mHeaderAndFooterAdapter = new LQRHeaderAndFooterAdapter(this);
        }
        return mHeaderAndFooterAdapter;
    }

    public void notifyDataSetChangedWrapper() {
        if (mHeaderAndFooterAdapter == null) {
            notifyDataSetChanged();
        } else {
            mHeaderAndFooterAdapter.notifyDataSetChanged();
        }
    }

    public void notifyItemChangedWrapper(int position) {
        if (mHeaderAndFooterAdapter == null) {
            notifyItemChanged(position);
        } else {
            mHeaderAndFooterAdapter.notifyItemChanged(mHeaderAndFooterAdapter.getHeadersCount() + position);
        }
    }
}
