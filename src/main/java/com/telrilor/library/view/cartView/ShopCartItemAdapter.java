/*
 * Shows a merchant's cart in a RecyclerView as product rows (type 0) and promotion header rows
 * (any other type). Product rows are swipeable: a DragLinearLayout holds the item content plus a
 * 62dp side panel that is dragged in from the right edge, wrapped in a LinearDragHolder. Header
 * rows inflate a plain title layout. convert fills in prices, stock state and count controls. Add,
 * minus and delete taps go to the EditShopCarListener together with the bound product, so the
 * listener and targetView should be set before rows are bound.
 */
package com.telrilor.library.view.cartView;

import android.graphics.Paint;
import android.support.v4.widget.ViewDragHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.product.ProductList;
import com.telrilor.library.commons.bean.product.Promotion;
import com.telrilor.library.recycleviewutils.LinearDragHolder;
import com.telrilor.library.utils.DensityUtils;

import java.util.List;

public class ShopCartItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Receives the add, minus and delete requests from rows. While it is null, those taps do
     * nothing.
     */
    private EditShopCarListener listener;
    /**
     * Given to each in-stock row's count control as its animation target. It is read at bind time,
     * so changing it affects only rows bound afterwards.
     */
    private View targetView;
    public ShopCartItemAdapter(List<MultiItemEntity> data) {
        super(data);

    }

    public EditShopCarListener getListener() {
        return listener;
    }

    public void setListener(EditShopCarListener listener) {
        this.listener = listener;
    }
    public void setTargetView(View targetView){
        this.targetView=targetView;
    }

    /**
     * The type comes straight from the entity, so 0 picks the swipeable product row in both
     * onCreateViewHolder and convert, and every other value picks the header row.
     */
    @Override
    public int getItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored because convert later uses mContext to resolve colors.
        mContext = parent.getContext();

        if(viewType==0){
            DragLinearLayout dragLayout = new DragLinearLayout(mContext);
            dragLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Inflated with no parent, so explicit params are set next: the side panel gets a
            // fixed 62dp width converted to pixels and full height.
            View sideLy = LayoutInflater.from(mContext).inflate(R.layout.shopcart_item_recyclerview,null,false);
            sideLy.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dip2px(62),ViewGroup.LayoutParams.MATCH_PARENT));
            View contentLy = LayoutInflater.from(mContext).inflate(R.layout.view_shopcart_item,null,false);
            contentLy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // Dragging is tracked only from the right edge, which reveals the side panel.
            dragLayout.setmTrackingEdges(ViewDragHelper.EDGE_RIGHT);
            dragLayout.initView(contentLy,sideLy);

            LinearDragHolder noticeHolder = new LinearDragHolder(dragLayout);
            noticeHolder.setAdapter(this);
            return noticeHolder;
        }else{
            View view= LayoutInflater.from(mContext).inflate(R.layout.view_shopcart_title_item, null, false);
            return new BaseViewHolder(view);
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // If an item's type does not match its class, the cast throws. The exception is printed
        // and the row stays partly bound.
        try {
            if(item.getItemType()==0){
                final ProductList productList = (ProductList) item;
                TextView shopcartItemNameTextView =(TextView) helper.getView(R.id.shopcart_item_name);
                TextView tvDelete =(TextView) helper.getView(R.id.tv_delete );
                TextView originPriceTestView = (TextView) helper.getView(R.id.origin_price_tv);
                // Delete sends a minus with a null count view, which ShopCartView turns into a
                // request with num 0.
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.editShopCarMinus(productList, null);
                        }
                    }
                });
                shopcartItemNameTextView.setText(productList.name);
                helper.setText(R.id.shopcart_item_price,"¥ "+String.valueOf(productList.price));

                // Exact double comparison. When the prices are equal the original price is hidden;
                // otherwise it is shown struck through, with the flag ORed into the existing paint
                // flags.
                if(productList.price==productList.originalPrice){
                    originPriceTestView.setVisibility(View.GONE);
                }else{
                    originPriceTestView.setVisibility(View.VISIBLE);
                    originPriceTestView.setText(String.valueOf(productList.originalPrice));
                    originPriceTestView.getPaint().setFlags(originPriceTestView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   //中划线
                }
                final ShoppingCountView shoppingCountView =(ShoppingCountView) helper.getView(R.id.shopcart_item_coutview);
                // With zero stock the name is greyed and the count control is put into its
                // sold-out state. No click listener is attached in this branch.
                if (productList.stockNum==0) { //无货
                    shopcartItemNameTextView.setTextColor(mContext.getResources().getColor(R.color.color_dddddd));
                    shoppingCountView.saleNone();
                }else{ //有货
                    // The count starts from the product's num. Both callbacks pass this count view
                    // on so the cart view can adjust it once the change is confirmed.
                    shoppingCountView.setShoppingCount(productList.num);
                    shoppingCountView.setAnimTargetView(targetView);
                    shoppingCountView.setOnShoppingClickListener(new ShoppingCountView.ShoppingClickListener() {
                        @Override
                        public void onAddClick(int count) {
                            if (listener != null) {
                                listener.editShopCarAdd(productList, shoppingCountView);
                            }
                        }

                        @Override
                        public void onMinusClick(int count) {
                            if (listener != null) {
                                listener.editShopCarMinus(productList, shoppingCountView);
                            }
                        }
                    });
                    // The normal color is set explicitly because a recycled row may have been
                    // greyed by the sold-out branch.
                    shopcartItemNameTextView.setTextColor(mContext.getResources().getColor(R.color.shopcart_background_color));
                }
            }else{
                // Any non-zero type is treated as a Promotion header.
                Promotion promotion=(Promotion) item;
                helper.setText(R.id.promotion,promotion.getDisplayName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
