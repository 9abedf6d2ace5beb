package com.telrilor.library.commons.common;

import android.app.Activity;

import com.telrilor.library.base.BaseFragment;

/**
 * 通用组件 Fragment 基类；网络状态变化由所在的 CommonActivity 转来
 */
public abstract class CommonFragment extends BaseFragment {

    /**
     * 网络状态变化，子类可重写（需调用 super）
     *
     * @param hasNet 当前是否有网络
     */
    public void netWorkChange(boolean hasNet) {
    }

    /**
     * 关闭所在的页面
     */
    public void finish() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
