/*
 * The constructor attaches a long-click listener to a TextView. A long press highlights the whole
 * text with a background span and shows a PopupView above the text, using the titles from
 * menuTitles. Picking an item dismisses the popup, removes the highlight and passes the position
 * to onMenuClick, which either copies the text itself or calls the OnSelectAbleClickListener. A
 * subclass changes the menu by overriding menuTitles, and must keep its positions aligned with
 * onMenuClick.
 */
package com.jalronex.tinsecret.chat.widget.selectAbleTextHelp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.menupopupview.PopupLayout;
import com.jalronex.tinsecret.chat.menupopupview.PopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press on a received message text: the text is shown selected and a menu offers copy,
 * forward, delete and report.
 */
public class SelectableTextHelper {

    protected final TextView mTextView;
    protected final int mSelectedColor;
    protected final int mCursorHandleColor;
    protected final int mCursorHandleSize;
    protected OnSelectAbleClickListener mSelectAbleClickListener;
    /**
     * The highlight currently applied, kept so that resetSelection removes that exact span.
     */
    private BackgroundColorSpan mSpan;

    protected SelectableTextHelper(Builder builder) {
        mTextView = builder.mTextView;
        mSelectedColor = builder.mSelectedColor;
        mCursorHandleColor = builder.mCursorHandleColor;
        // Converts dp to px: the default 24 dp at density 3 gives 72.
        mCursorHandleSize = (int) (builder.mCursorHandleSizeInDp * mTextView.getResources().getDisplayMetrics().density);
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSelectView();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    public SelectableTextHelper setmSelectAbleClickListener(OnSelectAbleClickListener listener) {
        mSelectAbleClickListener = listener;
        return this;
    }

    /**
     * Menu titles; the positions match onMenuClick.
     */
    protected List<String> menuTitles(Context context) {
        List<String> titles = new ArrayList<>();
        titles.add(context.getString(R.string.str_copy));
        titles.add(context.getString(R.string.str_transfer));
        titles.add(context.getString(R.string.delete));
        titles.add(context.getString(R.string.string_direct_report));
        return titles;
    }

    /**
     * While no listener is set, positions 1 to 3 do nothing; other positions are ignored.
     */
    protected void onMenuClick(int position) {
        switch (position) {
            case 0:
                copy();
                break;
            case 1:
                if (mSelectAbleClickListener != null) {
                    mSelectAbleClickListener.onTransferClickListener();
                }
                break;
            case 2:
                if (mSelectAbleClickListener != null) {
                    mSelectAbleClickListener.onDeleteClickListener();
                }
                break;
            case 3:
                if (mSelectAbleClickListener != null) {
                    mSelectAbleClickListener.onReportClickListener();
                }
                break;
            default:
                break;
        }
    }

    private void showSelectView() {
        select();
        Context context = mTextView.getContext();
        final PopupView popupView = new PopupView(context, menuTitles(context));
        popupView.setOnPopupItemClickListener(new PopupLayout.OnPopupItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The popup and the highlight are cleared before the chosen action runs.
                popupView.dismiss();
                resetSelection();
                onMenuClick(position);
            }
        });
        popupView.setPopupLocation(PopupLayout.PopupLocation.TOP);
        popupView.show(mTextView);
    }

    private void select() {
        CharSequence text = mTextView.getText();
        // Text that is already Spannable gets the span in place; any other text is copied into a
        // SpannableString.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        mSpan = new BackgroundColorSpan(mSelectedColor);
        // The span covers the whole text, from 0 to its length.
        spannable.setSpan(mSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (!(text instanceof Spannable)) {
            // The copy is set as a SPANNABLE buffer so that getText later returns it and
            // resetSelection can find the span.
            mTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

    private void resetSelection() {
        CharSequence text = mTextView.getText();
        // If the text has since been replaced by one that is not Spannable, only the stored
        // reference is dropped.
        if (mSpan != null && text instanceof Spannable) {
            ((Spannable) text).removeSpan(mSpan);
        }
        mSpan = null;
    }

    private void copy() {
        Context context = mTextView.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Copies the whole text with no clip label; the toast appears only when the clipboard
            // service is available.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, mTextView.getText().toString()));
            Toast.makeText(context, R.string.str_copy_success, Toast.LENGTH_SHORT).show();
        }
    }

    public static class Builder {
        private final TextView mTextView;
        private int mCursorHandleColor = 0xFF1379D6;
        private int mSelectedColor = 0xFFAFE1F4;
        private float mCursorHandleSizeInDp = 24;

        public Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            mCursorHandleColor = cursorHandleColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
            mCursorHandleSizeInDp = cursorHandleSizeInDp;
            return this;
        }

        public Builder setSelectedColor(int selectedBgColor) {
            mSelectedColor = selectedBgColor;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
