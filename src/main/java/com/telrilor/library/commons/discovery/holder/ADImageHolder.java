/*
 * Shows an image ad card in the two-column feed, reusing the header, title and like views bound by
 * ComBaseHolder. loadImage sizes the picture frame from the image's height-to-width ratio and the
 * inherited cardWidth. It swaps in a placeholder URL when the post status marks it failed or in
 * progress, then loads the picture with Glide. It reads friendCircleBean, so setPublicData must
 * run first; otherwise the status check throws and the handler skips the load. updateHeight reads
 * the frame height set by loadImage, so it belongs after it.
 */
package com.telrilor.library.commons.discovery.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telrilor.library.R;
import com.telrilor.library.commons.discovery.bean.ImageBean;

/**
 * 广告类型ViewHolder(图片)
 */
public class ADImageHolder extends ComBaseHolder  {
    private final ImageView iv_activity_top;
    private final FrameLayout fl_activity_top;

    public ADImageHolder(View inflate) {
        super(inflate);
        iv_activity_top = inflate.findViewById(R.id.iv_activity_top);
        fl_activity_top = inflate.findViewById(R.id.fl_activity_top);
    }

    /**
     * Height over width gives the frame height as a fraction of cardWidth. A zero width or height
     * skips resizing and leaves the frame at its previous layout size.
     */
    public void loadImage(Context mContext, ImageBean imageBean) {
        try {
            if (imageBean.getHeight() != 0 && imageBean.getWidth() != 0) {
                // Example: with cardWidth 478.5, a scale of 2.0 clamps to 1.4, giving a 478 x 669
                // px frame; a scale of 0.3 clamps to 0.6, giving 478 x 287 px.
                double scale = imageBean.getHeight() / imageBean.getWidth();
                //宽高比限制在0.6~1.4之间
                if (scale > 1.4) {
                    scale = 1.4;
                }
                if (scale < 0.6) {
                    scale = 0.6;
                }
                // The params object is edited in place with no setLayoutParams or requestLayout
                // call here, so the size applies at the next layout pass.
                ViewGroup.LayoutParams layoutParams = fl_activity_top.getLayoutParams();
                layoutParams.width = (int) cardWidth;
                layoutParams.height = (int) (scale  *cardWidth);
            }
            //发布失败/发布中显示占位图
            if ("0".equals(friendCircleBean.status)) {
                // The placeholder is written into the bean's own sourceUrl, so the substitution
                // remains on imageBean after this call.
                imageBean.sourceUrl = "http://m.static.example/activity-static/images/img_release_failure_video.png";
            } else if ("2".equals(friendCircleBean.status)) {
                imageBean.sourceUrl = "http://m.static.example/activity-static/images/img_releasing_video.png";
            }
            Glide.with(mContext).load(imageBean.sourceUrl).into(iv_activity_top);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Root height is bottomHeight plus the title height when it is visible, plus the frame height.
     * For example, 216 + 150 + 669 gives 1035 px.
     */
    @Override
    public void updateHeight(){
        try {
            ViewGroup.LayoutParams layoutParamsroot = adactivity_root.getLayoutParams();
            ViewGroup.LayoutParams cardviewLayoutParams = fl_activity_top.getLayoutParams();
            if (tv_activity_title.getVisibility()==View.VISIBLE){
                 ViewGroup.LayoutParams contentParams = tv_activity_title.getLayoutParams();
                 layoutParamsroot.height = bottomHeight+ contentParams.height + cardviewLayoutParams.height;
            }else {
                layoutParamsroot.height = bottomHeight+cardviewLayoutParams.height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
