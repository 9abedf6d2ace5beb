/*
 * Shows the chat switch screen: a forced-upgrade panel or the chat status panel, depending on
 * flags read through inherited getters. onStart reloads the flags and onResume rebuilds the views.
 * Android always runs onStart before onResume, so resetView sees fresh values. The upgrade button
 * calls MainActivity.downloadApk. The open button starts ChatUserAgreementActivity with the chat
 * protocol address.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

/**
 * 开放聊天
 */
public class ChatOpenActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ChatOpenActivity.class.getSimpleName();
    private LinearLayout llUpgrade;
    private Button btnUpgrade;
    private LinearLayout llChatStatus;
    private TextView tvChatSwitch;
    private Button btnChatOpen;
    /**
     * True only when getChatAuth() returns exactly "1"; set in initData.
     */
    public boolean chatAuth = false;
    /**
     * True only when getForceUpdate() returns exactly "1"; resetView uses it to choose which panel
     * is visible.
     */
    public boolean forceUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initView();
        initListener();
    }

    private void initView() {
        llUpgrade = (LinearLayout) findViewById(R.id.ll_upgrade);
        btnUpgrade = (Button) findViewById(R.id.btn_upgrade);
        llChatStatus = (LinearLayout) findViewById(R.id.ll_chat_status);
        tvChatSwitch = (TextView) findViewById(R.id.tv_chat_switch);
        btnChatOpen = (Button) findViewById(R.id.btn_chat_open);
    }

    private void initListener() {
        btnUpgrade.setOnClickListener(this);
        btnChatOpen.setOnClickListener(this);
    }


    private void initData() {
        chatAuth = getChatAuth().equals("1");
        forceUpdate = getForceUpdate().equals("1");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reading the flags here rather than in onCreate means they are re-read each time the
        // screen comes back into view.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetView();

    }

    private void resetView() {
        // Exactly one of the two panels is visible: forced upgrade hides the chat status entirely.
        if (this.forceUpdate) {
            llUpgrade.setVisibility(View.VISIBLE);
            llChatStatus.setVisibility(View.GONE);
        } else {
            llUpgrade.setVisibility(View.GONE);
            llChatStatus.setVisibility(View.VISIBLE);
        }
        // The switch text is refreshed even while its panel is hidden, so it is already current
        // when the panel is shown.
        resetChatSwitchStr();
    }

    private void resetChatSwitchStr() {
        String chatOpen = getChatOpen();
        // Comparing from the literal side means a null chatOpen shows the closed text instead of
        // throwing.
        if ("1".equals(chatOpen)) {
            tvChatSwitch.setText(getString(R.string.str_chat_function) + getString(R.string.opened));
        } else {
            tvChatSwitch.setText(getString(R.string.str_chat_function) + getString(R.string.str_closed));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upgrade:
                MainActivity.downloadApk();
                break;
            case R.id.btn_chat_open:
                Intent in = new Intent(this, ChatUserAgreementActivity.class);
                // ChatUserAgreementActivity reads this "url" extra and finishes at once when it is
                // absent.
                in.putExtra("url", ImApi.chatProtocol);
                startActivity(in);
                break;
        }
    }
}
