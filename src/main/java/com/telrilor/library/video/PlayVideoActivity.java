/*
 * Full-screen, looping playback of one video, started through start() with the URLs and uploader
 * details as intent extras. initView reads those extras, rebuilds a CommunityUser from them, and
 * picks the view and controller options from extra flags. It then starts playback and adds the
 * player to the layout. A long press opens a sheet whose first entry downloads the file to local
 * storage. For logged-in users, the sheet also offers to forward the video to a friend after
 * downloading it, or to collect it, through the IMChatService found by ARouter. The pause, resume,
 * destroy and back events are passed on to the player.
 */
package com.telrilor.library.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.R;
import com.telrilor.library.commons.bean.community.CommunityUser;
import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.commons.common.CommonActivity;
import com.telrilor.library.commons.constants.Constants;
import com.telrilor.library.commons.service.IMChatService;
import com.telrilor.library.utils.GlideUtil;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.utils.ToastLibUtils;
import com.telrilor.library.utils.Utils;
import com.telrilor.library.video.control.impl.FullScreenVideoView;
import com.telrilor.library.video.control.impl.StandardVideoController;
import com.telrilor.library.video.manager.impl.ProgressManagerMemory;
import com.telrilor.library.view.dialog.SheetDialog;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.File;

public class PlayVideoActivity extends CommonActivity {

    private SuVideoView mVideoView;
    private String videoUrl;
    private String userid;
    private long createTime;
    private String previewUrl;
    private CommunityUser userinfo;
    private String nickname;
    private String sex;
    private String avatarUrl;

    /**
     * userinfo must be non-null because its fields are read directly. The extra keys here must
     * match the ones read in initView. The title, live, full-screen and local flags are not set
     * here, so a launch through this method gets the defaults: a null title and all flags false.
     */
    public static void start(Activity mContext, String videoUrl, String previewUrl, String userid, long createTime, CommunityUser userinfo) {
        Intent starter = new Intent(mContext, PlayVideoActivity.class);
        starter.putExtra("Video_Url", videoUrl);
        starter.putExtra("Image_Url", previewUrl);
        starter.putExtra("userid", userid);
        starter.putExtra("createTime", createTime);
        starter.putExtra("nickname", userinfo.nickname);
        starter.putExtra("sex", userinfo.sex);
        starter.putExtra("avatarUrl", userinfo.avatarUrl);
        // Disables the window transition animation for the launch.
        mContext.overridePendingTransition(0, 0);
        mContext.startActivity(starter);
    }

    @Override
    public int bindLayout() {
        return R.layout.lib_activity_playvideo;
    }

    /**
     * On API 21 and later, content is drawn under a transparent status bar. The insets listener
     * zeroes only the top system-window inset and keeps the left, right and bottom ones, so
     * nothing is padded away from the top. requestApplyInsets re-dispatches insets so the listener
     * takes effect at once.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = this.getWindow().getDecorView();
            decorView.setOnApplyWindowInsetsListener((v, insets) -> {

                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                return defaultInsets.replaceSystemWindowInsets(defaultInsets.getSystemWindowInsetLeft(), 0, defaultInsets.getSystemWindowInsetRight(), defaultInsets.getSystemWindowInsetBottom());
            });
            ViewCompat.requestApplyInsets(decorView);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

    @Override
    public void initView(Activity mContext) {
        try {
            setStatusBarTransparent();
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
            videoUrl = getIntent().getStringExtra("Video_Url");
            userid = getIntent().getStringExtra("userid");
            // Falls back to the current time when no createTime extra was passed. That value is
            // later sent along when the video is collected.
            createTime = getIntent().getLongExtra("createTime", System.currentTimeMillis());
            nickname = getIntent().getStringExtra("nickname");
            sex = getIntent().getStringExtra("sex");
            avatarUrl = getIntent().getStringExtra("avatarUrl");
            // The uploader is rebuilt from separate extras, with id taken from userid, because
            // start() passes the fields one by one rather than the object.
            userinfo = new CommunityUser();
            userinfo.id = userid;
            userinfo.nickname = nickname;
            userinfo.sex = sex;
            userinfo.avatarUrl = avatarUrl;
            previewUrl = getIntent().getStringExtra("Image_Url");
            // These optional extras come from callers other than start(). Each boolean defaults to
            // false and the title defaults to null.
            String title = (String) getIntent().getSerializableExtra(Constants.library.video_name);
            boolean isalive = getIntent().getBooleanExtra(Constants.library.video_isalive, false);
            boolean isfull = getIntent().getBooleanExtra(Constants.library.video_isFull, false);
            boolean isLocal = getIntent().getBooleanExtra(Constants.library.video_isLocal, false);
            FrameLayout container = findViewById(R.id.container);
            StandardVideoController controller = new StandardVideoController(this);
            if (isalive) {
                controller.setLive();
            }
            controller.setTitle(title);
            if (isfull) {
                // The full-screen flag decides which player class is created. The controller and
                // the rest of the setup are the same for both.
                mVideoView = new FullScreenVideoView(this);
            } else {
                mVideoView = new SuVideoView(this);
            }

            if (!TextUtils.isEmpty(previewUrl)) {
                GlideUtil.load(PlayVideoActivity.this, previewUrl, controller.getThumb());
            }

            mVideoView.setVideoController(controller);
            mVideoView.setLooping(true);
            mVideoView.setUrl(videoUrl, isLocal); //设置视频地址
            // Gives the player an in-memory progress store for this video.
            mVideoView.setProgressManager(new ProgressManagerMemory());
            mVideoView.start(); //开始播放，不调用则不自动播放
            // The player is added to the container only after it has been configured and started.
            container.addView(mVideoView);
            controller.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // Ignores long presses that arrive while the activity is closing, so no
                        // dialog is shown on a dying window.
                        if (isFinishing()) {
                            return false;
                        }
                        SheetDialog.Builder builder = new SheetDialog.Builder(PlayVideoActivity.this);
                        builder.addSheet("保存到手机", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The name is the current millisecond count plus ".mp4": a count
                                // of n gives n.mp4. Two saves in the same millisecond would share
                                // a name.
                                String filename=System.currentTimeMillis()+".mp4";

                                // Downloads into the IMAGEPATH directory.
                                // setPassIfAlreadyCompleted(false) forces a fresh download even if
                                // the task finished before. Progress callbacks are throttled to
                                // one every 80 ms at most, and they are not posted to the UI
                                // thread here.
                                new DownloadTask.Builder(videoUrl, new File(Constants.library.IMAGEPATH))
                                        .setFilename(filename)
                                        .setPassIfAlreadyCompleted(false)
                                        // the minimal interval millisecond for callback progress
                                        .setMinIntervalMillisCallbackProcess(80)
                                        .setAutoCallbackToUIThread(false)
                                        .build().enqueue(new DownloadListener1() {
                                    @Override
                                    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                                        ToastLibUtils.show("开始下载视频");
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

                                    @Override
                                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                                        LogUtilsLib.d("App___", "taskEnd" + task.getUrl() + " " + task.getTag(1) + " cause" + cause);
                                        // Only a completed download is announced and scanned.
                                        // Every other end cause returns without a message.
                                        if (cause != EndCause.COMPLETED) {
                                            return;
                                        }
                                        // The reported and scanned path is IMAGEPATH joined
                                        // directly to the filename, which assumes IMAGEPATH ends
                                        // with a path separator.
                                        ToastLibUtils.show("视频已经保存到" + Constants.library.IMAGEPATH+filename);
                                        //通知更新视频
                                        MediaScannerConnection.scanFile(Utils.getApp(),
                                                new String[]{Constants.library.IMAGEPATH + filename},
                                                new String[]{"video/mp4"}, null);
                                    }
                                });


                            }
                        });
                        // Forwarding and collecting are offered only to logged-in users. Saving is
                        // offered to everyone.
                        if (GlobalUser.INSTANCE.isLogin()) {

                            builder.addSheet("转发给好友", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String filename=System.currentTimeMillis()+".mp4";

                                    // Same download as the save entry, except that callbacks are
                                    // delivered on the UI thread. The forward happens in taskEnd,
                                    // after the file exists locally.
                                    new DownloadTask.Builder(videoUrl, new File(Constants.library.IMAGEPATH))
                                            .setFilename(filename)
                                            .setPassIfAlreadyCompleted(false)
                                            // the minimal interval millisecond for callback progress
                                            .setMinIntervalMillisCallbackProcess(80)
                                            .setAutoCallbackToUIThread(true)
                                            .build().enqueue(new DownloadListener1() {
                                        @Override
                                        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                                            ToastLibUtils.show("开始下载视频");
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

                                        @Override
                                        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                                            LogUtilsLib.d("App___", "taskEnd" + task.getUrl() + " " + task.getTag(1) + " cause" + cause);
                                            if (cause != EndCause.COMPLETED) {
                                                return;
                                            }
                                            ToastLibUtils.show("视频已经保存到" + Constants.library.IMAGEPATH + filename);
                                            // The chat service is looked up by route path at the
                                            // moment of use. Request code 102 is passed together
                                            // with both the remote URL and the local file.
                                            IMChatService imChatService = (IMChatService) ARouter.getInstance().build("/app/IMChatServiceImpl").navigation();
                                            imChatService.transmitVideo(PlayVideoActivity.this, 102, videoUrl, new File(Constants.library.IMAGEPATH + filename), new IMChatService.CallBackListener() {
                                                // Both login callbacks are left empty, so a failure
                                                // is not reported here.
                                                @Override
                                                public void onLoginSuccess() {

                                                }

                                                @Override
                                                public void onLoginFail(String msg) {

                                                }
                                            });
                                        }
                                    });

                                }
                            });
                            builder.addSheet("收藏", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Collecting needs no download. It sends the uploader, the
                                    // upload time and both URLs under request code 102.
                                    IMChatService imChatService = (IMChatService) ARouter.getInstance().build("/app/IMChatServiceImpl").navigation();
                                    imChatService.collectionForUser2(PlayVideoActivity.this, 102, userid, userinfo, createTime, videoUrl, previewUrl, new IMChatService.CallBackListener() {
                                        @Override
                                        public void onLoginSuccess() {

                                        }

                                        @Override
                                        public void onLoginFail(String msg) {

                                        }
                                    });
                                }
                            });
                        }
                        builder.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The long press is reported as unconsumed in every case, even after the
                    // dialog has been shown.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // mVideoView is set in initView. These lifecycle calls dereference it without a null
        // check, so they depend on initView having created it.
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player when the screen is destroyed. Unlike the shared views in
        // SeamlessPlayerHelper, this player belongs to this activity alone.
        mVideoView.release();
    }

    @Override
    public void onBackPressed() {
        // 退出播放器
        if (!mVideoView.onBackPressed()) {
            // The activity closes only when the player did not handle Back itself.
            super.onBackPressed();
        }
    }

    @Override
    public void initData(Context mContext) {

    }
}
