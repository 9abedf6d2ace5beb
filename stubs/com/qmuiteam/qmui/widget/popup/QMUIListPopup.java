// Stand-in for QMUI 1.x's com.qmuiteam.qmui.widget.popup.QMUIListPopup, which the served QMUI
// 2.0.1 no longer has: a QMUIPopup (2.0.1) showing the adapter's items in a list, built the way
// 2.0.1's own QMUIPopups.listPopup builds one.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.qmuiteam.qmui.widget.QMUIWrapContentListView;

public class QMUIListPopup extends QMUIPopup {

    private final BaseAdapter adapter;

    private int width;

    /**
     * @param direction where the popup opens from its anchor: DIRECTION_TOP (0), DIRECTION_BOTTOM
     *                  (1) or DIRECTION_CENTER_IN_SCREEN (2)
     */
    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.adapter = adapter;
        preferredDirection(direction);
    }

    /** Builds the list, width wide and at most maxHeight high (pixels), item clicks going to the listener. */
    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        this.width = width;
        QMUIWrapContentListView listView = new QMUIWrapContentListView(mContext, maxHeight);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setDivider(null);
        view(listView);
    }

    @Override
    protected int proxyWidth(int width) {
        return this.width > 0 ? Math.min(this.width, width) : width;
    }
}
