/*
 * Cart bar for a single merchant with a slide-up panel listing the cart contents. initData stores
 * merchantId and asks the CartViewPresentImpl presenter for the cart. The presenter answers
 * through initCart, which flattens the first merchant's product groups into rows for
 * ShopCartItemAdapter and updates the badge, the total and the checkout button against the minimum
 * given to setCost. Row edits go to dealShopCarAdd or dealShopCarMinus. These remember the product
 * and count view so confirmAddCar and confirmMinusCar can adjust them before reloading. The panel
 * moves from INIT to SHOW on the first tap and then toggles between SHOW and DISMISS. setCost and
 * initData should run before loading and editing, because sendCost and merchantId are read from
 * fields.
 */
package com.telrilor.library.view.cartView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.classification.Summary;
import com.telrilor.library.commons.bean.merchant.MerchantList;
import com.telrilor.library.commons.bean.product.ProductGroups;
import com.telrilor.library.commons.bean.product.ProductList;
import com.telrilor.library.commons.bean.product.Promotion;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.dot.bean.UbtPageData;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.commons.service.DotService;
import com.telrilor.library.commons.service.ShopCartService;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.view.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 购物车
 */
public class ShopCartView extends RelativeLayout implements View.OnClickListener,CartView{

    /**
     * Panel states: INIT until the list is first opened, after which unfold toggles between SHOW
     * and DISMISS.
     */
    private final int INIT = 0;
    private final int SHOW = 1;
    private final int DISMISS = 2;
    private int status = INIT;
    private RecyclerView recyclerView;
    private TextView clearView;
    private TextView businessState;
    private TextView activitiesTv;
    /**
     * Count view of the row that sent the latest add or minus. Only one is remembered, so a second
     * request before the first is confirmed replaces it.
     */
    private ShoppingCountView mCountView;

    private TextView confirmView;
    private TextView priceView;
    private TextView countView;
    private TextView tipView;
    private ImageView carView;
    private View contentView;
    private View backgroundView;
    private View bottomView;
    private ObjectAnimator contentInside;
    private ObjectAnimator contentOutside;
    private ObjectAnimator backgroundInside;
    private ObjectAnimator backgroundOutside;
    /**
     * Slide distance, equal to the measured content height plus the bottom bar height. It is
     * computed once after the first layout.
     */
    private float translationY;
    private Context mContext;
    private ShopCartItemAdapter itemAdapter;
    private ShopCartInfo cartInfo;
    private CartViewPresentImpl mPresenter;
    /**
     * When true, the next initCart skips updateOutData. It is reset to false after every initCart
     * that gets past the null check.
     */
    private boolean isUpdate;
    private UpdateData listener;
    private CartViewActionListener cartViewActionListener;
    private CustomDialog dialog;
    /**
     * Minimum order amount as text. initCart parses it to gate checkout and also shows it in the
     * disabled button label.
     */
    private String sendCost;
    /**
     * True while a show or hide animation runs, so unfold ignores taps until it ends.
     */
    private boolean isAnimating;
    private DotService dotService;
    /**
     * Product of the latest add or minus request; confirmAddCar and confirmMinusCar change its
     * num.
     */
    private ProductList mBean;
    /**
     * When non-empty, the two-argument edit methods also record a tracking event.
     */
    private String dotschema;
    /**
     * Merchant sent with every fetch, clear, add and minus request; set only by initData.
     */
    private String merchantId;

    public void setDotSchemaType(String dotschema){
        this.dotschema=dotschema;
    }

    public void setListener(UpdateData listener) {
        this.listener = listener;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public ShopCartView(Context context) {
        this(context,null);
    }

    public ShopCartView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ShopCartInfo getShopCartInfo() {
        return cartInfo;
    }

    public ShopCartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ShopCartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        // Looked up by ARouter path and may be null; both dot methods check for that.
        if(dotService==null){
            dotService = (DotService) ARouter.getInstance().build("/library/DotServiceImpl").navigation();

        }
        mContext =context;
        setClipChildren(false);
        setClipToPadding(false);

        // Attached to this layout, so the returned root is this view and its children can be
        // looked up through it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_shopcart_layou, this, true);
        dialog = new CustomDialog(mContext,mContext.getString(R.string.clear_car_tips),
                mContext.getString(R.string.quit),
                mContext.getString(R.string.clear));
        dialog.SetCustomDialogCallBack(new CustomDialog.CustomDialogCallBack() {
            @Override
            public void confirm(boolean confirm) {
                // The cart is cleared only when the dialog callback reports false (the clear
                // button); the clear listener is told then.
                if(!confirm){
                    if (cartViewActionListener != null) {
                        cartViewActionListener.clear();
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("merchantId", merchantId);
                    map.put("modeType","1");
                    // The clear request uses the merchantId stored by initData. The presenter then
                    // calls clearShopCart, which reloads.
                    mPresenter.clearCartList(map);
                }
            }
        });
        bottomView =view.findViewById(R.id.common_bottom_rl);
        clearView=(TextView) view.findViewById(R.id.shopcart_content_clear);
        businessState=(TextView) view.findViewById(R.id.businessState);

        activitiesTv=(TextView) view.findViewById(R.id.tv_activities);
        clearView.setOnClickListener(this);

        carView=(ImageView) view.findViewById(R.id.shop_cart_iv);
        carView.setOnClickListener(this);

        confirmView=(TextView) view.findViewById(R.id.shopcart_charge_tv);
        confirmView.setOnClickListener(this);
        countView=(TextView) view.findViewById(R.id.shopcart_num_tv);
        priceView=(TextView) view.findViewById(R.id.shopcart_price_tv);
        tipView=(TextView) view.findViewById(R.id.shopcart_tip_tv);

        mPresenter = new CartViewPresentImpl(this);

        // Starts with no data. It is attached to the RecyclerView only when the panel is first
        // opened in initWindow.
        itemAdapter=new ShopCartItemAdapter(null);
        itemAdapter.setListener(this);
        // Rows animate toward the count badge returned by getCarView.
        itemAdapter.setTargetView(getCarView());
    }

    public TextView getCarView(){
        return countView;
    }


    /**
     * In the INIT branch, status becomes SHOW before the posted setup has built the animators or
     * started showing.
     */
    private void unfold(){
        if (isAnimating) {
            return;
        }
        if(status==SHOW){
            dismissWindow();
            status= DISMISS;
            if(cartViewActionListener!=null){
                cartViewActionListener.onPopHide();
            }
        }else if(status==DISMISS){
            showWindow();
            status= SHOW;
            if(cartViewActionListener!=null){
                cartViewActionListener.onPopShow();
            }
        }else{
            initWindow();
            status=SHOW;
            if(cartViewActionListener!=null){
                cartViewActionListener.onPopShow();
            }

        }

    }

    /**
     * Views are looked up on first open. The content stays invisible until the show animation
     * starts, so it is not drawn before it has been moved down.
     */
    private void initWindow(){
        recyclerView=(RecyclerView) findViewById(R.id.shopcart_item_rv);
        contentView =findViewById(R.id.common_content_rl);
        backgroundView =findViewById(R.id.shopcart_backgroup_view);
        backgroundView.setOnClickListener(this);
        contentView.setVisibility(INVISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(itemAdapter);


        // Posted so the measurements are taken after layout. For example, content 600px and bottom
        // bar 50px give animators that slide between 650 and 0.
        post(new Runnable() {
            @Override
            public void run() {
                translationY=contentView.getMeasuredHeight()+bottomView.getMeasuredHeight();

                contentInside = ObjectAnimator.ofFloat(contentView, "translationY", translationY,0);
                contentOutside = ObjectAnimator.ofFloat(contentView, "translationY",0 , translationY);


                backgroundInside = ObjectAnimator.ofFloat(backgroundView, "alpha", 0,1f);
                backgroundOutside = ObjectAnimator.ofFloat(backgroundView, "alpha",1f ,0);

                showWindow();
            }
        });


    }



    /**
     * Open shows the checkout bar and hides the business-state label; closed does the reverse.
     */
    public void setStatus(boolean isOpen){
        if(isOpen){
            bottomView.setVisibility(VISIBLE);
            businessState.setVisibility(GONE);
        }else{
            bottomView.setVisibility(GONE);
            businessState.setVisibility(VISIBLE);
        }
    }

    public void setDeliveryCost(String deliveryCost){
        if(tipView!=null){
            // Shows the delivery fee text after a fixed label and the ¥ sign.
            tipView.setText("另需配送费 ¥"+deliveryCost);
        }
    }

    public void initData(String merchantId){
        this.merchantId=merchantId;
        Map<String, String> map = new HashMap<>();
        map.put("merchantId", merchantId);
        map.put("modeType","1");
        // The extra "v" entry is sent only on this fetch, not on the clear or minus requests.
        map.put("v","1.2");
        mPresenter.getCartList(map);
    }

    public void setCost(String cost){
        sendCost=cost;
    }

    /**
     * Plays the content slide-in and the background fade-in together over 500ms. It relies on the
     * animators built in initWindow, and makes both views visible when it starts.
     */
    private void showWindow(){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(contentInside).with(backgroundInside);
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating =true;
                contentView.setVisibility(VISIBLE);
                backgroundView.setVisibility(VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating =false;


            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    private void dismissWindow(){
        AnimatorSet animatorSet = new AnimatorSet();

        // Guards against the outside animators not having been built yet by the posted setup.
        if(contentOutside!=null && backgroundOutside!=null){
            animatorSet.play(contentOutside).with(backgroundOutside);
        }
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating =true;

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating =false;
                // Hidden after the slide-out so the background no longer takes taps.
                contentView.setVisibility(GONE);
                backgroundView.setVisibility(GONE);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.shopcart_content_clear) {
            if(dialog!=null){
                dialog.show();
            }
        }else if(view.getId() == R.id.shopcart_backgroup_view){
            // This path hides only from SHOW and calls onPopHide, like unfold.
            if (status == SHOW) {
                dismissWindow();
                status = DISMISS;
                if(cartViewActionListener!=null){
                    cartViewActionListener.onPopHide();
                }
            }
        }else if(view.getId() == R.id.shop_cart_iv){
            unfold();
        }else if(view.getId() == R.id.shopcart_charge_tv){
            // 需要先登陆
            if(!GlobalUser.INSTANCE.isLogin()){
                JumpUtils.toActivity("tinsecretapp://tstlogin");
            }else{
                comfirmOrder();
            }

        }
    }

    @Override
    public void onNetError(String TAG, String error) {

    }

    @Override
    public void onNetFinish(String TAG, String msg) {

    }

    @Override
    public void onNetStart(String TAG, String msg) {

    }

    @Override
    public void clearShopCart() {
        // Called after a clear; reloads the cart for the same merchant.
        initData(merchantId);
    }

    @Override
    public void initCart(ShopCartInfo shopCartInfo) {
        // A null result leaves the current list and bar unchanged.
        if(shopCartInfo==null){
            return;
        }
        try {
            cartInfo=shopCartInfo;
            // The list is emptied and rebuilt in place, then refreshed once by
            // notifyDataSetChanged below.
            itemAdapter.setNewData(null);
            if(cartInfo!=null){
                if(cartInfo.getMerchantList()!=null && cartInfo.getMerchantList().size()>0){
                    // Only the first merchant in the result is shown.
                    MerchantList merchantList=cartInfo.getMerchantList().get(0);
                    if(merchantList!=null && merchantList.getProductGroups()!=null && merchantList.getProductGroups().size()>0){

                        // Each non-empty group adds one header and then its products; empty groups
                        // add nothing. A group without a promotion gets a placeholder header,
                        // stored on the group. For example, groups A (promotion, 2 items), B
                        // (none, 1 item) and C (empty) give: A header, a1, a2, placeholder, b1.
                        for(ProductGroups productGroups :merchantList.getProductGroups()){
                            if(productGroups.getProductList()!=null&&productGroups.getProductList().size()>0){
                                if(productGroups.getPromotion()==null){
                                    Promotion promotion=new Promotion();
                                    promotion.setDisplayName("以下商品不参加活动");
                                    productGroups.setPromotion(promotion);
                                }
                                itemAdapter.getData().add(productGroups.getPromotion());
                                itemAdapter.getData().addAll(productGroups.getProductList());
                            }
                        }
                    }
                }
            }
            itemAdapter.notifyDataSetChanged();

            Summary summary=cartInfo.getSummary();
            // With no summary the bar shows the empty state: no badge, placeholder price text,
            // hidden tip and checkout disabled.
            if (summary==null){
                countView.setVisibility(GONE);
                priceView.setText("未选购商品");
                tipView.setVisibility(INVISIBLE);

                confirmView.setEnabled(false);
                confirmView.setText(String.format(mContext.getResources().getString(R.string.send_cost), sendCost));
                carView.setImageResource(R.drawable.icon_cart_default);
            }else{
               // The badge and the full-cart icon appear only when the total count is above zero.
               if(summary.getTotalNum()>0){
                   countView.setVisibility(VISIBLE);
                   countView.setText(summary.getTotalNum()+"");
                   carView.setImageResource(R.drawable.takeout_icon_cartfull);
               }else{
                   countView.setVisibility(GONE);
                   carView.setImageResource(R.drawable.icon_cart_default);
               }

                double sendCoast;
                try {
                    sendCoast=Double.valueOf(sendCost).doubleValue();
                }catch (Exception e){
                    Log.d("ShopCartView", "Error====");
                    sendCoast=-1;
                }
                // Checkout is enabled only when sendCost parses to a number above -1 and the total
                // reaches it. For example, with sendCost "20", a total of 19.5 stays disabled and
                // 20 enables it. A null or non-numeric sendCost becomes -1 and always disables it.
                if(sendCoast>-1 && summary.getAmountAll()>=sendCoast){
                    confirmView.setEnabled(true);
                    confirmView.setText(String.format(mContext.getResources().getString(R.string.lib_product_price), String.valueOf(summary.getAmountAll())));
                }else{
                    confirmView.setEnabled(false);
                    confirmView.setText(String.format(mContext.getResources().getString(R.string.send_cost), sendCost));
                }

                // The total is shown even when checkout is disabled.
                priceView.setText("¥"+summary.getAmountAll());

                tipView.setVisibility(VISIBLE);

            }
            // updateOutData fires unless setUpdate(true) was called just before; the flag is
            // cleared either way.
            if(!isUpdate){
                if(listener!=null){
                    listener.updateOutData();
                }
            }
            isUpdate=false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called when an add succeeds. It bumps the remembered product and count view, then reloads
     * the whole cart so the totals come from the server.
     */
    @Override
    public void confirmAddCar() {
        if(mBean!=null){
            mBean.num++;
        }
        if(mCountView!=null){
            mCountView.addCount();
        }
        initData(merchantId);
    }

    /**
     * Counterpart of confirmAddCar for a minus; it also reloads the cart afterwards.
     */
    @Override
    public void confirmMinusCar() {
        if(mBean!=null){
            mBean.num--;
        }
        if(mCountView!=null){
            mCountView.minusCount();
        }
        initData(merchantId);
    }

    @Override
    public void comfirmOrder() {
        // Only merchantId is passed to the order screen; the cart rows are not.
        Bundle bundle=new Bundle();
        bundle.putString("merchantId",merchantId);
        JumpUtils.toActivity("tinsecretapp://otoordercommint",bundle);

    }

    /**
     * Adapter path: the tracking event uses type "2" and is sent only when dotschema is set.
     */
    @Override
    public void editShopCarAdd(ProductList bean, ShoppingCountView shoppingCountView) {
          dealShopCarAdd(bean,shoppingCountView);
        if(!TextUtils.isEmpty(dotschema)){
            dotShopCartAdd(dotschema,"2");
        }
    }

    /**
     * Add always sends num "1", whereas minus sends the target count. The service is looked up on
     * each call, and if it is null nothing is sent. Only a true callback leads to confirmAddCar;
     * false is only logged.
     */
    private void dealShopCarAdd(ProductList bean, ShoppingCountView shoppingCountView){
        mBean = bean;
        mCountView = shoppingCountView;
        Map map = new HashMap();
        map.put("mpId", bean.mpId+"");
        map.put("num", "1");
        map.put("merchantId", merchantId);
        map.put("modeType","1");
        ShopCartService shopCartService=(ShopCartService)ARouter.getInstance().build("/library/ShopCartServiceImpl").navigation();
        if(shopCartService!=null){
            shopCartService.addShopCart(map, new ShopCartService.AddShopCartListener() {
                @Override
                public void addCallBack(boolean added) {
                    if(added){
                        confirmAddCar();
                    }
                    LogUtilsLib.e(added+"");
                }
            });
        }
    }

    @Override
    public void editShopCarMinus(ProductList bean, ShoppingCountView shoppingCountView) {
        dealShopCarMinus(bean,shoppingCountView);
        if(!TextUtils.isEmpty(dotschema)){
            dotShopCartMinus(dotschema,"2");
        }
    }

    /**
     * These overloads always send the tracking event with the caller's schema and type, whatever
     * the dotschema field holds.
     */
    public void editShopCarAdd(ProductList bean, ShoppingCountView shoppingCountView,String dotschema,String type){
        dealShopCarAdd(bean,shoppingCountView);
        dotShopCartAdd(dotschema,type);
    }

    public void editShopCarMinus(ProductList bean, ShoppingCountView shoppingCountView,String dotschema,String type){
        dealShopCarMinus(bean,shoppingCountView);
        dotShopCartMinus(dotschema,type);
    }

    /**
     * With a null count view, from the delete button, num is 0; otherwise it is the current count
     * minus one, so a count of 3 sends "2". The request goes through the presenter.
     */
    private void dealShopCarMinus(ProductList bean, ShoppingCountView shoppingCountView){
        mBean = bean;
        mCountView = shoppingCountView;
        Map map = new HashMap();
        map.put("mpId", bean.mpId+"");
        if (shoppingCountView == null) {
            map.put("num", "0");
        } else {
            map.put("num", String.valueOf(shoppingCountView.getShoppingCount() - 1));
        }
        map.put("merchantId", merchantId);

        map.put("modeType","1");
        mPresenter.minusShopCar(map);
    }

    public void setCartViewActionListener(CartViewActionListener cartViewActionListener) {
        this.cartViewActionListener = cartViewActionListener;
    }

    /**
     * Callbacks for the host: clear is called from the confirmation dialog, and onPopShow and
     * onPopHide are called on each panel toggle.
     */
    public interface CartViewActionListener{
        /**
         * 清空购物车
         */
        void clear();

        /**
         * 结算
         */
        void settlement();

        /**
         * 展开
         */
        void onPopShow();

        /**
         * 折叠
         */
        void onPopHide();
    }

    public interface UpdateData{
        void updateOutData();
    }

    /**
     * Sends the add event only when the DotService was found; otherwise nothing is recorded.
     */
    public void dotShopCartAdd(String schema,String pageType){
        if(dotService!=null){
            UbtPageData pageData = new UbtPageData();
            pageData.type=pageType;
            dotService.addEvent(schema,"5",pageData);
        }
    }

    /**
     * Same as dotShopCartAdd but with the minus event code.
     */
    public void dotShopCartMinus(String schema,String pageType){
        if(dotService!=null){
            UbtPageData pageData = new UbtPageData();
            pageData.type=pageType;
            dotService.addEvent(schema,"12",pageData);
        }


    }
}
