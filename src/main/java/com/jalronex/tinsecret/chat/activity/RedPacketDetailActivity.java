/*
 * Shows the details of one opened red packet. The static launcher packs the sender avatar, sender
 * name, opened amount and greeting into Intent extras, and onCreate unpacks them and fills the
 * header views. The order in onCreate matters: initView must find the views and set thisInstance
 * before settingData writes to them, and initData must fill the fields first, or the texts stay
 * null. A record link opens a web page through PubWebViewActivity.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

public class RedPacketDetailActivity extends AppCompatActivity {

    /**
     * Set in initView and used as the Context by the record click listener and the Glide call, so
     * settingData must run after initView.
     */
    private RedPacketDetailActivity thisInstance;

    private ImageView iv_avatar;
    private TextView tv_money_amount;
    private TextView tv_money_sender;
    private TextView tv_msg;
    private TextView tvRecord;

    private String senderAvatar;
    private String senderName;
    private String openMoney;
    private String grettingMsg;

    private TextView tvBack;
    private TextView tvBackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rp_details_list_header);
        initToolbar();
        initView();
        initData();
        settingData();
    }

    /**
     * These keys must match the putExtra keys in startDetailActivity exactly, including the
     * spelling "grettingMsg"; a missing extra leaves its field null.
     */
    private void initData() {
        //发送者姓名
        senderName = getIntent().getStringExtra("senderName");
        //发送者头像
        senderAvatar = getIntent().getStringExtra("senderAvatar");

        //打开红包潜获取的金额
        openMoney = getIntent().getStringExtra("openMoney");
        grettingMsg = getIntent().getStringExtra("grettingMsg");
    }

    /**
     * Launching through this keeps the four extra keys in step with initData; every value, the
     * amount included, travels as a String.
     */
    public static void startDetailActivity(Context context, String senderAvatar, String senderName,
                                           String openMoney, String grettingMsg) {
        Intent intent = new Intent(context, RedPacketDetailActivity.class);
        intent.putExtra("senderAvatar", senderAvatar);
        intent.putExtra("senderName", senderName);
        intent.putExtra("openMoney", openMoney);
        intent.putExtra("grettingMsg", grettingMsg);
        context.startActivity(intent);
    }

    private void initToolbar() {
        tvBack = findViewById(R.id.tvBack);
        // The back button only finishes this screen and returns no result.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        thisInstance = this;

        iv_avatar = (ImageView)findViewById(R.id.iv_avatar);
        tv_money_sender = (TextView)findViewById(R.id.tv_money_sender);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        tv_money_amount = (TextView)findViewById(R.id.tv_money_amount);
        tvRecord = (TextView)findViewById(R.id.tvRecord);
        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(thisInstance, PubWebViewActivity.class);
                // The value travels under the key "params", which the receiving activity has to
                // read under that same key.
                intent.putExtra("params", ImApi.getRedPackge);
                startActivity(intent);
            }
        });
    }

    private void settingData() {
        // The sender name is followed by a fixed suffix, so "abc" becomes "abc的红包"; a null name is
        // printed by String.format as "null".
        tv_money_sender.setText(String.format("%s的红包",senderName));
        tv_msg.setText(grettingMsg);
        tv_money_amount.setText(openMoney);
        // DiskCacheStrategy.NONE keeps Glide from writing this avatar to its disk cache, so each
        // visit loads it again.
        GlideUtils.loadImageViewCenterCrop(thisInstance, senderAvatar, DiskCacheStrategy.NONE, iv_avatar);
    }
}
