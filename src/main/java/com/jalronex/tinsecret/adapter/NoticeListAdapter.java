/*
 * Binds a list of string maps, one map per notice, to list rows. Each row is inflated once and its
 * three child views are cached in a ViewHolder kept as the row's tag, so a reused row skips the
 * findViewById lookups. The list is held by reference, so edits to it show after the owner calls
 * notifyDataSetChanged.
 */
package com.jalronex.tinsecret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalronex.tinsecret.R;

import java.util.List;
import java.util.Map;

/**
 * The notices of one category: title, time and a dot while unread.
 */
public class NoticeListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, String>> list;

    public NoticeListAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives; getItem
        // and getView still need a non-null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_notice_list_item, parent, false);
            holder = new ViewHolder();
            holder.unread = convertView.findViewById(R.id.notice_unread_dot);
            holder.title = (TextView) convertView.findViewById(R.id.notice_title_text);
            holder.time = (TextView) convertView.findViewById(R.id.notice_time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> item = list.get(position);
        holder.title.setText(item.get("title"));
        holder.time.setText(item.get("created_datetime"));
        // Only the exact string "0" hides the dot; a missing key (null) or any other value shows
        // it. INVISIBLE keeps the dot's space in the row.
        holder.unread.setVisibility("0".equals(item.get("unread")) ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        View unread;
        TextView title;
        TextView time;
    }
}
