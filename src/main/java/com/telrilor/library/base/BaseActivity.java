/*
 * Base activity that subclasses extend by supplying a layout id, view setup and one-time data
 * loading. onCreate sets the layout, optionally lays a network-error banner over the window's
 * decor view and sets up the status bar, then looks up the shared title views and calls initView;
 * onStart calls initData only once. onResume and onPause bracket each visit for analytics and
 * page-view dots, using startTime to measure the stay in seconds. A counted loading dialog appears
 * after a delay, and several overloads fly an image from one view to another along a quadratic
 * Bézier curve.
 */
package com.telrilor.library.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telrilor.library.R;
import com.telrilor.library.commons.common.CommonApplication;
import com.telrilor.library.commons.dot.bean.UbtPageData;
import com.telrilor.library.commons.mvp.BaseView;
import com.telrilor.library.commons.service.DotService;
import com.telrilor.library.utils.DensityUtils;
import com.telrilor.library.utils.GlideUtil;
import com.telrilor.library.utils.ImageUtils;
import com.telrilor.library.utils.StatusBarUtil;
import com.telrilor.library.utils.Utils;
import com.telrilor.library.view.MoveImageView;
import com.telrilor.library.view.dialog.ProgressDialog;
import com.telrilor.library.view.swipebacklayout.SwipeBackActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * activity基类实现
 */
public abstract class BaseActivity extends SwipeBackActivity implements BaseView, View.OnClickListener {

    public static String Index_Tag = "Index_Tag_activity";
    //加载对话框
    public ProgressDialog progressDialog;
    //加载对话框的计数 防止极短时间清楚掉必须的对话框
    private int progressDialogCount;
    //主线程对象
    private Handler handler;
    //是否是第一次进来显示
    private boolean isFrist = true;
    //网络异常提示的View
    public View netWork;
    /**
     * Window decor view cast to FrameLayout, set only when isUserNetWorkListener is true; it is
     * the parent of the network banner and the default parent of the Bézier overlays, so those
     * overloads return early when it is null.
     */
    private FrameLayout content;
    /**
     * Set in onResume; initEndDotService subtracts it from the current time to get whole seconds,
     * e.g. a stay of 125400 ms becomes 125.
     */
    private long startTime;
    private int duration;

    public static final String TAG = "App___";

    protected TextView backView;
    //中间内容
    protected TextView contentView;
    //右边按钮
    protected TextView rightView;


    /**
     * Page-view dot key; a subclass may set it before super.onCreate, otherwise it is read from
     * the "dotSchema" intent extra, and while it stays empty no dots are sent.
     */
    public String dotschema;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(dotschema)) {
            dotschema = getIntent().getStringExtra("dotSchema");
        }
        //添加网络异常提示视图
        if (isUserNetWorkListener()) {
            try {
                // The layout is set before the decor view is read, so the banner added to the
                // decor view afterwards is stacked above the page content.
                setContentView(bindLayout());
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                content = (FrameLayout) getWindow().getDecorView(); //获得系统根视图
                // Inflated against the decor view for its layout params but not attached yet; it
                // is added below once the status bar is set up, and a click on it goes to onClick.
                netWork = mInflater.inflate(R.layout.lib_item_networkerror, content, false);
                netWork.setOnClickListener(this);
                if (content != null) {
                    // When setStatusBar returns false, API 21 and above draw the content under a
                    // transparent status bar with dark icons; when it returns true, devices below
                    // API 21 get a fixed 20dp top padding instead.
                    if (!setStatusBar()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            content.setFitsSystemWindows(true);
                            content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                            getWindow().setStatusBarColor(Color.TRANSPARENT);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            content.setPadding(0, DensityUtils.dip2px(20), 0, 0);
                        }
                    }
                    content.addView(netWork);
                    // Initial visibility comes from the app-wide connectivity flag; onResume
                    // re-reads the same flag on every return to the page.
                    boolean isNetWork = CommonApplication.isNetConnected;
                    netWork.setVisibility(isNetWork ? View.GONE : View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // A small elevation keeps the banner drawn above sibling views that have a
                        // lower elevation.
                        netWork.setElevation(1.1f);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setContentView(bindLayout());
        }
        // The title views are looked up before initView, so subclasses can already use backView,
        // contentView and rightView there.
        initTitle();
        initView(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            MobclickAgent.onResume(this);
            if (isUserNetWorkListener()) {
                boolean isNetWork = CommonApplication.isNetConnected;
                if (netWork != null)
                    netWork.setVisibility(isNetWork ? View.GONE : View.VISIBLE);
            }
            // Reset on every resume so that each visit's duration is measured on its own.
            startTime = System.currentTimeMillis();
            initEnterDotService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the enter event with code "17" through the DotService found at the ARouter path,
     * attaching whatever getUbtPageData returns for that code.
     */
    public void initEnterDotService() {
        if (!TextUtils.isEmpty(dotschema)) {
            DotService dotService = (DotService) ARouter.getInstance().build("/library/DotServiceImpl").navigation();
            dotService.addPv(dotschema, "17", getUbtPageData("17"));
        }
    }

    public void initEndDotService() {
        // The duration is updated even when dotschema is empty; only the sending of the leave
        // event, code "18", depends on it.
        duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (!TextUtils.isEmpty(dotschema)) {
            DotService dotService = (DotService) ARouter.getInstance().build("/library/DotServiceImpl").navigation();
            dotService.addPv(dotschema, "18", String.valueOf(duration), getUbtPageData("18"));
        }
    }

    /**
     * 返回true，表示已自行设置状态栏
     * 返回false 表示使用透明状态栏
     *
     * @return
     */
    protected boolean setStatusBar() {
        // The default paints the status bar white with alpha 0 and switches to dark icons, then
        // returns true so that onCreate takes the self-managed branch.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        return true;
    }


    /**
     * 给view设置状态栏高度的顶部padding，并返回状态栏高度
     *
     * @param mainfragment_root_view
     * @return
     */
    public int setCapViewBarPadding(View mainfragment_root_view) {
        int status = QMUIStatusBarHelper.getStatusbarHeight(this);
        // Padding is applied only on API 20 and above and replaces all four paddings with just the
        // top one; the height is returned either way so callers can offset views themselves.
        if (mainfragment_root_view != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mainfragment_root_view.setPadding(0, status, 0, 0);
        }
        return status;
    }


    /**
     * Any title view missing from the layout stays null; only the back view gets a listener, and
     * it finishes the activity.
     */
    public void initTitle() {
        backView = (TextView) findViewById(R.id.common_back_iv);
        if (backView != null)
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        //中间内容
        contentView = (TextView) findViewById(R.id.common_content_tv);
        //右边按钮
        rightView = (TextView) findViewById(R.id.common_right_tv);
    }


    public void setTitleText(String compny) {
        // Does nothing when the layout has no common_content_tv view.
        if (contentView != null)
            contentView.setText(compny);
    }


    //影藏ActionBar
    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    //显示ActionBar
    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }


    /**
     * 子类实现该方法，绑定当前页面要显示的layout
     *
     * @return
     */
    public abstract int bindLayout();

    /**
     * 初始化页面布局的组件
     *
     * @param context
     */
    public abstract void initView(Activity context);


    /**
     * Called from onStart only on the first start, after initView has already run in onCreate.
     */
    public abstract void initData(Context context);


    /**
     * 加载框显示前的延迟时间，子类可重写
     *
     * @return
     */
    public int getDelayTimeLoading() {
        // With 600 ms, a request that ends sooner never shows the dialog, because hideLoading
        // removes the pending delayed show.
        return 600;
    }

    public boolean isUserNetWorkListener() {
        // Returning false makes onCreate skip both the banner and the status bar setup, which
        // leaves content null.
        return true;
    }

    /**
     * 可自定义的findViewById扩展
     *
     * @param viewId
     * @param <E>
     * @return
     */
    protected <E extends View> E F(int viewId) {
        // The cast is unchecked, so a wrong E shows up as a ClassCastException at the caller's
        // assignment, not here.
        return (E) super.findViewById(viewId);
    }

    /**
     * 在多个RootView的Layout布局中查找指定的view
     *
     * @param rootView 根视图
     * @param viewId   找寻的ID
     * @param <E>
     * @return
     */
    protected <E extends View> E F(View rootView, int viewId) {
        // A null root gives null instead of throwing.
        if (rootView == null) {
            return null;
        }
        return (E) rootView.findViewById(viewId);
    }

    /**
     * view的点击事件绑定简易化扩展
     *
     * @param view
     * @param <E>
     */
    protected <E extends View> void C(E view) {
        if (view == null) {
            return;
        }
        // Clicks go to this activity's onClick; an override of onClick that does not call super
        // loses the banner's settings shortcut.
        view.setOnClickListener(this);
    }

    /**
     * 加载框的显示
     *
     * @param msg
     */
    public void showLoading(final String msg) {
        try {
            if (isFinishing()) {
                return;
            }
            // The branch is taken only when progressDialogCount is 0, so only the first of several
            // overlapping calls schedules the dialog. For example, two calls followed by one
            // hideLoading leave the count at 1 and the dialog still up.
            if ((progressDialogCount <= 0 || this.progressDialog == null) && progressDialogCount == 0) {
                //计入一个极短的延迟效果
                //如果执行很快直接在延迟时间之内体验不到对话框的存在可以防止界面的闪动
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getSupportFragmentManager() == null) {
                                return;
                            }
                            if (!isFinishing()) {
                                // This runs on the main thread after the delay. A new dialog is
                                // made when none exists or the last one is no longer added, and
                                // its message comes from the call that scheduled it.
                                if (progressDialog == null || !progressDialog.isAdded()) {
                                    progressDialog = ProgressDialog.getInstance(msg);
                                }
                                progressDialog.show(getSupportFragmentManager(), progressDialog.getTag());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, getDelayTimeLoading());
            }
            // The count rises even when no show was scheduled, so each call must be matched by one
            // hideLoading.
            progressDialogCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lazily creates a Handler on the calling thread's looper, with the creation guarded by a
     * class-wide lock; hideLoading and onDestroy clear all of its pending callbacks.
     */
    public Handler getHandler() {
        if (handler == null) {
            synchronized (BaseActivity.class) {
                if (handler == null) {
                    handler = new Handler();
                }
            }
        }
        return handler;
    }

    /**
     * 默认消息
     */
    public void showLoading() {
        showLoading(getString(R.string.loading_waiting));
    }


    /**
     * 加载框的隐藏
     */
    public void hideLoading() {
        try {
            // At 0 or below the count is clamped to 0, so extra hides leave it at 0; at that point
            // the shown dialog is dismissed, allowing state loss.
            progressDialogCount--;
            if (progressDialogCount <= 0) {
                progressDialogCount = 0;
                if (progressDialog != null && !progressDialog.isHidden() && !isFinishing()) {
                    progressDialog.dismissAllowingStateLoss();
                }
                // This removes every callback on the handler, including the delayed show and
                // anything a subclass posted through getHandler.
                getHandler().removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示Activity时的重载方法
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The flag makes initData run once per instance, not on every return from the background.
        if (isFrist) {
            initData(this);
            isFrist = false;
        }
    }


    /**
     * 点击事件的统一处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the network banner is handled here; it opens the system settings screen through the
        // android.settings.SETTINGS action.
        if (v == netWork) {
            startActivity(new Intent("android.settings.SETTINGS"));
        }

    }

    /**
     * The network callbacks from the view contract each release one level of the loading count.
     * onNetStart does not raise it, so the matching showLoading must come from the caller.
     */
    @Override
    public void onNetError(String method, String error) {
        hideLoading();

    }

    @Override
    public void onNetStart(String method, String msg) {

    }

    @Override
    public void onNetFinish(String method, String msg) {
        hideLoading();
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The leave event is sent on every pause, pairing with the enter event sent in onResume.
        initEndDotService();
    }


    @Override
    public void onBackPressed() {
        // Ignored once the activity is finishing, so repeated back presses during finish do not
        // repeat the default handling.
        if (!isFinishing()) super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        //解决加载框有时不消失的问题  跟随当前activity一起销毁
        if (progressDialog != null && !progressDialog.isHidden() && !isFinishing()) {
            progressDialog.dismissAllowingStateLoss();
        }
        // Pending delayed shows are removed before super.onDestroy, so the dialog cannot be shown
        // on a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 解决系统更改textSize之后，app页面字体自适应问题
     *
     * @return
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // The fontScale is forced back to 1.0 on each call, so text sizes ignore the system font
        // size setting. The shared configuration is updated in place only when it differs.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * 内容延伸到状态栏下，状态栏透明并使用深色图标
     */
    public void topBarViewActivity() {
        View decorView = getWindow().getDecorView();
        // Replaces the decor view's whole set of system UI flags, so the LAYOUT_STABLE flag set in
        // onCreate is dropped while content extends under the transparent status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
        StatusBarUtil.setTransparent(this);
    }

    /**
     * Turns the animation fraction t into a point on the quadratic Bézier curve from start to end,
     * bent toward control, and reports t to the listener before each point. It returns the same
     * mPointF instance every time, so each value is overwritten on the next frame.
     */
    public class PointFTypeEvaluator implements TypeEvaluator<PointF> {
        PointF mPointF = new PointF();
        PointF control;
        UpdateValueListener updateValueListener;

        public PointFTypeEvaluator(PointF control, UpdateValueListener updateValueListener) {
            this.control = control;
            this.updateValueListener = updateValueListener;
        }

        @Override
        public PointF evaluate(float t, PointF startValue, PointF endValue) {
            if (updateValueListener != null) updateValueListener.update(t);
            // Per axis this is B(t) = (1-t)²·P0 + 2t(1-t)·P1 + t²·P2. For example, start (0,0),
            // control (100,0) and end (100,100) at t = 0.5 give x = 0 + 50 + 25 = 75 and y = 0 + 0
            // + 25 = 25.
            return getBezierPoint(startValue, endValue, control, t);
        }

        //返回的值
        private PointF getBezierPoint(PointF startPoint, PointF endPoint, PointF controlPoint, float t) {
            double remain = 1 - t;
            if (remain < 0.2) {

            }

            /**
             * 功能：根据二次贝塞尔曲线公式，返回X与Y的值
             */

            //计算贝塞尔曲线的迭代点，当把每一个x,y迭代出去的话便是一个实时的过程
            mPointF.x = (1 - t) * (1 - t) * startPoint.x + 2 * t * (1 - t) * controlPoint.x + t * t * endPoint.x;
            mPointF.y = (1 - t) * (1 - t) * startPoint.y + 2 * t * (1 - t) * controlPoint.y + t * t * endPoint.y;

            return mPointF;
        }
    }

    public void startBezierAnimal(View start, View end, Bitmap bitmap, boolean isStartStatus) {
        startBezierAnimal(start, end, bitmap, null, isStartStatus);
    }

    public void startBezierAnimal(View start, View end, Bitmap bitmap, UpdateValueListener updateValueListener, boolean isStartStatus) {
        // The convenience overloads all use a 120dp square image and the decor view content as
        // parent; when both a bitmap and a url are given, the bitmap wins.
        startBezierAnimal(start, end, DensityUtils.dip2px(120), DensityUtils.dip2px(120), content, null, bitmap, updateValueListener, isStartStatus);
    }

    public void startBezierAnimal(View start, View end, String url, boolean isStartStatus) {
        startBezierAnimal(start, end, url, null, isStartStatus);
    }

    public void startBezierAnimal(View start, View end, String url, UpdateValueListener updateValueListener, boolean isStartStatus) {
        startBezierAnimal(start, end, DensityUtils.dip2px(120), DensityUtils.dip2px(120), content, url, null, updateValueListener, isStartStatus);
    }

    public void startBezierAnimal(View start, View end, String url, Bitmap bitmap, UpdateValueListener updateValueListener, boolean isStartStatus) {
        startBezierAnimal(start, end, DensityUtils.dip2px(120), DensityUtils.dip2px(120), content, url, bitmap, updateValueListener, isStartStatus);
    }


    /**
     * 需要调用改功能需自己定坐标  isStartStatus 根据实际情况判定
     * 坐标不正确   会显示问题
     * 考虑屏幕旋转 状态栏等视图变化
     *
     * @param start
     * @param end
     * @param width
     * @param height
     * @param url
     */
    public void startBezierAnimal(final View start, final View end, final int width, final int height, final ViewGroup parent, final String url,
                                  Bitmap bitmap,
                                  final UpdateValueListener updateValueListener, boolean isStartStatus) {

        // Returns without animating when any view or the parent is null, e.g. when content was
        // never set because the network listener is off.
        if (start == null || end == null || parent == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(url) && bitmap == null) {
                Log.e("startBezierAnimal", "动画view为null");
                return;
            }

            final MoveImageView img = new MoveImageView(this);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.width = width;
            p.height = height;
            //1、获取动画开始和结束坐标
            int startLoc[] = new int[2];
            int endLoc[] = new int[2];
            start.getLocationOnScreen(startLoc);
            // Shifts each screen location so the image's centre lines up with the view's centre,
            // e.g. a 200px-wide start view at x = 40 with a 120px image gives x = 40 + (200 - 120)
            // / 2 = 80.
            startLoc[0] += (start.getWidth() - width) / 2;
            startLoc[1] += (start.getHeight() - height) / 2;

            end.getLocationOnScreen(endLoc);
            endLoc[0] += (end.getWidth() - width) / 2;
            endLoc[1] += (end.getHeight() - height) / 2;

            // Screen coordinates are used as positions inside parent, so they line up only when
            // parent starts at the screen origin, as the decor view does.
            img.setX(startLoc[0]);
            img.setY(startLoc[1]);
            parent.addView(img, p);//添加到父容器中

            //开始掉落的商品的起始点：商品起始点
            PointF startPointF = new PointF();
            PointF endPointF = new PointF();
            //P2点
            PointF controlPointF = new PointF();

            startPointF.x = startLoc[0];
            startPointF.y = startLoc[1];
            // When isStartStatus is true, the status bar height is subtracted from both y values,
            // for parents laid out below the status bar.
            if (isStartStatus)
                startPointF.y = startLoc[1] - StatusBarUtil.getStatusBarHeight(Utils.getApp());
            endPointF.x = endLoc[0];
            endPointF.y = endLoc[1];
            if (isStartStatus)
                endPointF.y = endLoc[1] - StatusBarUtil.getStatusBarHeight(Utils.getApp());

            //控制点：终点的x坐标，起点的y坐标
            controlPointF.x = endPointF.x;
            // Because the control point shares the start's y and the end's x, the path leaves the
            // start horizontally and drops vertically into the end.
            controlPointF.y = startPointF.y;

            // ObjectAnimator passes each evaluated point to a setter for the "mPointF" property on
            // the MoveImageView.
            final ObjectAnimator animator = ObjectAnimator.ofObject(img, "mPointF",
                    new PointFTypeEvaluator(controlPointF, new UpdateValueListener() {
                        @Override
                        public void update(float fraction) {
                            //随动画进度缩小图片
                            float f = 1f - fraction;
                            // Scale follows 1 - fraction but stops being updated once it would
                            // reach 0.1 or below, so the image never shrinks past about a tenth of
                            // its size.
                            if (f > 0.1) {
                                img.setScaleX(f);
                                img.setScaleY(f);
                            }
                            if (updateValueListener != null) {
                                updateValueListener.update(fraction);
                            }
                        }

                        @Override
                        public void onAinmationEnd() {
                        }

                    }),
                    startPointF, endPointF);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // 800 ms with accelerate-decelerate timing, so the image speeds up off the start view
            // and slows into the end view.
            animator.setDuration(800);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (parent != null) {
                        // The overlay image is removed from parent when the animation ends, and
                        // only then does the caller's onAinmationEnd run.
                        Object target = ((ObjectAnimator) animation).getTarget();
                        //将动画过程中的view删除
                        parent.removeView((View) target);
                    }
                    if (updateValueListener != null) {
                        updateValueListener.onAinmationEnd();
                    }
                }
            });

            //有bitmap直接使用，否则通过glide加载
            if (bitmap != null) {
                // A supplied bitmap is rounded and starts the animation at once. A url is loaded
                // as a circle-cropped bitmap, the animation starts only when it is ready, and a
                // failed load removes the overlay without animating.
                img.setImageBitmap(ImageUtils.toRound(bitmap));
                animator.start();
            } else if (!TextUtils.isEmpty(url)) {
                Glide.with(this)
                        .asBitmap()
                        .load(url)
                        .apply(GlideUtil.getCircleRequestOptions())
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                img.setImageBitmap(resource);
                                animator.start();
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                parent.removeView(img);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回页面类型  核心页面需要重写这个方法  保证数据正确性
     *
     * @param page 类型
     * @return
     */
    public UbtPageData getUbtPageData(String page) {
        // Returns null by default, so dots carry no page data unless a subclass overrides this for
        // codes "17" and "18".
        return null;
    }


    /**
     * Progress callback: update gets each animation fraction from 0 to 1, and onAinmationEnd runs
     * after the overlay has been removed from its parent.
     */
    public interface UpdateValueListener {
        void update(float fraction);

        void onAinmationEnd();
    }

}
