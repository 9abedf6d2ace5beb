/*
 * Binds the parts shared by every post card in the two-column discovery feed: author, title, view
 * count and like state. setPublicData stores the bean, position and context, fills the views and
 * attaches click handlers. updateHeight then sizes the root from the fixed bottom height plus the
 * title height chosen during binding, and subclasses add their media frame to that sum. onClick
 * has two paths. Author, title and card taps open the post detail route with feedId. Star and
 * count taps toggle the like locally, flip upFlag and report it through communityCallBack.
 */
package com.telrilor.library.commons.discovery.holder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.community.CommunityUser;
import com.telrilor.library.commons.discovery.bean.FriendMessage;
import com.telrilor.library.commons.discovery.bean.FriendMessageItem;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.config.RunningEnv;
import com.telrilor.library.helper.AnimatorHelper;
import com.telrilor.library.proxy.ViewClickProxy;
import com.telrilor.library.utils.DensityUtils;
import com.telrilor.library.utils.GlideUtil;
import com.qmuiteam.qmui.layout.QMUILinearLayout;

//帖子holder中获取组件的公共代码就用基类来做,点赞的方法用接口来做回掉
public class ComBaseHolder extends  BaseDiscoveryCommunityHolder implements View.OnClickListener {
    public final FrameLayout adactivity_root;//最外层的FrameLayout
    private final ImageView iv_header;//头像
    private final ImageView iv_star;//收藏标记
    private final TextView tv_releasing;//浏览量
    private final TextView tv_username;//用户名
    private final TextView text_comment_count;//收藏数
    public final TextView tv_activity_title;//标题
    private final QMUILinearLayout cardview;//活动卡片(方便设置背景和边距)
    /**
     * Set on every bind, even when null; subclasses read it to choose placeholders, and onClick
     * reads it for feedId and upFlag.
     */
    public FriendMessage friendCircleBean;
    public int position;
    private Context mContext;
    /**
     * Half of the screen width left after subtracting 41dp of margins; subclasses use it to size
     * their media frames.
     */
    public final float cardWidth;//这个卡片的宽度(部分逻辑会用到)
    private float maxLine;//标题是否能在一行内显示全
    /**
     * The fixed 72dp of the card outside the title and media; every updateHeight starts from it.
     */
    public final int bottomHeight;//除中间额外高度部分以外的其他部分高度之和(这个在更新的时候会用到)
    public final int screenWidth;

    public ComBaseHolder(View baseView) {
        super(baseView);
        adactivity_root = baseView.findViewById(R.id.adactivity_root);
        iv_header = baseView.findViewById(R.id.iv_header);
        iv_star = baseView.findViewById(R.id.iv_star);
        tv_releasing = baseView.findViewById(R.id.tv_releasing);
        tv_username = baseView.findViewById(R.id.tv_username);
        text_comment_count = baseView.findViewById(R.id.text_comment_count);
        tv_activity_title = baseView.findViewById(R.id.tv_activity_title);
        cardview = baseView.findViewById(R.id.cardview);
        bottomHeight = DensityUtils.dip2px(72) ;
        int radiusPx = DensityUtils.dip2px(5);
        int shadowElevation = DensityUtils.dip2px(4);
        // cardview may be missing from a layout, so corners and shadow are applied only when it
        // exists.
        if (cardview!=null){
            cardview.setRadiusAndShadow(radiusPx, shadowElevation, 0.28f);
        }
        // Example: on a screen 1080 px wide where 41dp converts to 123 px, cardWidth = (1080 -
        // 123) * 0.5 = 478.5.
        screenWidth = RunningEnv.getScreenWidth();
        //两列卡片,减去边距后取一半
        cardWidth = (screenWidth - DensityUtils.dip2px(41))*0.5f;
    }

    /**
     * 这个是各个子类Holder的公共部分
     * @param mContext
     * @param friendCircleBean
     * @param position
     */
    public void setPublicData(Context mContext, FriendMessage friendCircleBean, int position) {
        try {
            // Bean, position and context are stored before the null check, so a later click or
            // subclass call sees the current values even when binding stops early.
            this.friendCircleBean =friendCircleBean;
            this.position = position ;
            this.mContext = mContext;
            if (friendCircleBean==null || friendCircleBean.post==null)return;
            FriendMessageItem post = friendCircleBean.post;//获取内容
            tv_releasing.setText(friendCircleBean.getViewCount());//浏览量
            if (TextUtils.isEmpty(post.content)){
                tv_activity_title.setVisibility(View.GONE);
            }else {
                // A maxLine above 0.97, or any newline in the content, gives the title the 50dp
                // height; otherwise it gets 35dp. For example, 0.98 gives 50dp and 0.5 with no
                // newline gives 35dp.
                maxLine = post.getMaxLine();
                ViewGroup.LayoutParams layoutParams = tv_activity_title.getLayoutParams();
                if (maxLine>0.97||post.content.contains("\n")){
                    layoutParams.height = DensityUtils.dip2px(50);
                }else {
                    layoutParams.height = DensityUtils.dip2px(35);
                }
                tv_activity_title.setVisibility(View.VISIBLE);
                String subContent = post.content;
                tv_activity_title.setText(subContent);//标题
            }
            //收藏数(由于是从0开始的,所以大于0才正常显示)
            if (TextUtils.isEmpty(friendCircleBean.post.upCt)||"0".equals(friendCircleBean.post.upCt)||"null".equals(friendCircleBean.post.upCt)){
                text_comment_count.setText("赞");
            }else {
                // Values that pass the string checks are still parsed: "-3" shows the placeholder,
                // "12" shows 12, and "abc" throws and falls back to the placeholder.
                try {
                    if (Integer.parseInt(friendCircleBean.post.upCt)<=0){
                        text_comment_count.setText("赞");
                    }else {
                        text_comment_count.setText(friendCircleBean.post.upCt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    text_comment_count.setText("赞");
                }
            }
            // An upFlag of 1 means liked, shown with the filled icon and the main color; any other
            // value shows the outline icon in c333333.
            iv_star.setImageResource((friendCircleBean.post.upFlag==1?R.drawable.discovery_icon_favorited:R.drawable.discovery_icon_favorite));
            text_comment_count.setTextColor(mContext.getResources().getColor(
                    friendCircleBean.post.upFlag==1?R.color.mainColor:R.color.c333333));

            // One proxy is shared by all navigation targets, while the star and the count listen
            // on the holder directly.
            ViewClickProxy viewClickProxy = new ViewClickProxy(this);
            CommunityUser userContext = post.userContext;//获取用户信息
            // Without userContext, the name and avatar are not touched here and the name gets no
            // click listener.
            if (userContext!=null){
                tv_username.setOnClickListener(viewClickProxy);
                tv_username.setText(userContext.nickname);
                GlideUtil.load(mContext, userContext.avatarUrl, iv_header);//头像
            }
            iv_header.setOnClickListener(viewClickProxy);
            adactivity_root.setOnClickListener(viewClickProxy);
            tv_activity_title.setOnClickListener(viewClickProxy);

            iv_header.setOnClickListener(viewClickProxy);
            iv_star.setOnClickListener(this);
            text_comment_count.setOnClickListener(this);
        } catch (Exception e) {
            // Any failure stops binding midway, and fields set before it keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * 帖子标题和图片没有那么多行动态调整高度
     */
    public void updateHeight() {
        try {
            // Example: with bottomHeight 216 and a visible title of 150 px, the root becomes 366
            // px; with the title GONE it stays 216.
            ViewGroup.LayoutParams layoutParamsroot = adactivity_root.getLayoutParams();
            if (tv_activity_title.getVisibility()==View.VISIBLE){
                 ViewGroup.LayoutParams contentParams = tv_activity_title.getLayoutParams();
                 layoutParamsroot.height = bottomHeight+ contentParams.height ;
            }else {
                layoutParamsroot.height = bottomHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The navigation branch always returns, so a view can never trigger both navigation and a like
     * in one click.
     */
    @Override
    public void onClick(View v) {
        if (adactivity_root==v||iv_header==v||tv_activity_title==v||tv_username==v){
            // With a null bean or post there is no navigation, but the early return still ends the
            // click.
            if (friendCircleBean!=null && friendCircleBean.post!=null){
                Bundle bundle = new Bundle();
                bundle.putString("feedId",friendCircleBean.feedId);
                ARouter.getInstance().build("/community/DiscoveryPostDetailActivity").with(bundle).navigation();
            }
            return;
        }
        if (v == iv_star||v==text_comment_count) {
            try {
                // When needLogin returns true the click ends with icon, count and upFlag
                // unchanged.
                if (JumpUtils.needLogin()){
                    return;
                }
                // Without a callback nothing changes, so the local like state only moves when the
                // callback is told.
                if (communityCallBack!=null){
                    // The icon is picked from the pre-click upFlag, so a liked post now shows the
                    // outline icon, and the reverse.
                    iv_star.setImageResource((friendCircleBean.post.upFlag==1?R.drawable.discovery_icon_favorite:R.drawable.discovery_icon_favorited));
                    communityCallBack.favorite(position,friendCircleBean.feedId);
                    AnimatorHelper.scaleView(iv_star, null);
                    // The count comes from the displayed text, not upCt. For example, "赞" reads as
                    // 0 and a like shows "1"; unliking from "1" gives 0 and shows "赞" again.
                    String countStr = text_comment_count.getText().toString();
                    if ("赞".equals(countStr)){
                        countStr = "0";
                    }
                    int count = Integer.parseInt(countStr);
                    if (friendCircleBean.post.upFlag==1){
                        count--;
                        text_comment_count.setTextColor(mContext.getResources().getColor(R.color.c666666));
                    }else {
                        count++;
                        text_comment_count.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                    }
                    if (count<=0){
                        text_comment_count.setText("赞");
                    }else {
                        text_comment_count.setText(String.valueOf(count));
                    }
                    // upFlag is flipped last so that every branch above reads the pre-click state.
                    friendCircleBean.post.upFlag = (friendCircleBean.post.upFlag==1?0:1);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
