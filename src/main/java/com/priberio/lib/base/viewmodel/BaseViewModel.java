/*
 * Base AndroidViewModel that builds a repository from its first type argument when constructed
 * and, when the ViewModel is cleared, clears that repository's Rx subscriptions.
 */
package com.priberio.lib.base.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.priberio.lib.base.repository.RxDisposableManager;
import com.priberio.lib.utils.LibUtils;

/**
 * Description: 基类ViewModel
 * 继承自AndroidViewModel，需要Application参数
 */
public class BaseViewModel<T extends RxDisposableManager> extends AndroidViewModel {
    /**
     * 获得类的名字
     */
    public String className = getClassName();

    private String getClassName() {
        // getClass gives the runtime subclass, so for a LoginViewModel instance className is
        // "LoginViewModel".
        return getClass().getSimpleName();
    }

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 按泛型参数创建的实例
     */
    public T repository = (T) LibUtils.createGenericInstance(this, 0);

    /**
     * 进行数据的清除
     */
    @Override
    public void onCleared() {
        super.onCleared();
        // Nothing is cleared when repository is null.
        if (repository != null) {
            repository.clear();
        }
    }


}
