/*
 * Builds a QMUI list popup: listPopup wraps the given adapter in a QMUIListPopup, creates it at
 * the given pixel width and height with the item click listener, and returns it as a QMUIPopup.
 */
package com.telrilor.library.view.popup;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;

public class QMUIPopups {
    public static QMUIPopup listPopup(Context context, int widthInPx, int heightInPx, final BaseAdapter adapter,
                                      final AdapterView.OnItemClickListener onItemClickListener){
        QMUIListPopup mListPopup = new QMUIListPopup(context, 1, adapter);
        mListPopup.create(widthInPx,heightInPx, onItemClickListener);
        return mListPopup;
    }
}
