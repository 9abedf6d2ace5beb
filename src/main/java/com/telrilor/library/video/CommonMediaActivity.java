/*
 * Shows a single video full screen by hosting a MedialVideoFragment, and offers save, forward and
 * collect actions on long press. Callers open it through ARouter with a Bundle of string keys,
 * using either the static start overloads or Builder.build; initView reads the same keys back with
 * its own defaults, configures the fragment and attaches it synchronously. A long press on the
 * container or inside the fragment opens a sheet. Saving and forwarding first download the video
 * with OkDownload into Constants.library.IMAGEPATH. Closing with the back icon or back key skips
 * the exit animation when the activity-animation flag is false.
 */
package com.telrilor.library.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.community.CommunityUser;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.common.CommonActivity;
import com.telrilor.library.commons.constants.Constants;
import com.telrilor.library.commons.service.IMChatService;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.utils.ToastLibUtils;
import com.telrilor.library.utils.Utils;
import com.telrilor.library.video.control.BaseVideoController;
import com.telrilor.library.view.dialog.SheetDialog;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.File;

/**图片视频放大显示
 */
@Route(path = "/library/CommonMediaActivity")
public class CommonMediaActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Back icon from the layout; onClick compares the clicked view against this reference, so it
     * must be assigned before any click arrives.
     */
    private ImageView media_iv_back;

    /**
     * Non-empty whenever the fragment exists, because initView finishes early on an empty URL;
     * both download actions and the collect action read it.
     */
    private String videoUrl;
    /**
     * Passed to the collect action; initView falls back to the current time only when the intent
     * has no CREATETIME extra, but every launcher in this class always puts one, and Builder puts
     * 0 unless setCreateTime was called.
     */
    private long createTime;


    /**
     * Current user, loaded once in initView; the collect action reads its id and passes the whole
     * object along.
     */
    private CommunityUser userInfo;
    /**
     * Stays null if initView finished early on an empty video URL, which is why onBackPressed
     * tests it for null.
     */
    private MedialVideoFragment medialVideoFragment;
    /**
     * Preview image URL; it may be null, since Builder leaves it unset unless setImageUrl is
     * called.
     */
    private String previewUrl;


    /**
     * The layout must contain views with ids media_iv_back and container, because initView looks
     * both up and uses them without null checks.
     */
    @Override
    public int bindLayout() {
        return R.layout.common_activity_video_media;
    }

    /**
     * @param context
     * @param videoUrl
     * @param imageUrl
     * @param createTime
     * @param syncState
     * @param syncVoice
     * @param islooper
     * @param anim
     */
    public static void start(Context context, String videoUrl,String imageUrl, long createTime, boolean syncState, boolean syncVoice , boolean islooper,boolean anim) {
        // The keys written here must match the ones initView reads. This overload writes neither
        // MUTE nor the two animation keys, so initView falls back to unmuted, and to true for both
        // the activity and content animations. The anim argument therefore only removes the
        // opening transition; the closing transition is still suppressed only when ACTIVITY_ANIM
        // is false.
        Bundle bundle = new Bundle();
        bundle.putString("VIDEOURL", videoUrl);
        bundle.putString("IMAGEURL",imageUrl);
        bundle.putLong("CREATETIME", createTime);
        bundle.putBoolean("SYNCSTATE", syncState);
        bundle.putBoolean("SYNCVOICE", syncVoice);
        bundle.putBoolean("LOOPER", islooper);
        // The route string must equal the @Route path on this class, or ARouter finds no
        // destination.
        Postcard postcard = ARouter.getInstance().build("/library/CommonMediaActivity").with(bundle);
        if (!anim){
            // Zero enter and exit animation resources open the screen without a transition.
            postcard.withTransition(0,0);
        }
        postcard.navigation(context);
    }

    /**
     * @param context
     * @param videoUrl
     * @param imageUrl
     * @param createTime
     * @param syncState
     * @param syncVoice
     * @param islooper
     * @param anim
     * @param isMute
     */
    public static void start(Context context, String videoUrl,String imageUrl, long createTime, boolean syncState, boolean syncVoice , boolean islooper,boolean anim,boolean isMute) {
        // Same as the overload above, plus the MUTE flag; the two animation keys are still left
        // for initView to default to true.
        Bundle bundle = new Bundle();
        bundle.putString("VIDEOURL", videoUrl);
        bundle.putString("IMAGEURL",imageUrl);
        bundle.putLong("CREATETIME", createTime);
        bundle.putBoolean("SYNCSTATE", syncState);
        bundle.putBoolean("SYNCVOICE", syncVoice);
        bundle.putBoolean("LOOPER", islooper);
        bundle.putBoolean("MUTE", isMute);
        Postcard postcard = ARouter.getInstance().build("/library/CommonMediaActivity").with(bundle);
        if (!anim){
            postcard.withTransition(0,0);
        }
        postcard.navigation(context);
    }


    @Override
    public void initView(Activity activity) {
        // The action bar is hidden and the status bar made transparent so the video can fill the
        // whole window.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        setStatusBarTransparent();
        media_iv_back = (ImageView) findViewById(R.id.media_iv_back);
        media_iv_back.setOnClickListener(this);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        userInfo = CommunityUser.getInstanceMySelf();
        videoUrl = getIntent().getStringExtra("VIDEOURL");
        // Default values matter only when an extra is missing: sync state and voice default to
        // false, looping and both animations to true, and mute to false.
        createTime = getIntent().getLongExtra("CREATETIME",System.currentTimeMillis());
        previewUrl = getIntent().getStringExtra("IMAGEURL");
        boolean isSyncState = getIntent().getBooleanExtra("SYNCSTATE", false);
        boolean isSyncVoice = getIntent().getBooleanExtra("SYNCVOICE", false);
        boolean islooper = getIntent().getBooleanExtra("LOOPER", true);
        boolean isActivityAnim = getIntent().getBooleanExtra("ACTIVITY_ANIM", true);
        boolean isContentAnim = getIntent().getBooleanExtra("CONTENT_ANIM", true);
        boolean isMute = getIntent().getBooleanExtra("MUTE", false);


        // The animation flag is stored before the URL check, so the back handlers read a value
        // that comes from the intent.
        this.isActivityAnim = isActivityAnim;
        // Without a URL there is nothing to play, so the activity closes before the fragment is
        // created or any listener is set.
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }
        // The fragment comes from ARouter by path and is cast directly; it must be configured with
        // every setter below before the transaction attaches it.
        medialVideoFragment =
                (MedialVideoFragment) ARouter.getInstance().build("/library/MedialVideoFragment")
                        .navigation();
        medialVideoFragment.setVideoUrl(videoUrl);
        medialVideoFragment.setImageUrl(previewUrl);
        medialVideoFragment.keepState(isSyncState);
        medialVideoFragment.keepVoice(isSyncVoice);
        medialVideoFragment.setLooper(islooper);
        medialVideoFragment.setMute(isMute);
        medialVideoFragment.setAnim(isContentAnim);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss avoids an exception if state was already saved.
        // executePendingTransactions runs the add right away rather than later, so the fragment is
        // attached before initView returns.
        supportFragmentManager.beginTransaction().add(R.id.container, medialVideoFragment)
                .commitAllowingStateLoss();
        supportFragmentManager.executePendingTransactions();
        // Returns onLongClick's result, which is always false, so this long press is not reported
        // as consumed.
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return CommonMediaActivity.this.onLongClick();
            }
        });
        // The fragment forwards long presses on its player here; the controller argument is
        // ignored and the same sheet is shown.
        medialVideoFragment.setVideoFragmentOnLongClick(new MedialVideoFragment.VideoFragmentOnLongClick() {
            @Override
            public void onLongClick(BaseVideoController mController) {
                CommonMediaActivity.this.onLongClick();
            }
        });



    }

    /**
     * 构建参数并打开媒体页面
     */
    public static class Builder{
        /**
         * The Builder defaults differ from initView's: sync state and voice default to true here,
         * and because build always writes every key, initView's own fallbacks never apply to
         * Builder launches.
         */
        private Context context;
        private String videoUrl;
        private String imageUrl;
        private long createTime;
        private boolean syncState = true;
        private boolean syncVoice = true;
        private boolean islooper = true;
        private boolean isMute = false;
        private boolean isActivityAnim = true;
        private boolean isContentAnim = true;
        public Builder(@NonNull Context context,@NonNull String videUrl){
            this.context = context;
            this.videoUrl = videUrl;
        }
        public Builder setVideoUrl(@NonNull String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setSyncState(boolean syncState) {
            this.syncState = syncState;
            return this;
        }

        public Builder setSyncVoice(boolean syncVoice) {
            this.syncVoice = syncVoice;
            return this;
        }

        public Builder setLooper(boolean islooper) {
            this.islooper = islooper;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.isMute = mute;
            return this;
        }

        public Builder setActivityAnim(boolean anim){
            isActivityAnim = anim;
            return this;
        }



        public Builder setContentAnim(boolean anim){
            isContentAnim = anim;
            return this;
        }

        /**
         * Unlike the start overloads, this writes CONTENT_ANIM and ACTIVITY_ANIM. Setting
         * setActivityAnim(false) therefore removes both the opening transition and, through
         * isActivityAnim, the closing one. Nothing happens and nothing is reported when a
         * precondition fails.
         */
        public void build(){

            if (TextUtils.isEmpty(videoUrl)){
                return;
            }
            if (context==null){
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("VIDEOURL", videoUrl);
            bundle.putString("IMAGEURL",imageUrl);
            bundle.putLong("CREATETIME", createTime);
            bundle.putBoolean("SYNCSTATE", syncState);
            bundle.putBoolean("SYNCVOICE", syncVoice);
            bundle.putBoolean("LOOPER", islooper);
            bundle.putBoolean("MUTE", isMute);
            bundle.putBoolean("CONTENT_ANIM", isContentAnim);
            bundle.putBoolean("ACTIVITY_ANIM", isActivityAnim);
            Postcard postcard = ARouter.getInstance().build("/library/CommonMediaActivity").with(bundle);
            if (!isActivityAnim){
                postcard.withTransition(0,0);
            }
            postcard.navigation(context);
        }
    }
    /**
     * @return 长按图片视频相关操作
     */
    private boolean onLongClick() {
        // Always returns false, and any exception thrown while building or showing the sheet is
        // printed and dropped. The save entry is always added first; the forward and collect
        // entries follow only for a logged-in user.
        try {
            // Returns before building a dialog on an activity that is already closing.
            if ( isFinishing() ){
                return false;
            }
            SheetDialog.Builder builder = new SheetDialog.Builder(this);
            builder.addSheet("保存到手机", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The file name comes from the click time, so a click at millisecond 1234
                    // saves 1234.mp4 and repeated saves create new files instead of overwriting.
                    final String url = videoUrl;
                    final String filename = System.currentTimeMillis()+".mp4";
                    // setPassIfAlreadyCompleted(false) makes every save download again even if an
                    // identical task completed before. With auto callback to the UI thread off,
                    // the listener methods run on OkDownload's own threads.
                    DownloadTask task = new DownloadTask.Builder(url,
                            new File(Constants.library.IMAGEPATH))
                            .setFilename(filename)
                            .setPassIfAlreadyCompleted(false)
                            // the minimal interval millisecond for callback progress
                            .setMinIntervalMillisCallbackProcess(80)
                            .setAutoCallbackToUIThread(false).build();
                    DownloadListener1 listener = new DownloadListener1() {
                        @Override
                        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                            ToastLibUtils.show("开始下载视频");
                        }

                        @Override
                        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                            LogUtilsLib.d("App___","taskEnd"+ task.getUrl()+ " "+ task.getTag(1) + " cause" + cause);
                            // Only a completed download goes on to the toast and the media scan; a
                            // cancel or error ends after the log line.
                            if (cause != EndCause.COMPLETED) return;
                            ToastLibUtils.show("视频已经保存到" + Constants.library.IMAGEPATH+filename);
                            // connecting a scanner is asynchronous, so let the static helper scan once connected
                            MediaScannerConnection.scanFile(Utils.getApp(),
                                    new String[]{Constants.library.IMAGEPATH+filename},
                                    new String[]{"video/mp4"}, null);
                        }

                        @Override
                        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

                        }

                        @Override
                        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

                        }

                        @Override
                        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

                        }
                    };
                    // enqueue starts the download asynchronously, so onClick returns at once and
                    // the listener reports the outcome later.
                    task.enqueue(listener);
                }
            });
            if (GlobalUser.INSTANCE.isLogin()){
                builder.addSheet("转发给好友", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final String url = videoUrl;
                        final String filename = System.currentTimeMillis()+".mp4";
                        // Same download setup as the save entry, except that callbacks are
                        // delivered on the UI thread, where taskEnd then calls the chat service
                        // with this activity.
                        DownloadTask task = new DownloadTask.Builder(url,
                                new File(Constants.library.IMAGEPATH))
                                .setFilename(filename)
                                .setPassIfAlreadyCompleted(false)
                                // the minimal interval millisecond for callback progress
                                .setMinIntervalMillisCallbackProcess(80)
                                .setAutoCallbackToUIThread(true).build();
                        DownloadListener1 listener = new DownloadListener1() {
                            @Override
                            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                                ToastLibUtils.show("开始下载视频");
                            }

                            @Override
                            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                                LogUtilsLib.d("App___","taskEnd"+ task.getUrl()+ " "+ task.getTag(1) + " cause" + cause);
                                // Forwarding begins only after a completed download, so the file
                                // handed over already exists on disk.
                                if (cause != EndCause.COMPLETED) return;
                                ToastLibUtils.show("视频已经保存到" + Constants.library.IMAGEPATH+filename);
                                // The chat service is looked up by ARouter path at completion
                                // time, not when the sheet is built.
                                IMChatService imChatService =
                                        (IMChatService) ARouter.getInstance().build("/app/IMChatServiceImpl").navigation();
                                CommonMediaActivity commonMediaActivity = CommonMediaActivity.this;
                                // Both the remote URL and the local copy are passed along; the
                                // result callbacks are empty, so any outcome is ignored here.
                                imChatService.transmitVideo(commonMediaActivity,102, videoUrl,new File(Constants.library.IMAGEPATH+filename),
                                        new IMChatService.CallBackListener() {
                                            @Override
                                            public void onLoginSuccess() {
                                            }

                                            @Override
                                            public void onLoginFail(String message) {
                                            }
                                        });
                            }

                            @Override
                            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

                            }

                            @Override
                            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

                            }

                            @Override
                            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

                            }
                        };
                        task.enqueue(listener);
                    }
                });
                // Collecting does not download anything; it sends the current user, createTime and
                // both URLs straight to the chat service.
                builder.addSheet("收藏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        IMChatService imChatService =
                                (IMChatService) ARouter.getInstance().build("/app/IMChatServiceImpl").navigation();
                        imChatService.collectionForUser2(CommonMediaActivity.this, 102, userInfo.id,
                                userInfo, createTime, videoUrl,previewUrl,
                                new IMChatService.CallBackListener() {
                                    @Override
                                    public void onLoginSuccess() {

                                    }

                                    @Override
                                    public void onLoginFail(String message) {
                                        // doNothing
                                    }
                                });
                    }
                });
            }

            // The dialog is shown only after all entries are added, so their order in the sheet
            // matches the order of the addSheet calls.
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * From API 21 on, an insets listener sets the top system inset to zero while keeping left,
     * right and bottom. Content therefore draws under the transparent status bar.
     * requestApplyInsets makes the listener take effect at once; below API 21 the method does
     * nothing.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setOnApplyWindowInsetsListener((v, insets) -> {
                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                return defaultInsets.replaceSystemWindowInsets(
                        defaultInsets.getSystemWindowInsetLeft(), 0,
                        defaultInsets.getSystemWindowInsetRight(), defaultInsets.getSystemWindowInsetBottom());
            });
            ViewCompat.requestApplyInsets(decorView);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

    /**
     * Left empty; all setup is done in initView from the intent extras.
     */
    @Override
    public void initData(Context context) {

    }

    @Override
    public void onClick(View v) {
        // overridePendingTransition has to run right after finish to replace the exit animation;
        // with zero resources the screen closes without one.
        if ( v == media_iv_back ){
            finish();
            if (!isActivityAnim){
                overridePendingTransition(0,0);
            }
        }
    }

    /**
     * Swipe-back is turned off, so the back icon and the back key are the only close paths handled
     * in this class.
     */
    @Override
    public boolean isUseSwipeBack() {
        return false;
    }

    /**
     * Starts as true and is overwritten in initView from ACTIVITY_ANIM, so only a Builder launch
     * with setActivityAnim(false) can make it false.
     */
    private boolean isActivityAnim = true;

    @Override
    public void onBackPressed() {
        try {
            // The fragment gets the back key first; the activity closes only when the fragment is
            // null or returns false. Exceptions are printed and dropped, which leaves the activity
            // open.
            if (medialVideoFragment==null||!medialVideoFragment.onBackPressed() ) {
                finish();
                if (!isActivityAnim){
                    overridePendingTransition(0,0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean setStatusBar() {
         // Applies the QMUI translucent status bar and its dark status-bar mode on top of the
         // inset handling in setStatusBarTransparent.
         QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        return true;
    }

    @Override
    public void onDestroy(){
        // Only logs before delegating; downloads already enqueued are not cancelled when the
        // activity is destroyed.
        LogUtilsLib.d("App___","onDestroy");
        super.onDestroy();
    }

}
