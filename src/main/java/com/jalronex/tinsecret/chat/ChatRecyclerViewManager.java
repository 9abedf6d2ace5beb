/*
 * Scrolls the chat list to its newest item only when the list was already showing the end, and
 * prints rather than rethrows any failure, such as a layout manager that is not a
 * GridLayoutManager.
 */
package com.jalronex.tinsecret.chat;

import android.support.v7.widget.GridLayoutManager;

import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.chat.adapter.ChatAdapter;

public class ChatRecyclerViewManager {

    /**
     * 滚到底部
     *
     * @param lqrRecyclerView
     * @param adapter
     */
    public static void smoothToBottom(LQRRecyclerView lqrRecyclerView, ChatAdapter adapter) {
        try {
            GridLayoutManager layoutManager = (GridLayoutManager) lqrRecyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // Follows only when the second-to-last item is the last visible one. Example: with 10
            // items and last visible position 8, it moves to position 9; at position 5 it stays
            // put.
            if (adapter.getItemCount() - 2 == lastVisibleItemPosition) {
                lqrRecyclerView.smoothMoveToPosition(adapter.getItemCount() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
