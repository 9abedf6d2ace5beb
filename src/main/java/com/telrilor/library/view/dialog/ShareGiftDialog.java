/*
 * Shows a gift-share dialog after a payment. The constructor stores the context and payment
 * result, then builds the view at once. A remote background image loads into the layout. Tapping
 * the image area routes to the gift-share screen with the order's code and promotion type, and the
 * close icon only dismisses.
 */
package com.telrilor.library.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.pay.PaySuccessInfoBean;
import com.telrilor.library.commons.router.JumpUtils;

public class ShareGiftDialog extends Dialog {
    private Context context;
    private PaySuccessInfoBean bean;

    public ShareGiftDialog(Context context, int themeResId,PaySuccessInfoBean response) {
        super(context, themeResId);
        this.context=context;
        this.bean=response;
        initDialog();
    }


    private void initDialog() {
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_share_gift,null);

        RelativeLayout share_image = view.findViewById(R.id.rl_bg);
        ImageView image_close = view.findViewById(R.id.image_close);
        ImageView iv_bg=view.findViewById(R.id.iv_bg);
        // The image loads asynchronously, so gift_bg shows first and stays if the request fails or
        // the model is null. RGB_565 uses two bytes per pixel instead of four, and ALL caches both
        // the original and the resized result on disk.
        Glide.with(context)
                .load("https://static.shop.example/files/cms/image/1560504990155_5384.png")
                .apply( new RequestOptions()
                        .disallowHardwareConfig()
                        .placeholder(R.drawable.gift_bg)
                        .error(R.drawable.gift_bg)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .fallback(R.drawable.gift_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(iv_bg);
        setContentView(view);

        share_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("ORDERCODE", bean.orderCode);
                // Concatenating with an empty string turns the promotion type into its text form
                // (for example 2 becomes "2") because the bundle key holds a String.
                bundle.putString("GIFTTYPE",   bean.orderPromotionType+"");
                JumpUtils.toActivity("tinsecretapp://giftshare",bundle);
                dismiss();
            }
        });
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


}
