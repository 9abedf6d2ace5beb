/*
 * Shows a video ad card. loadVideo first puts a local drawable into the cover view, then sizes
 * video_root from the cover's height-to-width ratio and the inherited cardWidth. It substitutes a
 * status placeholder for failed or in-progress posts and loads the cover through
 * GlideUtil.loadNoreplace. friendCircleBean comes from setPublicData, which must run first.
 * updateHeight then adds bottomHeight, the visible title and video_root's height to get the root
 * height.
 */
package com.telrilor.library.commons.discovery.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrilor.library.R;
import com.telrilor.library.commons.discovery.bean.VideoBean;
import com.telrilor.library.utils.GlideUtil;

/**
 * 广告类型ViewHolder(视频)
 */
public class ADVideoHolder extends ComBaseHolder  {
    private final ImageView iv_activity_top;
    private final ImageView iv_video_status;
    private final RelativeLayout video_root;

    public ADVideoHolder(View inflate) {
        super(inflate);
        iv_activity_top = inflate.findViewById(R.id.iv_activity_top);
        iv_video_status = inflate.findViewById(R.id.iv_video_status);
        video_root = inflate.findViewById(R.id.video_root);
    }

    public void loadVideo(Context mContext, VideoBean imageBean) {
        try {
            // Setting the local drawable first means the view never keeps a previous item's cover
            // before the new URL is applied.
            iv_activity_top.setImageResource(R.drawable.lib_replactimage);
            if (imageBean.getHeight() != 0 && imageBean.getWidth() != 0) {
                // The upper clamp here is 1.6, against 1.4 for image ads. With cardWidth 478.5, a
                // scale of 1.8 becomes 1.6, so video_root is 478 x 765 px.
                double scale = imageBean.getHeight() / imageBean.getWidth();
                //宽高比限制在0.6~1.6之间
                if (scale > 1.6) {
                    scale = 1.6;
                }
                if (scale < 0.6) {
                    scale = 0.6;
                }
                // video_root is resized rather than the ImageView, and updateHeight reads this
                // same height.
                ViewGroup.LayoutParams layoutParams = video_root.getLayoutParams();
                layoutParams.width = (int) cardWidth;
                layoutParams.height = (int) (scale  *cardWidth);
            }
            //发布失败/发布中显示占位图
            if ("0".equals(friendCircleBean.status)) {
                // The placeholder replaces imageSourceUrl on the bean itself, so it remains there
                // after this call.
                imageBean.imageSourceUrl = "http://m.static.example/activity-static/images/img_release_failure_video.png";
            } else if ("2".equals(friendCircleBean.status)) {
                imageBean.imageSourceUrl = "http://m.static.example/activity-static/images/img_releasing_video.png";
            }
            GlideUtil.loadNoreplace(mContext, imageBean.imageSourceUrl, iv_activity_top);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same sum as the image card, with video_root as the middle part. For example, 216 +
     * 105 + 765 gives 1086 px.
     */
    @Override
    public void updateHeight(){
        try {
            ViewGroup.LayoutParams layoutParamsroot = adactivity_root.getLayoutParams();
            ViewGroup.LayoutParams cardviewLayoutParams = video_root.getLayoutParams();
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
