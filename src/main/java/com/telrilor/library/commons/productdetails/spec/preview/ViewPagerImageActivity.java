/*
 * Full-screen image viewer. It reads a URL list, optional captions and a start position from the
 * launching Intent, then pages through the images in a ViewPager. initData depends on the views
 * that initView looks up. Each page is a PhotoView loaded through GlideUtil, and tapping the photo
 * closes the activity. On every page change the "n / total" counter is refreshed, along with the
 * caption for that index when captions exist.
 */
package com.telrilor.library.commons.productdetails.spec.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telrilor.library.R;
import com.telrilor.library.commons.common.CommonActivity;
import com.telrilor.library.utils.GlideUtil;
import com.telrilor.library.view.photoview.PhotoView;
import com.telrilor.library.view.photoview.PhotoViewAttacher;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看器，通过 ViewPager 实现图片切换
 */
public class ViewPagerImageActivity extends CommonActivity {

    /**
     * Shows the 1-based page over the total, e.g. "3 / 5" on the third of five images.
     */
    private TextView count;
    private ViewPager mViewPager;
    private TextView mTipTxt;

    @Override
    public int bindLayout() {
        return R.layout.produtdetail_activity_spec_view_pager;
    }

    @Override
    public void initView(Activity mContext) {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTipTxt = (TextView) this.findViewById(R.id.tip);
        count = (TextView) findViewById(R.id.count);
    }

    @Override
    public void initData(Context context) {


        // 从Intent中获取定位的item，以及url列表；
        ArrayList<String> URL = getIntent().getStringArrayListExtra("URL");
        // Captions are optional and indexed by page position; when null or empty, the caption view
        // is hidden below.
        final List<String> title = getIntent().getStringArrayListExtra("title");
        // Starting page index, 0 by default; the counter displays it as pos + 1.
        final int pos = getIntent().getIntExtra("position", 0);
        // 初始化VIewpager的Adapter
        mViewPager.setAdapter(new SamplePagerAdapter(URL));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {

            }

            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            // The counter is updated before the caption, so if title.get(pos) throws, e.g. for a
            // caption list shorter than the URL list, the exception is logged and the counter
            // stays correct.
            public void onPageSelected(int pos) {
                try {
                    count.setText(String.format("%d / %d", pos + 1, mViewPager.getAdapter().getCount()));
                    if (title != null && title.size() > 0) {
                        mTipTxt.setText(String.valueOf(title.get(pos)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The caption is set for page 0 here; when setCurrentItem below selects another page,
        // onPageSelected replaces it with that page's caption.
        if (title != null && title.size() > 0) {
            mTipTxt.setText(title.get(0));
        } else {
            mTipTxt.setVisibility(View.GONE);
        }

        // The counter is set directly so it is right even when pos is 0 and the page does not
        // change; with pos 2 and five URLs it reads "3 / 5".
        count.setText(String.format("%d / %d", pos + 1, mViewPager.getAdapter().getCount()));
        mViewPager.setCurrentItem(pos);
        // 点击退出
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    @Override
    protected boolean setStatusBar() {
        //透明状态栏
        QMUIStatusBarHelper.translucent(this);
        return true;
    }


    /**
     * Builds one PhotoView per URL when the ViewPager asks for it and removes it when the page is
     * destroyed. The view itself is the page object, which isViewFromObject matches by identity.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private List<String> sDrawables;

        public SamplePagerAdapter(List<String> URL) {
            sDrawables = URL;
        }

        @Override
        public int getCount() {
            return sDrawables.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // 配置PhotoView
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setBackgroundColor(Color.parseColor("#000000"));// 背景黑
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {
                    finish();
                }
            });
            // 设置图片
            String drawable = sDrawables.get(position);

            // Center-crops to 400x400, shows the replacement drawable while loading, on error and
            // for a null URL, and caches both the source and the transformed image on disk.
            RequestOptions myOptions = new RequestOptions()
                    .centerCrop()//居中剪切
                    .placeholder(R.drawable.lib_replactimage)
                    .error(R.drawable.lib_replactimage)
                    .override(400, 400)
                    .fallback(R.drawable.lib_replactimage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            GlideUtil.load(ViewPagerImageActivity.this, myOptions, drawable, 0, 0, photoView);

            // 配置宽高
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }

}
