/*
 * Shows a list of ads in a popup window with a close button that dismisses it. The constructor
 * passes the data to the base class and then calls init with this window's layout. init finds the
 * close button and the RecyclerView in mMenuView, and fills the list from mData.
 */
package com.telrilor.library.view.shopcartview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.telrilor.library.R;
import com.telrilor.library.commons.bean.homepager.Ad;
import com.telrilor.library.utils.RecycleUtils;
import com.telrilor.library.view.widget.BasePopupWindow;

import java.util.List;

public class ShopCartAdvertisementWindow extends BasePopupWindow<List<Ad>> {
    RecyclerView recyle_pop_select_address;
    ImageView tv_dismiss;
    AdvertisementAdapter adapter;

    public ShopCartAdvertisementWindow(Context mContext, List<Ad> data) {
        super(mContext, data);
        // Called after super(...), so init runs only once the base constructor has finished.
        init(mContext, R.layout.shopcart_layout_shopcart_advertisement_window);

    }

    @Override
    public void init(Context mContext, int layoutId) {
        // The lookups below search mMenuView, so the base setup has to run first.
        super.init(mContext, layoutId);
        tv_dismiss = (ImageView) mMenuView.findViewById(R.id.tv_dismiss);
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        recyle_pop_select_address = (RecyclerView) mMenuView.findViewById(R.id.recyle_pop_select_address);

        // The adapter starts empty and is filled at the end of init. The raw List cast hands mData
        // over without checking its element type.
        adapter = new AdvertisementAdapter(null);
        recyle_pop_select_address.setLayoutManager(RecycleUtils.getLayoutManager(mContext));
        recyle_pop_select_address.setAdapter(adapter);
        adapter.setNewData((List) mData);
    }

}
