/*
 * Shows a confirmation screen after registration: startActivity puts a card number and a discount
 * into the intent, initData reads them back, and initView writes them into three text views. The
 * window is then drawn edge to edge under a colored status bar. The order in onCreate matters:
 * initView reads the fields that initData sets, and it assigns thisActivity, which fullScreen and
 * setStatusTextColor then use. Tapping the shopping row stores "home" under "checkBtn" through
 * storeHelper, opens MainActivity and closes this screen.
 */
package com.jalronex.tinsecret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;

public class RegisterSuccessActivity extends BaseActivity {
    private RegisterSuccessActivity thisActivity;
    private TextView ivDesc,ivDiscount,tvCardNo;
    private LinearLayout shopping;
    private String cardNo, discount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        initData();
        initView();
        fullScreen(thisActivity);
        setStatusTextColor(thisActivity, false);
    }

    /**
     * Callers should start this screen through this helper so that the extra keys match the ones
     * initData reads; a missing extra arrives as null.
     */
    public static void startActivity(Context context, String cardNo, String discount) {
        Intent intent = new Intent(context, RegisterSuccessActivity.class);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("discount", discount);
        context.startActivity(intent);
    }

    private void initData() {
        cardNo = getIntent().getStringExtra("cardNo");
        discount = getIntent().getStringExtra("discount");
    }

    /**
     * Below KitKat nothing changes. KitKat gets a translucent status bar. Lollipop and later lay
     * the content out behind the bar and paint the bar with the red11 color.
     */
    private void fullScreen(Activity activity) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.red11));
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so both branches repeat the layout flags
     * that fullScreen set. With dark false, the call leaves those flags as they were.
     */
    private void setStatusTextColor(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();

            if (dark) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    public void initView() {
        thisActivity = this;
        ivDesc = (TextView) findViewById(R.id.ivDesc);
        // With discount "8.8" this text ends in "8.8折" and the badge below shows "8.8折"; a null
        // discount prints as "null" in both.
        ivDesc.setText("TST送您一张专享会员卡，可享受全场"+discount+"折");
        ivDiscount = (TextView) findViewById(R.id.ivDiscount);
        ivDiscount.setText(discount+"折");
        tvCardNo = (TextView) findViewById(R.id.tvCardNo);
        tvCardNo.setText("卡号："+cardNo);
        shopping =  (LinearLayout)findViewById(R.id.shopping);
        shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storeHelper.setString("checkBtn", "home");
                startActivity(new Intent(thisActivity, MainActivity.class));
                finish();
            }
        });
    }
}
