/*
 * Shows banks in a popup list sliding up from the bottom and reports the tapped one to a listener.
 * The caller fills the list with setData, registers an OnBankSelectListener, then calls show. The
 * private BankAdapter reads the same data list the click handler reads, so a position in the
 * ListView always indexes the bank that was drawn there. Each tap reports the bank first and then
 * closes the popup.
 */
package com.jalronex.tinsecret.customView.BankPick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalronex.tinsecret.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of banks sliding up from the bottom; picking one tells the listener and closes it.
 */
public class BankPopupWindow extends PopupWindow {

    public interface OnBankSelectListener {
        void onBankSelect(BankModel model);
    }

    /**
     * Kept so show can reach the Activity window and the adapter can build rows; show only works
     * when this is an Activity.
     */
    private final Context context;
    /**
     * Owned copy of the banks that both the adapter and the click handler index by position;
     * setData is the only place it changes.
     */
    private final List<BankModel> data = new ArrayList<>();
    private final BankAdapter adapter = new BankAdapter();
    /**
     * Optional; when null, a tap still closes the popup but reports nothing.
     */
    private OnBankSelectListener onBankSelectListener;

    public BankPopupWindow(Context context) {
        super(context);
        this.context = context;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onBankSelectListener != null) {
                    // The position comes from the adapter, so it is always within data as last
                    // set.
                    onBankSelectListener.onBankSelect(data.get(position));
                }
                // Dismisses after the callback, so the listener runs while the popup is still
                // showing.
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Half the screen height in pixels, e.g. 1920 px tall gives 960 px.
        setHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.5f));
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setAnimationStyle(R.style.popTranslate);
    }

    public void setOnBankSelectListener(OnBankSelectListener onBankSelectListener) {
        this.onBankSelectListener = onBankSelectListener;
    }

    /**
     * Replaces, not appends: the old banks are cleared first, and a null list leaves the popup
     * empty. Items are copied into the owned list, so later changes to the caller's list are not
     * shown until setData is called again.
     */
    public void setData(List<BankModel> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // From any other Context there is no window to anchor to, so nothing is shown and no error
        // is raised.
        if (context instanceof Activity) {
            View root = ((Activity) context).getWindow().getDecorView();
            showAtLocation(root, Gravity.BOTTOM, 0, 0);
        }
    }

    private class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row only when it is already a TextView; otherwise a new one is
            // built.
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            // 14 dp in pixels, e.g. 42 px at density 3; it is set on every bind because a reused
            // row may come from any position.
            int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(15);
            textView.setText(data.get(position).bankName);
            return textView;
        }
    }
}
