/*
 * Base activity that, in initView, obtains a ViewModel of the class given as the subclass's first
 * type argument and then calls the initData hook. The ViewModel comes from the activity's
 * ViewModelProviders store, so the same instance is returned while that store lives, for example
 * across a screen rotation.
 */
package com.priberio.lib.base.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.priberio.lib.base.viewmodel.BaseViewModel;
import com.priberio.lib.utils.LibUtils;

/**
 * Description: Activity基类
 * 继承自BaseActivity，添加ViewModel快速绑定
 */
public abstract class AbsActivity<T extends BaseViewModel> extends BaseActivity {

    /**
     * 实际操作时，创建的ViewModel对象
     */
    protected T viewModel;
    /**
     * 接收LiveData发送的消息
     */
    protected Observer messageObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            // Each value is passed to handleMessage, which returns early on a null or empty
            // string.
            handleMessage(s);
        }

        public void handleMessage(@Nullable String s) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
        }
    };

    /**
     * 进行对于ViewModel的创建
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        viewModel = createViewModel(this, (Class<T>) LibUtils.getGenericClass(this, 0));
        // initData runs after viewModel is assigned, so overrides can use it.
        initData();
    }


    /**
     * 创建ViewModel
     */
    public <T extends ViewModel> T createViewModel(AppCompatActivity activity, @NonNull Class<T> modelClass) {
        return ViewModelProviders.of(activity).get(modelClass);
    }

    /**
     * 加载数据
     */
    public void initData() {

    }
}
