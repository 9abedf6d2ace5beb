/*
 * Opens SpecPopWindow over a WebViewActivity built from the intent JumpUtils.toWebActivity starts,
 * loads a product rule, and checks the selection line, price, stock text and the ActionCallback
 * calls that confirm makes. Answers arrive asynchronously, so awaitSelected polls the selection
 * line while idling the main looper. It then measures and lays out the content at 1080×1920 so the
 * RecyclerView creates the rows that tags and the quantity lookups read. calls records each
 * callback in order, as "add action sku count" or "dismiss sku count".
 */
package com.telrilor.library.commons.productdetails.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.commons.productdetails.spec.bean.ProductAggregationForm;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.commons.web.WebViewActivity;
import com.telrilor.library.view.flow2.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The spec pop-up asks the backend stand-in for the product's rule (products.json: cup R1001,
 * colour P1 white/black, size P2 350/500 ml; black 350 ml is sold out).
 */
@RunWith(RobolectricTestRunner.class)
public class SpecPopWindowTest {

    private WebViewActivity host;
    private SpecPopWindow pop;
    /**
     * One entry per callback in call order, so the tests check both content and sequence.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void openPopup() {
        Application app = RuntimeEnvironment.getApplication();
        // The host intent comes from JumpUtils, so the activity gets the same extras a real jump
        // gives it.
        JumpUtils.toWebActivity(app, "http://127.0.0.1:8189/h5/product.html");
        Intent intent = shadowOf(app).getNextStartedActivity();
        host = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        pop = new SpecPopWindow(host, "");
        pop.setActionCallback(new ActionCallback() {
            @Override
            public void addShopCart(int actionProduct, String skuSaleUnitId, int buyCount, String url) {
                calls.add("add " + actionProduct + " " + skuSaleUnitId + " " + buyCount);
            }

            @Override
            public void dismiss(String skuSaleUnitId, String url, int buyCount) {
                calls.add("dismiss " + skuSaleUnitId + " " + buyCount);
            }
        });
        // Shown at the bottom of the host's decor view; every lookup below goes through its
        // content view.
        pop.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private <T extends View> T view(int id) {
        // Generic so callers get the view type they assign to without a cast.
        return pop.getContentView().findViewById(id);
    }

    /** Waits until the answer for the current selection is on screen. */
    private void awaitSelected(String names) throws InterruptedException {
        TextView selected = view(R.id.tv_select_spec);
        // Polls about 5 s at 20 ms for the line to read "已选:" plus the names.
        for (int i = 0; i < 250 && !selected.getText().toString().equals("已选:" + names); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("已选:" + names, selected.getText().toString());
        View root = pop.getContentView();
        // Without a measure and layout pass the RecyclerView has no child rows, and getChildAt
        // would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private TagFlowLayout tags(int row) {
        RecyclerView list = view(R.id.flowtag_list);
        // getChildAt counts attached children, so a row number equals its adapter position only
        // while every row fits in the 1920-pixel height.
        return list.getChildAt(row).findViewById(R.id.id_tagflowlayout);
    }

    @Test
    public void choosingSpecsShowsPriceAndStockAndConfirmAddsTheSku() throws Exception {
        // Starting from product 200101 gives the white 350 ml selection awaited next.
        pop.initDataByInfo(new ProductAggregationForm("200101"), ActionCallback.AddShopCart);
        awaitSelected("白色 350ml");
        assertEquals("¥ 59", ((TextView) view(R.id.at_price)).getText().toString());
        assertEquals("库存充足", ((TextView) view(R.id.tv_stock_tip)).getText().toString());
        // two property rows and the quantity row
        assertEquals(3, ((RecyclerView) view(R.id.flowtag_list)).getAdapter().getItemCount());

        // tapping "500ml" asks again with the new selection
        ((ViewGroup) tags(1).getChildAt(1)).performClick();
        awaitSelected("白色 500ml");
        assertEquals("¥ 69", ((TextView) view(R.id.at_price)).getText().toString());

        view(R.id.tv_confirm).performClick();
        // Confirm first calls addShopCart with the 500 ml sku U200102 and count 1, then dismiss
        // with the same sku and count, and closes the pop-up.
        assertEquals("add 2 U200102 1", calls.get(0));
        assertEquals("dismiss U200102 1", calls.get(1));
        assertFalse(pop.isShowing());
    }

    @Test
    public void steppingTheQuantityUpAndBackDownAddsTheShownCount() throws Exception {
        pop.initDataByInfo(new ProductAggregationForm("200101"), ActionCallback.AddShopCart);
        awaitSelected("白色 350ml");
        // Row 2 is the quantity row, after the two property rows.
        View quantity = ((RecyclerView) view(R.id.flowtag_list)).getChildAt(2);
        quantity.findViewById(R.id.btnIncrease).performClick();
        // One step up and one down brings the count back to 1, so confirm adds U200101 with count
        // 1.
        quantity.findViewById(R.id.btnDecrease).performClick();

        view(R.id.tv_confirm).performClick();
        assertEquals("add 2 U200101 1", calls.get(0));
    }

    @Test
    public void soldOutSkuIsShownButNotAddedAndGreyTagsCannotBeChosen() throws Exception {
        // Built from rule and value ids instead of a product id; P1/V12 with P2/V21 give the black
        // 350 ml selection awaited below.
        ProductAggregationForm soldOut = new ProductAggregationForm();
        soldOut.ruleId = "R1001";
        soldOut.selectedValueList = new ArrayList<>();
        soldOut.selectedValueList.add(new ProductAggregationForm.SelectedValue("P1", "V12"));
        soldOut.selectedValueList.add(new ProductAggregationForm.SelectedValue("P2", "V21"));
        pop.initDataByInfo(soldOut, ActionCallback.AddShopCart);
        awaitSelected("黑色 350ml");
        assertEquals("已售罄", ((TextView) view(R.id.tv_stock_tip)).getText().toString());

        // black pairs with no size in stock, so its tag is grey and a tap changes nothing
        View black = tags(0).getChildAt(1);
        black.performClick();
        assertFalse(black.isSelected());

        // confirm closes the pop-up without adding the sold-out sku
        view(R.id.tv_confirm).performClick();
        // The only call is dismiss with the sold-out sku U200103; no add is recorded.
        assertEquals(Collections.singletonList("dismiss U200103 1"), calls);
    }
}
