/*
 * Base fragment that carries a message observer for LiveData strings and, when its view is
 * destroyed, removes each key in liveDataKeys from the shared LiveDataBus.
 */
package com.priberio.lib.base.fragment;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.priberio.lib.livedata.LiveDataBus;
import com.priberio.lib.base.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:Fragment基类。
 * 继承自BaseFragment,添加监听LIveData,移除LIveData绑定
 */
public abstract class AbsFragment<T extends BaseViewModel> extends BaseFragment {

    /**
     * 绑定的Key值
     */
    private List<Object> liveDataKeys = new ArrayList<>();

    /**
     * 接收到消息后进行的具体操作
     */
    protected Observer messageObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            handleMessage(s);
        }

        public void handleMessage(@Nullable String s) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
        }
    };


    /**
     * 销毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each stored key is removed from the shared bus through remove(key) with no tag.
        if (liveDataKeys != null && liveDataKeys.size() > 0) {
            for (int i = 0; i < liveDataKeys.size(); i++) {
                // Removing a key deletes the whole channel from the bus map: observers still
                // attached to the old LiveData keep it, while the next getLiveData or post with
                // that key creates a fresh channel that they do not see.
                LiveDataBus.getInstance().remove(liveDataKeys.get(i));
            }
        }
    }
}
