/*
 * Base activity that listens on the default EventBus for network-state events and handles them on
 * the main thread. It toggles the inherited netWork hint view and passes the same availability
 * flag to every attached CommonFragment. It registers in onCreate and unregisters in onDestroy, so
 * a subclass that skips these super calls either misses events or stays registered after it is
 * gone.
 */
package com.telrilor.library.commons.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telrilor.library.base.BaseActivity;
import com.telrilor.library.commons.event.NetWorkStateChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 通用组件页面基类：接收网络状态变化（CommonApplication 发出的 NetWorkStateChangeEvent），
 * 更新网络异常提示，并转给页面内的 CommonFragment
 */
public abstract class CommonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when the same subscriber registers twice, so the check lets a subclass
        // register earlier without breaking this call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkStateChange(NetWorkStateChangeEvent event) {
        // Only the NetWorkAvailable status counts as online; any other status value is treated as
        // offline.
        netWorkChange(event.CurrentNetWorkStatus == NetWorkStateChangeEvent.NetWorkAvailable);
    }

    /**
     * 网络状态变化，子类可重写（需调用 super）
     *
     * @param available 当前是否有网络
     */
    public void netWorkChange(boolean available) {
        if (netWork != null && isUserNetWorkListener()) {
            netWork.setVisibility(available ? View.GONE : View.VISIBLE);
        }
        // The null check guards the fragment list, and fragments that are not added are skipped,
        // so a detached CommonFragment gets no callback.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof CommonFragment && fragment.isAdded()) {
                    ((CommonFragment) fragment).netWorkChange(available);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
