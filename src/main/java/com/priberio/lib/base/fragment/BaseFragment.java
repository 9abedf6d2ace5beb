package com.priberio.lib.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

/**
 * Description: Fragment基类
 * 获得activity
 * 滑动缓加载
 * 注解接入
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 获取LayoutID，加载布局
     */
    public abstract
    @LayoutRes
    int getLayoutId();

    /**
     * 获取控件ID ，绑定控件
     */
    public abstract int getViewId();

    /**
     * 初始化View
     */
    public abstract void initView(Bundle savedInstanceState);

    private View rootView;

    protected FragmentActivity activity;

    /**
     * 为缓加载定义的标志位
     */
    protected boolean needLazyLoad = true;


    /**
     * 使用视图绑定
     * 具体通过ButterKnife
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the root view keeps its declared
        // layout params.
        activity = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Views are bound before initView so subclasses can use bound fields there.
        ButterKnife.bind(this, rootView);
        rootView.findViewById(getViewId());
        initView(savedInstanceState);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be a FragmentActivity, or this cast throws.
        activity = (FragmentActivity) context;
    }

    /**
     * 缓加载
     */
    public void lazyLoad() {
        // Loads at most once: needLazyLoad is cleared after the first load and nothing in this
        // class sets it back.
        if (needLazyLoad && isResumed()) {
            loadData();
            needLazyLoad = false;
        }
    }

    public void loadData() {
    }

    /**
     * Fragment切换时被调用
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            lazyLoad();
        } else {
            onUserInvisible();
        }
    }


    /**
     * 可见性变化时触发缓加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        } else {
            onUserInvisible();
        }
    }




    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads right away if the fragment is not hidden and getUserVisibleHint() is true when the
        // view is created, using the same once-only flag as lazyLoad.
        if (!isHidden() && getUserVisibleHint()) {
            if (needLazyLoad) {
                loadData();
                needLazyLoad = false;
            }
        }
    }

    public void onUserInvisible() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // activity stays null from here until the view is created again or the next onAttach.
        activity = null;
    }
}
