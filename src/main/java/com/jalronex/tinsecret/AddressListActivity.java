/*
 * Shows each entry of the shared MainApplication.addressList as a ListView row with its "name" and
 * "phone" values, and closes when the back image is tapped. onCreate must call initView before
 * building the adapter, because the adapter is attached to the ListView that initView looks up.
 */
package com.jalronex.tinsecret;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class AddressListActivity extends Activity {
    private ListView addressList;
    private BaseAdapter adapter;
    private TextView text_name,text_phone;
    private ImageView back_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_list);

        initView();
        // getCount reads the shared list's size on every call, so the row count follows what the
        // list holds when the ListView next lays out; a list of 3 maps gives rows 0 to 2.
        this.adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return MainApplication.addressList.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position itself rather than the map, so callers get an Integer and
                // not the entry.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflate the item layout only when there is no view to reuse.
                LayoutInflater inflater = AddressListActivity.this.getLayoutInflater();
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.address_list_item, null);
                }
                // An entry lacking "name" or "phone" shows an empty text for that value.
                try{
                    text_name = (TextView) convertView.findViewById(R.id.name);
                    text_phone = (TextView) convertView.findViewById(R.id.phone);
                    Object name = MainApplication.addressList.get(position).get("name");
                    Object phone = MainApplication.addressList.get(position).get("phone");
                    text_name.setText(name != null ? name.toString() : "");
                    text_phone.setText(phone != null ? phone.toString() : "");
                }catch (Exception e){

                }
                return convertView;
            }
        };
        this.addressList.setAdapter(this.adapter);
    }

    /**
     * Looks up the ListView and back image in the layout set in onCreate; it has to run after
     * setContentView, or findViewById returns null.
     */
    public void initView(){
        addressList = (ListView) findViewById(R.id.addressList);
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
