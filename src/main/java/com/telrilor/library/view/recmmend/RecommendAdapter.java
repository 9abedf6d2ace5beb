/*
 * Binds recommended products into list rows and handles their two actions. convert fills each
 * ViewHolderRecommed with the name, image, sale price, a struck-through original price, comment
 * stats, a nested horizontal list of tag icons and an optional black price with icon. Tapping the
 * image or name opens the product detail route with the product id. Tapping the cart icon goes
 * through addCart, which looks up ShopCartService via ARouter, adds one unit and, on success,
 * notifies the RecommendCallBack given to setRecommendCallBack.
 */
package com.telrilor.library.view.recmmend;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.product.PromotionInfo;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.commons.service.ShopCartService;
import com.telrilor.library.proxy.ViewClickProxy;
import com.telrilor.library.utils.GlideUtil;
import com.telrilor.library.utils.NumberUtils;
import com.telrilor.library.view.AmountTextView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseQuickAdapter<Recommedbean.DataList, RecommendAdapter.ViewHolderRecommed> {
    public static int STANDARD = 0;
    public static int SINGLETASK = 1;
    private int JumpType = STANDARD;

    public RecommendAdapter(int layoutResId, List<Recommedbean.DataList> data) {
        super(layoutResId, data);
    }

    public void setJumpType(int jumpType) {
        JumpType = jumpType;
    }

    /**
     * Builds a Bundle with the product's mpId under the key MPID and hands it to JumpUtils
     * together with the product detail route string.
     */
    public void JumpNextACtivity(Recommedbean.DataList prdata) {
        Bundle bundle = new Bundle();
        bundle.putString("MPID", prdata.getMpId());
        JumpUtils.toActivity("tinsecretapp://productdetail", bundle);
    }

    @Override
    protected void convert(ViewHolderRecommed vHolder, final Recommedbean.DataList prdata) {
        // On a null item the holder is not touched, so a recycled row keeps the content of the
        // item it last showed.
        if (prdata == null) {
            return;
        }
        // Any exception during binding is caught and printed, so a failure partway leaves the row
        // partly updated instead of ending the binding with an error.
        try {
            vHolder.tv_recommed_name.setText(prdata.getMpName() + "");
            GlideUtil.load(mContext, prdata.getSrcImgUrl(), vHolder.img_recommend);
            vHolder.tv_recommend_price.setText("¥" + prdata.getSalePrice());
            // Appending an empty string means a null price reaches isEmpty as the text "null"
            // rather than null; for non-empty text, NumberUtils.isZero decides whether the
            // original price is hidden.
            if (TextUtils.isEmpty(prdata.getSourcePrice() + "") || NumberUtils.isZero(prdata.getSourcePrice())) {
                vHolder.tv_sourceprice.setVisibility(View.GONE);
            } else {
                vHolder.tv_sourceprice.setVisibility(View.VISIBLE);
                // The strike-through flag is added to the paint's existing flags.
                vHolder.tv_sourceprice.getPaint().setFlags(vHolder.tv_sourceprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                vHolder.tv_sourceprice.setText("¥" + prdata.getSourcePrice());
            }
            // A product with 120 comments and goodRate 98 reads as 120, then the grey (#808080)
            // label, then 98%; without CommentInfo both numbers show as 0 and the label uses #333
            // instead.
            if (prdata != null && prdata.getCommentInfo() != null) {
                String content = prdata.getCommentInfo().getCommentNum() + "<font color='#808080'>条评论  好评</font>" + prdata.getCommentInfo().getGoodRate() + "%";
                vHolder.tv_evaluate_rate.setText(Html.fromHtml(content));
            } else {
                String content = "0<font color='#333'>条评论  好评</font>0%";
                vHolder.tv_evaluate_rate.setText(Html.fromHtml(content));
            }
            // Each tag becomes a PromotionInfo holding only its icon URL; a fresh PromotionAdapter
            // and a horizontal LinearLayoutManager are set on the nested RecyclerView on every
            // bind, replacing whatever a recycled holder carried.
            if (prdata.getTagList() != null && prdata.getTagList().size() > 0) {
                List<PromotionInfo> promotionInfos = new ArrayList<>();
                for (Recommedbean.TagList tagList : prdata.getTagList()) {
                    PromotionInfo promotionInfo = new PromotionInfo();
                    promotionInfo.setIconUrl(tagList.getTagUrl());
                    promotionInfos.add(promotionInfo);
                }
                PromotionAdapter promotionAdapter = new PromotionAdapter(R.layout.produt_item_promotion, promotionInfos);
                promotionAdapter.setGapDistance(6, 0, 0);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                vHolder.recycler_promation_label.setLayoutManager(linearLayoutManager);
                vHolder.recycler_promation_label.setAdapter(promotionAdapter);
                vHolder.recycler_promation_label.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label area's space reserved in the layout.
                vHolder.recycler_promation_label.setVisibility(View.INVISIBLE);
            }

            // One ViewClickProxy wraps the detail jump and is shared by the image and the name, so
            // both taps go through the same proxy instance.
            ViewClickProxy proxy = new ViewClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpNextACtivity(prdata);
                }
            });
            vHolder.img_recommend.setOnClickListener(proxy);
            vHolder.tv_recommed_name.setOnClickListener(proxy);
            vHolder.img_addcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCart(prdata);
                }
            });

            //设置展示黑卡
            if (!TextUtils.isEmpty(prdata.blackPrice)) {
                vHolder.tv_blackprice.setVisibility(View.VISIBLE);
                vHolder.tv_blackprice.setText("¥" + prdata.blackPrice);
                // The icon shows only when the object is present and has a non-empty icon_2x;
                // otherwise it is GONE, and both views are GONE when there is no black price.
                if(prdata.blackPriceIcon != null && !TextUtils.isEmpty(prdata.blackPriceIcon.icon_2x)){
                    GlideUtil.load(mContext, prdata.blackPriceIcon.icon_2x, vHolder.iv_balckicon);
                    vHolder.iv_balckicon.setVisibility(View.VISIBLE);
                }else {
                    vHolder.iv_balckicon.setVisibility(View.GONE);
                }
            } else {
                vHolder.tv_blackprice.setVisibility(View.GONE);
                vHolder.iv_balckicon.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each child view once by id when the holder is created, so convert can set them on
     * every bind without searching again.
     */
    class ViewHolderRecommed extends BaseViewHolder {
        RecyclerView recycler_promation_label;
        LinearLayout liner_view;
        public TextView tv_recommed_name;
        ImageView img_recommend;
        AmountTextView tv_recommend_price;
        AmountTextView tv_sourceprice;
        TextView tv_evaluate_rate;
        ImageView img_addcart;
        public AmountTextView tv_blackprice;
        public ImageView iv_balckicon;

        public ViewHolderRecommed(View itemView) {
            super(itemView);
            recycler_promation_label = itemView.findViewById(R.id.recycler_promation_label);
            liner_view = itemView.findViewById(R.id.liner_view);
            tv_recommed_name = itemView.findViewById(R.id.tv_recommed_name);
            img_recommend = itemView.findViewById(R.id.img_recommend);
            tv_recommend_price = itemView.findViewById(R.id.tv_recommend_price);
            tv_sourceprice = itemView.findViewById(R.id.tv_sourceprice);
            tv_evaluate_rate = itemView.findViewById(R.id.tv_evaluate_rate);
            img_addcart = itemView.findViewById(R.id.img_addcart);
            tv_blackprice = itemView.findViewById(R.id.tv_blackprice);
            iv_balckicon = itemView.findViewById(R.id.iv_balckicon);
        }
    }

    /**
     * Null until setRecommendCallBack is called; addCart then still adds to the cart but notifies
     * no one.
     */
    RecommendCallBack recommendCallBack;

    /**
     * Subclasses must implement the no-argument addCart, while the DataList overload is optional
     * and empty by default; the adapter calls the DataList form when the add started from a row
     * and the no-argument form when it started from addCart(String).
     */
    public abstract static class RecommendCallBack {
        public void addCart(Recommedbean.DataList prdata) {

        }

        public abstract void addCart();
    }

    public void setRecommendCallBack(RecommendCallBack recommendCallBack) {
        this.recommendCallBack = recommendCallBack;
    }

    public void addCart(final Recommedbean.DataList prdata) {
        addCart(null, prdata);
    }


    public void addCart(String mpId) {
        addCart(mpId, null);
    }

    private void addCart(String mpId, final Recommedbean.DataList prdata) {
        // Callers must give either a non-empty mpId or a non-null prdata, since an empty or null
        // mpId falls back to prdata.getMpId().
        mpId = TextUtils.isEmpty(mpId) ? prdata.getMpId() : mpId;
        // The cart service is fetched by its ARouter path on each call; if navigation yields null,
        // nothing is added and no callback runs.
        ShopCartService shopCartService = (ShopCartService) ARouter.getInstance().build("/library/ShopCartServiceImpl").navigation();
        if (shopCartService != null) {
            // The quantity is the fixed string "1"; a failed add produces no callback, and a
            // successful one picks the callback form by whether prdata was given.
            shopCartService.addShopCart(mpId, "1", new ShopCartService.AddShopCartListener() {
                @Override
                public void addCallBack(boolean success) {
                    if (success) {
                        if (recommendCallBack != null) {
                            if (prdata == null) {
                                recommendCallBack.addCart();
                            } else {
                                recommendCallBack.addCart(prdata);
                            }
                        }
                    }
                }
            });
        }
    }
}
