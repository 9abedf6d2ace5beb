/*
 * Popup where the user picks product spec values and a quantity, then reports the result to an
 * ActionCallback. initDataByInfo posts a ProductAggregationForm through SpecApiService. A
 * successful reply goes to initData, which stores rootData, refreshes the header through
 * updateInfo, and gives the spec rows plus a trailing quantity row to SpecAdapter. The rows call
 * back into this class: onSelectTag records choices in hashMap and can trigger refreshInfo to
 * refetch, while inputMumber records the quantity. Confirm and dismiss pass the selected sku,
 * picture and quantity to the callback.
 */
package com.telrilor.library.commons.productdetails.spec;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.commons.bean.base.BaseResponse;
import com.telrilor.library.commons.common.CommonActivity;
import com.telrilor.library.commons.productdetails.spec.bean.ProductAggregationForm;
import com.telrilor.library.commons.productdetails.spec.bean.SelectedProductBean;
import com.telrilor.library.commons.productdetails.spec.bean.SpecBean;
import com.telrilor.library.commons.productdetails.spec.preview.ViewPagerImageActivity;
import com.telrilor.library.commons.productdetails.spec.utils.KeyboardChangeListener;
import com.telrilor.library.commons.productdetails.spec.viewholder.EditNumber;
import com.telrilor.library.commons.productdetails.spec.viewholder.TagSelect;
import com.telrilor.library.net.RetrofitManager;
import com.telrilor.library.net.rx.NetWorkCodeException;
import com.telrilor.library.net.rx.RxManager;
import com.telrilor.library.net.rx.RxObservableListener;
import com.telrilor.library.utils.GlideUtil;
import com.telrilor.library.utils.JsonConvertor;
import com.telrilor.library.utils.NumberUtils;
import com.telrilor.library.utils.ToastLibUtils;
import com.telrilor.library.view.AmountTextView;
import com.telrilor.library.view.QRadiusImageView;
import com.telrilor.library.view.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpecPopWindow extends BasePopupWindow<String> implements EditNumber, TagSelect {
    private TextView tvConfirm;
    private RecyclerView flowtag_list;
    private QRadiusImageView iv_topimage;
    private AmountTextView at_price;
    private TextView tv_vip_price;
    private SpecAdapter adapter;
    private LinearLayout top_right;
    /**
     * Chosen quantity, starting at 1. The quantity row updates it through inputMumber, and it is
     * sent with every callback.
     */
    private int inputNumber = 1;
    private CommonActivity mContext;
    private KeyboardChangeListener keyboardChangeListener;
    private TextView tv_stock_tip, tv_select_spec;
    /**
     * Latest successful response. It stays null until the first reply with data, and refreshInfo
     * needs it set.
     */
    private SpecBean rootData;
    /**
     * Chosen value per rule property id, emptied whenever a response with data arrives.
     */
    HashMap<String, SpecBean.ValuesBean> hashMap = new HashMap<>();
    private ImageView iv_close, tv_vip_img;

    private ActionCallback actionCallback;
    /**
     * Action code passed first to addShopCart. It is 0 until the two-argument initDataByInfo sets
     * it, and 0 matches none of ActionCallback's codes.
     */
    private int fromType;

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * initView comes last because it uses mContext and keyboardChangeListener, which are both
     * assigned just before it.
     */
    public SpecPopWindow(CommonActivity context, String adList) {
        super(context, adList);
        init(context, R.layout.product_layout_spec_popwindow);
        mContext = context;
        keyboardChangeListener = new KeyboardChangeListener();
        initView();
    }

    private void initView() {
        dismissWindow(mMenuView.findViewById(R.id.dismisstop));
        iv_close = mMenuView.findViewById(R.id.iv_close);
        top_right = mMenuView.findViewById(R.id.top_right);
        // Stays hidden until updateInfo receives a selected product.
        top_right.setVisibility(View.INVISIBLE);
        tvConfirm = mMenuView.findViewById(R.id.tv_confirm);
        flowtag_list = mMenuView.findViewById(R.id.flowtag_list);
        iv_topimage = mMenuView.findViewById(R.id.iv_topimage);
        at_price = mMenuView.findViewById(R.id.at_price);
        tv_vip_price = mMenuView.findViewById(R.id.tv_vip_price);
        tv_stock_tip = mMenuView.findViewById(R.id.tv_stock_tip);
        tv_select_spec = mMenuView.findViewById(R.id.tv_select_spec);
        tv_vip_img = mMenuView.findViewById(R.id.tv_vip_img);
        keyboardChangeListener.addContentTreeObserver(mMenuView);
        iv_topimage.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        flowtag_list.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no rows. Its listeners are attached here, before initData
        // supplies data, so holders built later receive them.
        adapter = new SpecAdapter(null, mContext);
        flowtag_list.setAdapter(adapter);
        adapter.setEditNumber(this);
        adapter.setTagSelect(this);
    }

    /**
     * Leaves the header untouched when there is no selected product. Stock state sets the text,
     * colour and button background: no shortage gives the grey in-stock note; a shortage with
     * stockNum 0 gives the sold-out note and a grey button; any other shortage gives the low-stock
     * note. Both shortage cases use the red colour.
     */
    private void updateInfo(SpecBean rootData) {
        try {
            if (rootData != null && rootData.selectedProduct != null) {
                top_right.setVisibility(View.VISIBLE);
                SelectedProductBean selectedProduct = rootData.selectedProduct;
                String salePrice = NumberUtils.subZeroAndDot(selectedProduct.salePrice);
                at_price.setText("¥ " + salePrice);

                if (!selectedProduct.isStockShortage) {
                    tv_stock_tip.setText("库存充足");
                    tv_stock_tip.setTextColor(mContext.getResources().getColor(R.color.c999999));
                    tvConfirm.setBackgroundResource(R.drawable.productdetail_spec_normal);
                } else {
                    if ((int) selectedProduct.stockNum == 0) { //stockNum=-1非口令产品尝试都显示为有货
                        tv_stock_tip.setText("已售罄");
                        tvConfirm.setBackgroundResource(R.drawable.productdetail_add_cart_grey);
                    } else {
                        tv_stock_tip.setText("库存紧张");
                        tvConfirm.setBackgroundResource(R.drawable.productdetail_spec_normal);
                    }
                    tv_stock_tip.setTextColor(mContext.getResources().getColor(R.color.ffff3b30));
                }
                GlideUtil.load(mContext, selectedProduct.mainPictureUrl, iv_topimage);
                // With an empty name, any text set earlier, such as refreshInfo's prompt, stays on
                // screen.
                if (!TextUtils.isEmpty(selectedProduct.rulePropertyValueNames))
                    tv_select_spec.setText("已选:" + selectedProduct.rulePropertyValueNames);
                // blackSwitch shows the member price, plus its icon only when icon_2x is
                // non-empty; otherwise both are hidden.
                if (selectedProduct.blackSwitch) {
                    tv_vip_price.setVisibility(View.VISIBLE);
                    String blackPrice = NumberUtils.subZeroAndDot(selectedProduct.blackPrice);
                    tv_vip_price.setText(String.format("¥ %s", blackPrice));
                    if (selectedProduct.blackPriceIcon != null && !TextUtils.isEmpty(selectedProduct.blackPriceIcon.icon_2x)) {
                        tv_vip_img.setVisibility(View.VISIBLE);
                        GlideUtil.load(mContext, selectedProduct.blackPriceIcon.icon_2x, tv_vip_img);
                    } else {
                        tv_vip_img.setVisibility(View.GONE);
                    }
                } else {
                    tv_vip_price.setVisibility(View.GONE);
                    tv_vip_img.setVisibility(View.GONE);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == tvConfirm) {
            try {
                // Without a selected product, the user only sees whatever tv_select_spec shows,
                // such as refreshInfo's prompt, and the window stays open.
                if (rootData == null || rootData.selectedProduct == null) {
                    ToastLibUtils.show(tv_select_spec.getText().toString());
                } else {
                    // With no callback set, confirm does nothing. When stockNum is 0 the cart call
                    // is skipped, but dismiss still runs and reports the selection through
                    // actionCallback.dismiss.
                    if (actionCallback != null) {
                        if ((int) rootData.selectedProduct.stockNum != 0) { //stockNum=-1非口令产品尝试都显示为有货
                            actionCallback.addShopCart(fromType, rootData.selectedProduct.channelSkuSaleUnitId, inputNumber, rootData.selectedProduct.mainPictureUrl);
                        }
                        dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view == iv_close) {
            dismiss();
        } else if (view == iv_topimage) {
            try {
                if (rootData != null && rootData.products != null) {
                    String skuId = "";
                    if (rootData.selectedProduct != null)
                        skuId = rootData.selectedProduct.channelSkuSaleUnitId;
                    ArrayList imgList = new ArrayList();
                    ArrayList titleList = new ArrayList();
                    // Index of the selected sku among products, or 0 if none matches. With ids A,
                    // B, C and B selected, pos ends as 1; a later duplicate id would win.
                    int pos = 0;
                    for (int i = 0; i < rootData.products.size(); i++) {
                        SpecBean.ProductsBean productsBean = rootData.products.get(i);
                        imgList.add(productsBean.mainPictureUrl);
                        titleList.add(productsBean.rulePropertyValueNames);
                        if (!TextUtils.isEmpty(skuId) && !TextUtils.isEmpty(productsBean.channelSkuSaleUnitId) && productsBean.channelSkuSaleUnitId.equals(skuId)) {
                            pos = i;
                        }
                    }
                    Intent intent = new Intent(mContext, ViewPagerImageActivity.class);
                    intent.putExtra("URL", imgList);
                    intent.putExtra("title", titleList);
                    intent.putExtra("position", pos);
                    mContext.startActivity(intent);
                }
                // Disabled for 300 ms after each tap, even when no preview opened, so a quick
                // second tap is ignored.
                iv_topimage.setEnabled(false);
                iv_topimage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_topimage.setEnabled(true);
                    }
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // Stops the keyboard listener before closing. It then reports the selected sku and picture
        // with inputNumber, or two nulls with inputNumber when nothing is selected. Nothing is
        // reported when no callback is set.
        try {
            keyboardChangeListener.destroy();
            super.dismiss();
            if (actionCallback == null) {
                return;
            }
            if (rootData != null && rootData.selectedProduct != null)
                actionCallback.dismiss(rootData.selectedProduct.channelSkuSaleUnitId, rootData.selectedProduct.mainPictureUrl, inputNumber);
            else
                actionCallback.dismiss(null, null, inputNumber);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setKeyBoardListener(KeyboardChangeListener.KeyBoardListener keyBoardListen) {
        if (keyboardChangeListener != null) {
            keyboardChangeListener.setKeyBoardListener(keyBoardListen);
        }
    }

    /**
     * Rebuilds the request from rootData.ruleId and the entries of hashMap, then refetches through
     * initDataByInfo. It needs rootData: while rootData is null, the NullPointerException is
     * caught and no request is sent. HashMap iteration order is unspecified, so selectedValueList
     * has no fixed order.
     */
    public void refreshInfo() {
        try {
            ProductAggregationForm productAggregationForm = new ProductAggregationForm();
            productAggregationForm.ruleId = rootData.ruleId;
            // With nothing chosen, selectedValueList is left as ProductAggregationForm sets it.
            if (!hashMap.isEmpty()) {
                Iterator iter = hashMap.entrySet().iterator();
                List<ProductAggregationForm.SelectedValue> selectedValueList = new ArrayList<>();
                while (iter.hasNext()) {
                    try {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        SpecBean.ValuesBean valuesBean = (SpecBean.ValuesBean) entry.getValue();
                        selectedValueList.add(new ProductAggregationForm.SelectedValue(key, valuesBean.id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                productAggregationForm.selectedValueList = selectedValueList;
            }
            // Shows a prompt for the first property, in list order, that has no choice and a
            // non-empty alias. If no such property exists, the text is left alone.
            for (SpecBean.RulePropertyListBean rulePropertyListBean : rootData.rulePropertyList) {
                if (!hashMap.containsKey(rulePropertyListBean.id)) {
                    if (!TextUtils.isEmpty(rulePropertyListBean.propertyAlias)) {
                        tv_select_spec.setText("请选择 " + rulePropertyListBean.propertyAlias);
                        break;
                    }
                }
            }
            // The one-argument overload is used here, so fromType keeps its earlier value.
            initDataByInfo(productAggregationForm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the action code later passed to addShopCart, then sends the request.
     */
    public void initDataByInfo(ProductAggregationForm productAggregationForm, int type) {
        fromType = type;
        initDataByInfo(productAggregationForm);
    }

    public void initDataByInfo(ProductAggregationForm productAggregationForm) {
        // Loading is shown on start and hidden in onNext, onNetError and onComplete. onNext drops
        // the reply when the activity is finishing. Code "0" goes to initData, and any other code
        // is shown as a toast.
        RxManager.getInstance().addObserver(RetrofitManager.getApiService(SpecApiService.class).ruleByMpIdOrSelectedList(JsonConvertor.getRequestBody(productAggregationForm)), new RxObservableListener<BaseResponse<SpecBean>>(null) {
            @Override
            public void onNetStart(String msg) {
                super.onNetStart(msg);
                if (mContext != null)
                    mContext.showLoading();
            }

            @Override
            public void onNext(BaseResponse<SpecBean> specBeanBaseResponse) {
                if (mContext != null)
                    mContext.hideLoading();
                try {
                    if (mContext == null || mContext.isFinishing())
                        return;
                    if ("0".equals(specBeanBaseResponse.code)) {
                        initData(specBeanBaseResponse);
                    } else {
                        ToastLibUtils.show(specBeanBaseResponse.getAllMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetError(NetWorkCodeException.ResponseThrowable throwable) {
                super.onNetError(throwable);
                try {
                    ToastLibUtils.show(throwable.message);
                    if (mContext != null)
                        mContext.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (mContext != null)
                    mContext.hideLoading();
            }
        });
    }

    private void initData(BaseResponse<SpecBean> specBeanBaseResponse) {
        try {
            // A reply without data changes nothing, so the old rootData and rows remain.
            if (specBeanBaseResponse.data != null) {
                hashMap.clear();
                // rootData is assigned inside the call, so updateInfo sees the new reply.
                updateInfo(rootData = specBeanBaseResponse.data);
                // An empty or null property list leaves the adapter showing its previous rows.
                if (rootData.rulePropertyList != null && rootData.rulePropertyList.size() > 0) {
                    // trailing quantity editor row
                    SpecBean.RulePropertyListBean rulePropertyListBean = new SpecBean.RulePropertyListBean();
                    // The appended row gets __local_type 1 and carries the quantity limit and
                    // enabled state.
                    rulePropertyListBean.__local_type = 1;
                    if (rootData.selectedProduct != null) {
                        // maxNum is copied only when positive, so 0 or a negative value leaves the
                        // row's default limit.
                        if (rootData.selectedProduct.maxNum > 0) {
                            rulePropertyListBean.__local_maxNum = rootData.selectedProduct.maxNum;
                        }
                        // The row is disabled only for a shortage with stockNum 0, matching the
                        // sold-out header.
                        if (rootData.selectedProduct.isStockShortage && (int) rootData.selectedProduct.stockNum == 0) { //stockNum=-1非口令产品尝试都显示为有货
                            rulePropertyListBean.__enAble = false;
                        }

                    }
                    // This appends to the response's own list, so the adapter's rows are that
                    // list.
                    rootData.rulePropertyList.add(rulePropertyListBean);
                    // Set before setNewData so that convert writes the current quantity into the
                    // new quantity row.
                    adapter.setSelectCount(inputNumber);
                    adapter.setNewData(rootData.rulePropertyList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the quantity row. The value only reaches later callbacks and sends no new request.
     */
    @Override
    public void inputMumber(int inputNum) {
        this.inputNumber = inputNum;
    }

    /**
     * A null selection removes the property's entry; otherwise the entry is replaced. When init is
     * true the map is updated without calling refreshInfo; otherwise the new choices are sent at
     * once.
     */
    @Override
    public void onSelectTag(boolean init, String rulePropertyId, SpecBean.ValuesBean selected) {
        try {
            if (selected == null)
                hashMap.remove(rulePropertyId);
            if (selected != null)
                hashMap.put(rulePropertyId, selected);
            if (!init)
                refreshInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
