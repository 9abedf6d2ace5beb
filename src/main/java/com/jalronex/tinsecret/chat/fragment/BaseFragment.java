package com.jalronex.tinsecret.chat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronex.tinsecret.chat.activity.ChatBaseActivity;

/**
 * Base of the chat home tabs: init() runs before the view is built, then initView(), initData()
 * and initListener(). The dialogs are the host ChatBaseActivity's.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init();
        View view = initView();
        initData();
        initListener();
        return view;
    }

    /**
     * Runs before the view is built (register observers here).
     */
    public void init() {
    }

    public abstract View initView();

    public void initData() {
    }

    public void initListener() {
    }

    private ChatBaseActivity host() {
        return getActivity() instanceof ChatBaseActivity ? (ChatBaseActivity) getActivity() : null;
    }

    public void showWaitingDialog(String tip) {
        if (host() != null) {
            host().showWaitingDialog(tip);
        }
    }

    public void hideWaitingDialog() {
        if (host() != null) {
            host().hideWaitingDialog();
        }
    }

    public void showMaterialDialog(String title, String message, String positiveText, String negativeText,
                                   View.OnClickListener positiveButtonClickListener, View.OnClickListener negativeButtonClickListener) {
        if (host() != null) {
            host().showMaterialDialog(title, message, positiveText, negativeText, positiveButtonClickListener, negativeButtonClickListener);
        }
    }

    public void hideMaterialDialog() {
        if (host() != null) {
            host().hideMaterialDialog();
        }
    }
}
