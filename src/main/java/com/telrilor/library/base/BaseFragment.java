/*
 * Gives ordinary support fragments a common frame. onCreateView inflates the bindLayout layout
 * only when no cached view exists, wires the optional title, back and refresh views, then runs the
 * subclass hooks initView, initData and initEvent. Hide/show, resume/pause and user-visible hints
 * are routed to a FragmentUserVisibleController. Its onVisibleToUserChanged callback begins and
 * ends page-view tracking through an ARouter-located DotService. showLoading and hideLoading count
 * nested calls and show a ProgressDialog after a 600 ms delay; network finish and error close one
 * level.
 */
package com.telrilor.library.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.R;
import com.telrilor.library.commons.dot.bean.UbtPageData;
import com.telrilor.library.commons.mvp.BaseView;
import com.telrilor.library.commons.service.DotService;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.view.dialog.ProgressDialog;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * Subclasses supply bindLayout, initView and initData. The controller calls back into this class
 * through UserVisibleCallback.
 */
public abstract class BaseFragment extends Fragment implements FragmentUserVisibleController.UserVisibleCallback, BaseView {
    /**
     * 额外提供的一个标识Tag，用于ViewPager时区分Fragment，和业务无关。
     */
    public static String Index_Tag="Index_Tag_fragment";
    /**
     * Last hidden state from onHiddenChanged; while it is set, onResume and onPause leave the
     * controller alone.
     */
    private boolean isHideFragment;
    /**
     * Root view cached across onCreateView calls, so inflation and the init hooks happen once per
     * instance.
     */
    private View mContextView = null;
    private boolean isCreated;
    private boolean isInit;
    public String dotschema;//pv统计
    private TextView tv_title;
    private ImageView iv_back;
    private TextView tvRefresh;
    /**
     * Last measured stay in whole seconds.
     */
    private int duration;

    /**
     * Zero until initEnterDotService stamps it.
     */
    private long startTime; //底层框架记录时长用
    /** 弹出加载提示 **/
    public ProgressDialog progressDialog;
    /**弹出提示框标记   0 表示消失**/
    private int progressDialogCount;
    /** 当前对话框实例的提示文字 **/
    private String progressDialogMessage;
    /**
     * Created on first use by getHandler; holds the delayed dialog posts.
     */
    private Handler handler;
    /**
     * Passes this fragment as both the fragment and its callback, so visibility changes arrive in
     * onVisibleToUserChanged.
     */
    private FragmentUserVisibleController userVisibleController = new FragmentUserVisibleController(this, this);
    /**
     * Set from the arguments in onCreate; 1 enables the status-bar top padding in initPublicView.
     */
    public int mainPageUserPadding;
    public ViewGroup mainfragment_root_view;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        try{
            Bundle bundleContent = getArguments();
            if(bundleContent!=null){
                // Missing key gives 0, so the padding stays off.
                mainPageUserPadding = bundleContent.getInt("MainPageUserPadding");
            }
        }catch(Exception ex){

        }
    }
    /**
     * 初始化handler
     *
     * @return
     */
    protected Handler getHandler() {
        // Double-checked lazy creation. The Handler binds to the looper of the first calling
        // thread.
        if (handler == null) {
            synchronized (BaseFragment.class) {
                if (handler == null) {
                    handler = new Handler();
                }
            }
        }
        return handler;
    }
    /**
     * 根据id获取View
     *
     * @param id
     * @return
     */
    protected <E extends View> E F(View contentView, int id) {
        // A null root gives null instead of an exception; the return type is inferred from the
        // caller.
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }
    /**
     * Fragment的生命周期
     * 顺序如下：
     * 1:setUserVisibleHint()
     * 2:onCreate()
     * 3:onCreateView()
     * 4:onActivityCreated()
     * 5:onResume()加载数据在这个方法里，而setUserVisibleHint有可能在onCreateView（）前，它会导致数据丢失
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reused view is detached from its previous container before being returned, and the init
        // hooks are skipped.
        if (mContextView != null) {
            ViewGroup p = (ViewGroup) mContextView.getParent();
            if (p != null) {
                p.removeView(mContextView);
            }
        } else {
            try {
                // The null parent means the layout root's layout_ attributes are ignored.
                mContextView = inflater.inflate(bindLayout(), null);
                initPublicView(mContextView);
                initView(mContextView);
                initData();
            } catch (Exception ex) {
                // A failure here finishes the host activity and returns the possibly null view,
                // skipping initEvent.
                ex.printStackTrace();
                getActivity().finish();
                return mContextView;
            }
        }
        // Called on every view creation, including reuse, so subclasses can attach listeners
        // again.
        initEvent();
        return mContextView;
    }
    // 公共函数
    protected void initPublicView(View view) {
        // Each view is optional; absent ids leave the field null and skip its listener.
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tvRefresh = (TextView) view.findViewById(R.id.tv_refresh);
        if(iv_back!=null){
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back view closes the host activity.
                    getActivity().finish();
                }
            });
        }
        if(tvRefresh!=null){
            tvRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   refreshData();
                }
            });
        }
        //此处上下边距设置
        if(mainPageUserPadding==1)
        {
            try {
                mainfragment_root_view= (ViewGroup) view.findViewById(R.id.mainfragment_root_view);
                if(mainfragment_root_view!=null){
                    // Applies only above KITKAT: the top padding becomes the status bar height and
                    // other padding is reset to 0.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                        mainfragment_root_view.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
                }
            }catch (Exception e){}
        }
    }
    // 设置是否显示返回键
    public void setTitle(String title, boolean showBack) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
        // Only ever makes back visible; false leaves it as it was.
        if (iv_back != null && showBack) {
            iv_back.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 绑定layout资源文件
     *
     * @return
     */
    public abstract int bindLayout();
    /**
     * 初始化view
     *
     * @param view
     */
    public abstract void initView(final View view);
    /**
     * 初始化事件
     */
    public void initEvent() {
    }
    /**
     * 初始化数据
     */
    public abstract void initData();


    /**
     * 刷新界面
     */
    public void refreshData() {
    }


    //加载 onViewCreated方法之后后，将 isInit 设置为 true
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isInit = true;
        // Lets the controller act on a hint that arrived before the view existed.
        userVisibleController.activityCreated();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtilsLib.e("TAG", dotschema+"===========onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is not shown by resuming, so the controller is not resumed.
        if (!isHideFragment) {
            userVisibleController.resume();
        }
    }
    /*
     * @description 进入页面打点
     */
    public void initEnterDotService(){
        // Visit start used by initEndDotService for the duration.
        startTime = System.currentTimeMillis();
        //打点封装页面
        if (!TextUtils.isEmpty(dotschema)) {
            //pv统计
            ((DotService) ARouter.getInstance().build("/library/DotServiceImpl").navigation()).addPv(dotschema, "17",getUbtPageData("17"));
        }
    }

    /**
     * @description离开页面打点
     */
    public void initEndDotService(){
        // Without a stamped start, the start is set to one minute ago, so the reported stay is 60
        // seconds.
        if(startTime==0){
            //startTime有时拿不到，到这里重新赋值
            startTime=System.currentTimeMillis()-60*1000;
        }

        // Truncated to seconds: a stay of 59,900 ms reports 59.
        duration= (int) ((System.currentTimeMillis()-startTime)/1000);
        LogUtilsLib.i("duration ========= " + dotschema +" "+ duration);
        //打点封装页面
        if (!TextUtils.isEmpty(dotschema)) {
            //pv统计 时长
            ((DotService) ARouter.getInstance().build("/library/DotServiceImpl").navigation()).addPv(dotschema, "18", String.valueOf(duration),getUbtPageData("18"));
        }
    }
    /**
     * @description 封装UBT页面信息，供各自重写
     */
    public UbtPageData getUbtPageData(String PageFType) {
        // Null by default; subclasses return page data for the given type code.
        return null;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtilsLib.e("TAG", dotschema + "==setUserVisibleHint==" +isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // The controller turns the hint into enter/leave callbacks when the view is ready.
        userVisibleController.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHideFragment = hidden;
        // Showing resumes and hiding pauses the controller directly.
        if (!hidden) {
            userVisibleController.resume();
        } else {
            userVisibleController.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Already paused by onHiddenChanged when hidden, so it is not paused twice.
        if (!isHideFragment) {
            userVisibleController.pause();
        }
    }

    @Override
    public void onStop() {
        try {
            // Dismisses a visible dialog unless the activity is finishing; the call count is not
            // reset.
            if (progressDialog != null && !progressDialog.isHidden() && !getActivity().isFinishing()) {
                progressDialog.dismissAllowingStateLoss();
            }
            // Cancels all pending posts, including a delayed show.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Platform onStop always runs, even if dismissing throws.
            super.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setWaitingShowToUser(boolean waitingShowToUser) {
        // The waiting and visible flags live in the controller, and these methods only forward to
        // it.
        userVisibleController.setWaitingShowToUser(waitingShowToUser);
    }

    @Override
    public boolean isWaitingShowToUser() {
        return userVisibleController.isWaitingShowToUser();
    }

    @Override
    public boolean isVisibleToUser() {
        return userVisibleController.isVisibleToUser();
    }

    @Override
    public void callSuperSetUserVisibleHint(boolean isVisibleToUser) {
        // Goes straight to Fragment's setter, so the controller can set the flag without the
        // override looping back into it.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        // Visible starts tracking; not visible ends it and reports the duration.
        if (isVisibleToUser) {
            initEnterDotService();
        } else {
            initEndDotService();
        }
    }

    /**
     * 显示 ProgressDialog
     *
     * @param message 提示文字
     */
    public void showLoading(final String message) {
        // If there is no activity, the exception is caught and the count is not raised.
        try {
            //防止activity结束时弹出dialog
            if (getActivity().isFinishing()) return;
            // Calls nest: only the call that finds the count at 0 posts a show; later calls just
            // raise the count.
            if (progressDialogCount<=0 || progressDialog==null) {
                // At count 0 the show is posted. With count 1 and the dialog still null during the
                // delay, nothing more is posted.
                if (progressDialogCount==0) {
                    //延时显示对话框
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Rechecked after the 600 ms delay, since the activity may be gone
                                // by then.
                                if (getActivity() == null || getActivity().isFinishing()) return;
                                // A new dialog is built when none exists or the message changed,
                                // and progressDialogMessage keeps the text of the current
                                // instance.
                                if (progressDialog == null || !TextUtils.equals(progressDialogMessage, message)) {
                                    progressDialog = ProgressDialog.getInstance(message);
                                    progressDialogMessage = message;
                                }
                                // Uses the activity's fragment manager so the dialog is not tied
                                // to this fragment's child manager.
                                progressDialog.show(getActivity().getSupportFragmentManager(), progressDialog.getTag());
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }, 600L);
                }
            }
            // Must be balanced by hideLoading for the dialog to close.
            progressDialogCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 显示 ProgressDialog
     */
    public void showLoading() {
        // getString needs an attached fragment; when detached, nothing is shown.
        if(isAttachedToActivity()){
            showLoading(getString(R.string.loading_waiting));
        }
    }

    public boolean isAttachedToActivity(){
        // True only when there is a host activity and the fragment is added to it.
        return getActivity()!=null && isAdded();
    }

    /**
     * 隐藏 ProgressDialog
     */
    public void hideLoading() {
        // Closes only at zero: after three shows, two hides keep the dialog and the third closes
        // it.
        progressDialogCount--;
        if(progressDialogCount<=0)
        {
            // Clamped so that extra hides leave 0, not a negative count that would stop later
            // shows.
            progressDialogCount=0;
            if (progressDialog != null && !progressDialog.isHidden() && getActivity() != null && !getActivity().isFinishing()) {
                progressDialog.dismissAllowingStateLoss();
            }
            // Removes a still-pending delayed show so it cannot pop up after the hide.
            getHandler().removeCallbacksAndMessages(null);
        }
    }

    /**
     * 网络错误会调用这个方法
     *
     * @param errorEvent 网络请求错误具体方法
     * @param errorMsg   请求网络服务器返回错误信息
     */
    @Override
    public void onNetError(String errorEvent, String errorMsg) {
        // Only releases one loading level; no message is shown here.
        hideLoading();
    }

    /**
     * 做完网络请求调用
     *
     * @param finishEvent 网络请求方法
     */
    @Override
    public void onNetFinish(String finishEvent, String finishMsg) {
        // Balances the showLoading made for the request.
        hideLoading();
    }
    /**
     * 请求网络开始调用
     *
     * @param event 网络请求方法
     */
    @Override
    public void onNetStart(String event,String startMsg) {
    }
}
