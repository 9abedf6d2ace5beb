/*
 * Binds a list of album posts, each row showing the poster's round avatar, name, text, a relative
 * time and a grid of image thumbnails. getView inflates or reuses a row through a ViewHolder kept
 * in the view's tag, then wires a forward button that copies the text to the clipboard and hands
 * prefixed image URLs to ShareManager. Tapping a thumbnail goes through setGridViewOnclik to
 * showImgViewPager, which opens a full-screen dialog that pages through that post's images and
 * tracks the shown index. The gridViewAdapter, imgDialog and shareManage fields are overwritten on
 * each bind, dialog or click, so each holds only the latest instance.
 */
package com.jalronex.tinsecret.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.customView.GlideCircleTransform;
import com.jalronex.tinsecret.customView.ImageViewPager;
import com.jalronex.tinsecret.gsonResponse.OfficialAlbumResponse;
import com.jalronex.tinsecret.shareNine.ShareManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OfficialAlbumListAdapter extends BaseAdapter {
    /**
     * Posts backing the rows, kept by reference from the constructor; getCount expects it to be
     * non-null.
     */
    private List<OfficialAlbumResponse.DataBean.AlbumsBean> mList;
    private Context mContext;
    /**
     * Holds only the most recently opened viewer dialog; its back button and page taps dismiss
     * whatever dialog this field holds when clicked.
     */
    private Dialog imgDialog;
    /**
     * Replaced on every getView call; setGridViewOnclik only checks that it is non-null, which
     * holds right after getView assigns it.
     */
    private OfficialAlbumGridAdapter gridViewAdapter;
    private ShareManager shareManage;//分享的对话框dialog

    public OfficialAlbumListAdapter(List<OfficialAlbumResponse.DataBean.AlbumsBean> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the post itself, while getItemId uses the row position as the id.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            // A null convertView means there is no recycled row, so one is inflated, its views are
            // looked up once, and they are stored in the tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.official_album_list, null, false);
                holder.gridView = (OfficialAlbumGridView) convertView.findViewById(R.id.grid_alum);
                holder.list_layout_forward = (LinearLayout) convertView.findViewById(R.id.list_layout_forward);
                holder.list_img_avatar = (ImageView) convertView.findViewById(R.id.list_img_avatar);//头像
                holder.list_text_time = (TextView) convertView.findViewById(R.id.list_text_time);//时间
                holder.list_text_name = (TextView) convertView.findViewById(R.id.list_text_name);//店铺名称
                holder.list_txt_title = (TextView) convertView.findViewById(R.id.list_txt_title);//文字
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every listener below captures this call's position, so rebinding a recycled row
            // replaces the listeners left from its previous position.
            if (mList != null) {
                if (holder.gridView != null) {
                    List<String> images = mList.get(position).getImages();
                    // The grid adapter receives the raw image names, while the forward and viewer
                    // paths prefix them with BaseActivity.imgResouse().
                    gridViewAdapter = new OfficialAlbumGridAdapter(mContext, images);
                    holder.gridView.setAdapter(gridViewAdapter);
                    //给当前的noScrollgridview添加点击事件
                    setGridViewOnclik(holder.gridView, position);
                }
                holder.list_layout_forward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built at click time from the post at this position; for example, a post
                        // with a.jpg and b.jpg yields two entries, each made of the prefix
                        // followed by the name.
                        List<String> images = new ArrayList<>();
                        for (String image : mList.get(position).getImages()) {
                            images.add(BaseActivity.imgResouse() + image);
                        }
                        String text = mList.get(position).getText();
                        // An empty or null text skips the clipboard and the toast, but the share
                        // still runs with the images.
                        if (!TextUtils.isEmpty(text)) {
                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cm.setPrimaryClip(ClipData.newPlainText("copy from app", text));
                            Toast.makeText(mContext, "文字已复制，分享时请粘贴！", Toast.LENGTH_SHORT).show();
                        }
                        shareManage = new ShareManager(mContext);
                        shareManage.setShareImage(images, "wchat", text);
                    }
                });
                // The avatar is loaded from UrlUtils.ImgUrl plus the user's avatar path,
                // centre-cropped and passed through GlideCircleTransform, with default_img shown
                // while it loads.
                GlideUtils.loadImageView(mContext, UrlUtils.ImgUrl + mList.get(position).getUser().getAvatar(), GlideUtils.requestOptions()
                        .centerCrop().placeholder(R.drawable.default_img).
                                transform(new GlideCircleTransform(mContext)), holder.list_img_avatar);
                holder.list_text_name.setText(mList.get(position).getUser().getUsername());
                holder.list_txt_title.setText(mList.get(position).getText());
                holder.list_text_time.setText(timeTransform(mList.get(position).getCreatedTime()));
            }
        } catch (Exception e) {
            // Any failure while binding is logged with its position; when the tag holds no
            // ViewHolder there is nothing to reset, so the failure is rethrown wrapped in
            // IllegalStateException.
            Log.e("OfficialAlbumList", "getView failed at position " + position, e);
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                throw new IllegalStateException(e);
            }
            // When a holder is available the row is blanked instead, so a recycled view does not
            // keep showing the previous post's grid, avatar or text.
            ViewHolder stale = (ViewHolder) convertView.getTag();
            if (stale.gridView != null) {
                stale.gridView.setAdapter(null);
            }
            stale.list_img_avatar.setImageResource(R.drawable.default_img);
            stale.list_text_name.setText("");
            stale.list_txt_title.setText("");
            stale.list_text_time.setText("");
        }
        return convertView;
    }


    /**
     * 给单个的girdview设置点击事件
     */

    public void setGridViewOnclik(GridView gridView, final int parentPosition) {
        // From getView this check always passes, because getView has just created the adapter; the
        // clicked cell's position becomes the viewer's starting page.
        if (gridViewAdapter != null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showImgViewPager(mList.get(parentPosition).getImages().size(), position, parentPosition);
                }
            });
        }
    }

    /**
     * conut fixes the pager's page count when the dialog opens; curPosition is zero-based but
     * shown one-based, so tapping the third of five thumbnails shows "3" and "5".
     */
    public void showImgViewPager(final int conut, int curPosition, final int parentPosition) {
        LogUtils.i("shareBatch==", "count---->" + conut + "        curPosition----->" + curPosition);
        imgDialog = new Dialog(mContext, R.style.fullDialog);
        imgDialog.getWindow().setWindowAnimations(R.style.img_enlarge);
        RelativeLayout linearLayout = (RelativeLayout) View.inflate(mContext, R.layout.img_dialogpager, null);
        ImageView back_Button = (ImageView) linearLayout.findViewById(R.id.img_back);
        final ImageViewPager view_pager = (ImageViewPager) linearLayout.findViewById(R.id.view_pager);
        TextView count_View = (TextView) linearLayout.findViewById(R.id.tv_img_count);
        final TextView currentView = (TextView) linearLayout.findViewById(R.id.tv_img_current_index);
        TextView content_View = (TextView) linearLayout.findViewById(R.id.tv_content);
        currentView.setText("" + (curPosition + 1));
        count_View.setText("" + conut);

        imgDialog.setContentView(linearLayout);
        imgDialog.setCanceledOnTouchOutside(true);
        imgDialog.show();

        back_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgDialog.dismiss();
            }
        });

        view_pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view that instantiateItem returned as its key.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {//预加载，滑动到当前的pager，上一个pager已经加载了
                // Each page is a new ImageView loading the prefix plus the image name at this
                // position from the post at parentPosition; the view itself is returned as the key
                // that isViewFromObject compares by identity.
                final ImageView imageView = new ImageView(mContext);
                LogUtils.i("official==", "imgPagerUrl--->" + BaseActivity.imgResouse() + mList.get(parentPosition).getImages().get(position));
                GlideUtils.loadImageView(mContext, BaseActivity.imgResouse() + mList.get(parentPosition).getImages().get(position),
                        GlideUtils.requestOptions().fitCenter().placeholder(R.drawable.default_img), imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Tapping the enlarged image closes the viewer, just like the back button.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgDialog.dismiss();
                    }
                });
                container.addView(imageView);
                view_pager.setObjectForPosition(imageView, position);
                return imageView;
            }

            @Override
            public int getCount() {
                return conut;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        // Jumps to the tapped image; onPageSelected then keeps the one-based counter in step with
        // swipes.
        view_pager.setCurrentItem(curPosition);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                currentView.setText("" + (position + 1));
            }
        });
    }

    /**
     * Caches a row's child views; it is stored in the row's tag and read back both in getView and
     * in its failure path.
     */
    private class ViewHolder {
        OfficialAlbumGridView gridView;
        ImageView list_img_avatar;
        TextView list_text_name, list_text_time, list_txt_title;
        LinearLayout list_layout_forward;
    }


    //时间转换显示
    public String timeTransform(int timeCreat) {
        // Turns a creation time in Unix seconds into a label: under an hour gives minutes, one to
        // 23 hours gives hours, and 24 hours or more gives the full date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The multiplication is done as long so the millisecond value does not overflow int.
        long creatTime = (long) timeCreat * 1000;
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        int timeSeconds = currentTime - timeCreat;
        int timeMinute = timeSeconds / 60;
        int timeHour = timeMinute / 60;

        LogUtils.i("time==", "timeMinute: " + timeMinute + "   timeHour: " + timeHour);
        LogUtils.i("time==", "currentTime: " + currentTime + "---------creatTime: " + timeCreat + "   相隔：" + timeSeconds);
        LogUtils.i("time==", "年月日： " + creatTime + "----" + format.format(creatTime));
        // Integer division truncates toward zero, so 0 to 59 seconds give "1分钟前"; 5400 seconds is
        // 90 minutes, which fails this branch, and 90 / 60 = 1 then gives "1小时前".
        if (timeMinute >= 0 && timeMinute < 60) {
            if (timeMinute == 0) {
                return "1分钟前";
            } else {
                return timeMinute + "分钟前";
            }
        } else if (timeHour > 0 && timeHour < 24) {
            return timeHour + "小时前";
        } else if (timeHour >= 24) {
            return format.format(creatTime);
        } else {
            // Reached only for creation times more than a minute in the future; for example, 120
            // seconds ahead gives -2 minutes and 0 hours, so every branch above fails.
            return "";
        }
    }
}
