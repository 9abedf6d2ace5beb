/*
 * Turns a flat product list into pages, building one RecommendAdapter per page with the
 * recommend_adapter_item layout, the chosen jump mode and the shared callback. The shorter
 * overload fixes the mode to STANDARD, and the returned list holds the adapters in page order.
 */
package com.telrilor.library.view.recmmend;

import android.content.Context;

import com.telrilor.library.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendView {
    /**
     * 按每页数量拆分数据，每页生成一个 RecommendAdapter，跳转方式为 STANDARD
     *
     * @param mContext
     * @param mData
     * @param recommendPageSize 每页的商品数量
     */
    public static List<RecommendAdapter> setRecommendData(Context mContext, List<Recommedbean.DataList> mData, int recommendPageSize, RecommendAdapter.RecommendCallBack CallBack) {
        return setRecommendData(mContext, mData, recommendPageSize, RecommendAdapter.STANDARD, CallBack);
    }

    /**
     * 按每页数量拆分数据，每页生成一个 RecommendAdapter，不足一页的余下数据单独成页
     *
     * @param mContext
     * @param mData
     * @param recommendPageSize 每页的商品数量
     * @param mode     STANDARD 或 SINGLETASK
     * @return
     */
    public static List<RecommendAdapter> setRecommendData(Context mContext, List<Recommedbean.DataList> mData, int recommendPageSize, int mode, RecommendAdapter.RecommendCallBack CallBack) {

        List<RecommendAdapter> recommendAdapters = null;
        // recommendPageSize must be positive, because 0 makes the modulo throw
        // ArithmeticException, and mData must be non-null; both branches build the same full
        // pages, and the else branch adds the remainder page.
        if (mData.size() % recommendPageSize == 0) {
            recommendAdapters = new ArrayList<>();
            // Example: 10 items with page size 5 give result 2, with pages holding items 0 to 4
            // and 5 to 9; an empty list gives zero pages and an empty returned list.
            int result = mData.size() / recommendPageSize;
            for (int index = 0; index < result; index++) {
                List<Recommedbean.DataList> recommedbeanlist = new ArrayList<>();
                for (int i = 0; i < recommendPageSize; i++) {
                    recommedbeanlist.add(mData.get(i + index * recommendPageSize));
                }
                RecommendAdapter recommendAdapter = new RecommendAdapter(R.layout.recommend_adapter_item, recommedbeanlist);
                recommendAdapter.setJumpType(mode);
                recommendAdapter.setRecommendCallBack(CallBack);
                recommendAdapters.add(recommendAdapter);
            }
        } else {
            recommendAdapters = new ArrayList<>();
            int result = mData.size() / recommendPageSize;
            for (int index = 0; index < result; index++) {
                List<Recommedbean.DataList> recommedbeanlist = new ArrayList<>();
                for (int i = 0; i < recommendPageSize; i++) {
                    recommedbeanlist.add(mData.get(i + index * recommendPageSize));
                }
                RecommendAdapter recommendAdapter = new RecommendAdapter(R.layout.recommend_adapter_item, recommedbeanlist);
                recommendAdapter.setJumpType(mode);
                recommendAdapter.setRecommendCallBack(CallBack);
                recommendAdapters.add(recommendAdapter);
            }
            // Example: 12 items with page size 5 give result 2 and number 10, so two full pages of
            // 5 are followed by a page holding items 10 and 11.
            int number = result * recommendPageSize;
            if (number < mData.size()) {
                List<Recommedbean.DataList> recommedbeanlist = new ArrayList<>();
                for (int i = number; i < mData.size(); i++) {
                    recommedbeanlist.add(mData.get(i));
                }
                // Each page gets its own adapter and its own new list of references to the same
                // items, but all pages share one CallBack object and one mode.
                RecommendAdapter recommendAdapter = new RecommendAdapter(R.layout.recommend_adapter_item, recommedbeanlist);
                recommendAdapter.setJumpType(mode);
                recommendAdapter.setRecommendCallBack(CallBack);
                recommendAdapters.add(recommendAdapter);
            }
        }
        return recommendAdapters;
    }
}
