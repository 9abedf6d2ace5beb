/*
 * Drives the chat tab, which shows either an upgrade panel or a chat status panel with an on/off
 * label and an open button. onCreateView binds the views and the click listener. onStart then
 * reads the flags from strings that equal "1" when set, and onResume redraws the panels from those
 * flags. Android always calls onCreateView, then onStart, then onResume, so the views exist and
 * the flags are current before anything is drawn. A click either starts the APK download through
 * MainActivity or opens the user agreement screen.
 */
package com.jalronex.tinsecret.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.base.BaseFragment;
import com.jalronex.tinsecret.chat.activity.ChatUserAgreementActivity;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;

public class ChatFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public and recomputed on every start: true only when getChatAuth() returns exactly "1".
     */
    public boolean chatAuth = false;
    /**
     * Read by resetView; a "1" from getForceUpdate() swaps the chat status panel for the upgrade
     * panel.
     */
    public boolean forceUpdate = false;
    private static final String TAG = "ChatFragment";
    private View view;
    private LinearLayout llUpgrade;
    private Button btnUpgrade;
    private LinearLayout llChatStatus;
    private TextView tvChatSwitch;
    private Button btnChatOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        // Binding must finish before initListener, which calls setOnClickListener on the buttons
        // that initView looks up.
        initView();
        initListener();
        return view;
    }

    private void initView(){
        llUpgrade = view.findViewById(R.id.ll_upgrade);
        btnUpgrade = view.findViewById(R.id.btn_upgrade);
        llChatStatus = view.findViewById(R.id.ll_chat_status);
        tvChatSwitch = view.findViewById(R.id.tv_chat_switch);
        btnChatOpen = view.findViewById(R.id.btn_chat_open);
    }

    private void initListener() {
        btnUpgrade.setOnClickListener(this);
        btnChatOpen.setOnClickListener(this);
    }

    private void initData(){
        // A plain string comparison, so any value other than "1", such as "0" or "true", gives
        // false.
        chatAuth = getChatAuth().equals("1");
        forceUpdate = getForceUpdate().equals("1");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart always runs before onResume, so resetView sees flags read on this start, not
        // values left from an earlier visit.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetView();
    }

    private void resetView(){
        // Exactly one of the two panels is visible at a time: the upgrade panel when forceUpdate
        // is true, the chat status panel otherwise.
        if (forceUpdate){
            llUpgrade.setVisibility(View.VISIBLE);
            llChatStatus.setVisibility(View.GONE);
        }else {
            llUpgrade.setVisibility(View.GONE);
            llChatStatus.setVisibility(View.VISIBLE);
        }
        resetChatSwitchStr();
    }

    private void resetChatSwitchStr(){
        // Putting the constant first means a null from getChatOpen() behaves like any value other
        // than "1", so the label then ends in the closed text.
        if ("1".equals(getChatOpen())){
            tvChatSwitch.setText(getString(R.string.str_chat_function) + getString(R.string.opened));
        }else {
            tvChatSwitch.setText(getString(R.string.str_chat_function) + getString(R.string.str_closed));
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this one listener, so the view id alone decides the action; any other
        // id does nothing.
        switch (v.getId()){
            case R.id.btn_upgrade:
                MainActivity.downloadApk();
                break;
            case R.id.btn_chat_open:
                Intent intent = new Intent(getActivity(), ChatUserAgreementActivity.class);
                // The protocol address travels as an intent extra under the key "url".
                intent.putExtra("url", ImApi.chatProtocol);
                startActivity(intent);
                break;
        }
    }
}
