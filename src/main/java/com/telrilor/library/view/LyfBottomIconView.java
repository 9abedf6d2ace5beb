/*
 * Draws one bottom-navigation tab. A layout inflated into this RelativeLayout holds a normal
 * icon-and-title block, a back-to-top block and a message badge. A host assigns a TabBean and a
 * position, then calls updateState to recolor the title and swap the icon. Clicks on the normal
 * block go to the registered listener, while the back-to-top icon posts a BACK_TO_TOP event on the
 * default EventBus. For position 0 only, changeToTop and reset slide the two blocks vertically by
 * 46dp and record the result in isBackToTop.
 */
package com.telrilor.library.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.lib.TabBean;
import com.telrilor.library.commons.event.MainPageScrollEvent;
import com.telrilor.library.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;

public class LyfBottomIconView extends RelativeLayout {

    private String url;
    private int mPosition;
    TextView tv_tab_title;
    TextView tv_tab_top;
    TextView tv_tab_msg;
    ImageView tv_tab_msg_tip;
    ImageView iv_tab_icon;
    ImageView iv_top;
    RelativeLayout rl_tab;
    RelativeLayout rl_normal;
    RelativeLayout rl_to_top;
    /**
     * True while the tab shows its back-to-top block. changeToTop sets it, reset clears it, and
     * updateState reads it to choose which block stays visible.
     */
    private boolean isBackToTop = false;
    /**
     * Holds two text colors: index 0 is unselected and index 1 is selected. The field is static,
     * so one array applies to every instance; when it is null, updateState falls back to resource
     * colors.
     */
    public static int[] colors;
    OnViewClickListener mViewClickListener;
    private TabBean mTabBean;
    private Context mContext;

    public LyfBottomIconView(Context context) {
        this(context, null);
    }

    public LyfBottomIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyfBottomIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        // Inflating with this view as the root attaches the layout's children to it, so the
        // lookups below find them.
        View view = View.inflate(mContext, R.layout.lib_layout_customer_tab_item,this);
        tv_tab_title = view.findViewById(R.id.tv_tab_title);
        iv_tab_icon =view.findViewById(R.id.iv_tab_icon);
        tv_tab_msg_tip = view.findViewById(R.id.tv_tab_msg_tip);
        tv_tab_msg = (TextView) view.findViewById(R.id.tv_tab_msg);
        rl_tab = view.findViewById(R.id.rl_tab);
        rl_normal = view.findViewById(R.id.rl_normal);
        rl_to_top = view.findViewById(R.id.rl_to_top);
        iv_top = view.findViewById(R.id.iv_top);
        tv_tab_top = view.findViewById(R.id.tv_tab_top);
        // Listeners are bound only after every view has been looked up, because they reference
        // rl_normal and iv_top.
        initListener();
    }

    private void initListener(){
        rl_normal.setOnClickListener(v -> {
            if (mViewClickListener != null){
                // Reports the values from setPosition and setTabBean; the position is 0 if
                // setPosition was never called.
                mViewClickListener.onClick(mPosition,mTabBean);
            }
        });

        iv_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainPageScrollEvent event = new MainPageScrollEvent();
                event.type = MainPageScrollEvent.BACK_TO_TOP;
                // The tab does no scrolling itself; the event carries the request to whatever
                // subscribes on the default bus.
                EventBus.getDefault().post(event);
            }
        });
    }


    private void updateView(){
        if (mPosition==2){
            rl_tab.setVisibility(GONE);
        } else {
            rl_tab.setVisibility(VISIBLE);
        }
    }

    /**
     * setTabBean must come first, because mTabBean is read without a null check. The translations
     * run with zero duration, so they apply at once. For position 0, a selected tab in back-to-top
     * state shows rl_to_top, and every other case shows rl_normal.
     */
    public void updateState(boolean isSelect){
        if (mPosition == 0){
            if (isBackToTop && isSelect){
                translate(rl_normal,0,0, -DensityUtils.dip2px(46),View.INVISIBLE);
                translate(rl_to_top,0,DensityUtils.dip2px(46),0,View.VISIBLE);
            } else {
                translate(rl_normal,0,-DensityUtils.dip2px(46), 0,View.VISIBLE);
                translate(rl_to_top,0,0, DensityUtils.dip2px(46),View.INVISIBLE);
            }
        }
        if (colors!=null){
            tv_tab_title.setTextColor(isSelect?colors[1]:colors[0]);
            tv_tab_top.setTextColor(isSelect?colors[1]:colors[0]);
        }else{
            tv_tab_title.setTextColor(getResources().getColor(isSelect? R.color.base_333333:R.color.text_min_grey));
            tv_tab_top.setTextColor(getResources().getColor(isSelect? R.color.base_333333:R.color.text_min_grey));
        }

        // Types 1 and 2 take icons from resid, with the unselected drawable at index 0 and the
        // selected one at index 1. Any other type loads an image from src or srcUsed.
        if (mTabBean.__type==1 || mTabBean.__type==2 ) {
            tv_tab_title.setText(mTabBean.text);
           iv_tab_icon.setImageResource(isSelect ? mTabBean.resid[1] : mTabBean.resid[0]);
        } else{
            String src = mTabBean.src;
            String srcUsed = mTabBean.srcUsed;
            tv_tab_title.setText(mTabBean.text);
            // A selected tab shows srcUsed and an unselected tab shows src; the request is tied to
            // this view.
            Glide.with(this).load(isSelect?srcUsed:src).into(iv_tab_icon);
        }

    }


    public void setTabBean(TabBean tabBean) {
        mTabBean = tabBean;
        // The navigator reads a tab's url through getUrl, so the url is copied from the bean here.
        setUrl(tabBean.getUrl());
    }

    public TabBean getTabBean() {
        return mTabBean;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setPosition(int position){
        mPosition = position;
    }

    public int getPosition(){
        return mPosition;
    }

    public void setColors(int[] colors) {
        // Writes the static field, so it changes the colors of every tab instance, not only this
        // one.
        this.colors = colors;
    }

    public void setTabMsgTipVisiblity(int visibility){
        if (null!=tv_tab_msg_tip) {
            tv_tab_msg_tip.setVisibility(visibility);
        }
    }
    public void setTabMsgVisiblity(int visibility){
        if (null!=tv_tab_msg) {
            tv_tab_msg.setVisibility(visibility);
        }
    }
    public void setTabMsg(String msg){
        if (null!=tv_tab_msg) {
            tv_tab_msg.setText(msg);
        }
    }

    public void setViewClickListener(OnViewClickListener viewClickListener){
        this.mViewClickListener = viewClickListener;
    }

    public interface OnViewClickListener{
        void onClick(int postion,TabBean tabBean);
    }


    public void changeToTop(){
        // Only the first tab animates, and only from the normal state; repeated calls do nothing
        // until reset clears the flag.
        if (mPosition == 0 && !isBackToTop){
            translate(rl_normal,300,0, -DensityUtils.dip2px(46),View.INVISIBLE);
            translate(rl_to_top,300,DensityUtils.dip2px(46),0,View.VISIBLE);
            isBackToTop = true;
        }
    }

    public void reset(){
        if (mPosition == 0 && isBackToTop){
            translate(rl_normal,300,-DensityUtils.dip2px(46), 0,View.VISIBLE);
            translate(rl_to_top,300,0, DensityUtils.dip2px(46),View.INVISIBLE);
            isBackToTop = false;
        }
    }

    /**
     * Animates translationY from y to yBy over the given milliseconds, then applies visibility
     * when the animation ends. Example: changeToTop moves rl_normal from 0 to -46dp (up and out)
     * and rl_to_top from +46dp to 0 (in from below).
     */
    private void translate(final View view, int time, float y, float yBy, final int visibility){
        final ObjectAnimator animator=ObjectAnimator.ofFloat(view,"translationY",y,yBy);
        animator.setDuration(time);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
            }
        });
        // With a nonzero duration, the view is first made visible so the slide can be seen, even
        // when it ends INVISIBLE. With zero duration, only the end listener sets visibility.
        if (time!=0){
            view.setVisibility(VISIBLE);
        }
        animator.start();
    }
}
