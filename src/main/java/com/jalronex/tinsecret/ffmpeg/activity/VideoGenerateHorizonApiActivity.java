/*
 * Shows a landscape platform video next to a thumbnail of a customer video, then on request merges
 * the two into one new video file and saves it to the album. onCreate reads the five intent extras
 * written by startActivity, sizes the customer overlay from the measured video view, and wires
 * playback and click listeners; onStart and the pause/resume pair keep the VideoView loaded and
 * return to the saved position. Pressing the create button runs SubAsyncTask, which probes both
 * files, works out how to scale and center-crop the customer video into a half-width 9:16 box, and
 * asks the shared VideoLayout to compose the result into dest_path. The progress listener updates
 * mProgressDialog, and onPostExecute switches the player to the new file, disables the button and
 * shows a dialog that closes the page when dismissed.
 */
package com.jalronex.tinsecret.ffmpeg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.VideoLayout;
import com.lansosdk.videoeditor.VideoLayoutParam;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.chat.imagePicker.ui.ImageBaseActivity;

/**
 * 横版视频生成页面
 */
public class VideoGenerateHorizonApiActivity extends ImageBaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

    private VideoView mVideoView;
    private ImageView iv_play;
    private MediaController mMediaController;
    private VideoGenerateHorizonApiActivity thisInstance;
    /**
     * Playback position in milliseconds saved by onPause; -1 means there is nothing to restore.
     */
    private int mPositionWhenPaused = -1;
    private TextView tv_video_count;
    private TextView tv_video_date;
    private TextView tv_video_desc;
    private TextView tv_video_create;
    private ImageView video_image;
    private ImageView picture_left_back;
    /**
     * Measured size of the video view, rounded down to even numbers in initVideoWH; both stay 0
     * until that posted runnable has run.
     */
    private int videoWidth;
    private int videoHeight;
    private ImageView video_custom;
    private String video_path = "";
    private String video_count = "";
    private String video_date = "";
    private String video_desc = "";
    private String customer_video_path = "";
    /**
     * Output path written by the composition task and checked by onPostExecute; it keeps its
     * previous value if the task skips composing.
     */
    private String dest_path = "";
    /**
     * One editor instance shared by the progress listener set in onCreate and by SubAsyncTask's
     * track extraction and composition.
     */
    private VideoLayout layout = new VideoLayout();
    private LinearLayout ll_customer;
    /**
     * Created while the activity is being constructed on the main thread, so its posts run on the
     * main thread.
     */
    private Handler handler = new Handler();
    /**
     * Blocks a second composition while one is in progress; it is set and cleared on the main
     * thread by the task's pre and post hooks.
     */
    private boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView, so they apply from
        // the first layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_generate_api);
        thisInstance = this;
        picture_left_back = findViewById(R.id.picture_left_back);
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setBackgroundColor(0xff000000);
        iv_play = findViewById(R.id.iv_play);
        tv_video_count = findViewById(R.id.tv_video_count);
        tv_video_date = findViewById(R.id.tv_video_date);
        tv_video_desc = findViewById(R.id.tv_video_desc);
        tv_video_create = findViewById(R.id.tv_video_create);
        video_image = findViewById(R.id.video_image);
        video_custom = findViewById(R.id.video_custom);
        ll_customer = findViewById(R.id.ll_customer);
        iv_play.setVisibility(View.GONE);
        ll_customer.setVisibility(View.VISIBLE);
        mMediaController = new MediaController(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setMediaController(mMediaController);
        picture_left_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        tv_video_create.setOnClickListener(this);
        // initData must run before initVideoWH and onStart, because both load images from
        // video_path and customer_video_path.
        initData();
        //设置进度回调
        layout.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                // The dialog exists only between onPreExecute and onPostExecute, so progress
                // reported outside that span changes nothing.
                if (mProgressDialog != null) {
                    mProgressDialog.setMessage("处理中,请稍后;当前进度" + percent + " %");
                }
            }
        });

        // Replaces the controller attached above with a new, hidden one.
        videoPlayEnable(false);
        initVideoWH();
    }

    /**
     * 初始化视频宽高
     */
    private void initVideoWH() {
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                //获取视频空间宽高值(横版宽高)
                videoWidth = mVideoView.getMeasuredWidth() / 2 * 2;
                videoHeight = mVideoView.getMeasuredHeight() / 2 * 2;
            }
        });
        //bitmap设置：显示居中
        RequestOptions options = new RequestOptions();
        options.centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE);
        // The video file itself is given to Glide, so one of its frames serves as a still preview
        // until playback starts.
        Glide.with(thisInstance).load(video_path).apply(options).into(video_image);
        //设置自定义视频区域
        video_image.post(new Runnable() {
            // Reads videoWidth and videoHeight set by the runnable above, so it relies on that
            // runnable having run first; otherwise every size here is 0.
            @Override
            public void run() {
                //自定义区域高度跟随变化
                float k = 344 * 1f / 324;
                // moveHeight times (1 + k) equals 8/9 of the view width, which is the height of a
                // 9:16 box half the view wide, split in the ratio 324 to 344; a width of 1080
                // gives moveHeight 465 and videoBlackHeight 493, which sum to 958 after
                // truncation.
                int moveHeight = new Float(videoWidth * 8 * 1f / ((1f + k) * 9f)).intValue();
                int videoBlackHeight = new Float(k * moveHeight).intValue();
                // The two parts meet at half the view height: the black part ends above it and the
                // moving part starts below it, so a height of 1200 gives a top margin of
                // 600-493=107 and a bottom margin of 600-465=135.
                int videoHeight_t = videoHeight / 2;
                //视频code编码黑边距离顶部的宽度
                int videotopMargin = videoHeight_t - videoBlackHeight;
                //视频code编码黑边距离底部线的距离 替换成 bitmap的高度
                int videobottomMargin = videoHeight_t - moveHeight;
                int videCustomWidth = videoWidth / 2;
                int videCustomHeight = videoBlackHeight + moveHeight;
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(videCustomWidth, videCustomHeight);
                mLayoutParams.setMargins(0, videotopMargin, 0, videobottomMargin);
                video_custom.setLayoutParams(mLayoutParams);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A missing extra comes back as null.
        video_path = getIntent().getStringExtra("video_path");
        customer_video_path = getIntent().getStringExtra("customer_video_path");
        video_count = getIntent().getStringExtra("video_count");
        video_date = getIntent().getStringExtra("video_date");
        video_desc = getIntent().getStringExtra("video_desc");
        tv_video_count.setText(video_count);
        tv_video_date.setText(video_date);
        tv_video_desc.setText(video_desc);
    }

    /**
     * 视频播放控件是否可播放内容
     */
    private void videoPlayEnable(boolean isPlay) {
        // A new controller is built on every call and replaces whatever controller the view had.
        MediaController mController = new MediaController(this);
        if (isPlay) {
            mController.setVisibility(View.VISIBLE);
        } else {
            mController.setVisibility(View.INVISIBLE);
        }
        mVideoView.setMediaController(mController);
    }

    @Override
    protected void onStart() {
        // This runs on every start because onPause calls stopPlayback, which releases the player.
        // A pause without a stop skips onStart, so onResume sets the path again before it seeks.
        mVideoView.setVideoPath(video_path);
        RequestOptions options = new RequestOptions();
        options.centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(thisInstance).load(customer_video_path).apply(options).into(video_custom);
        super.onStart();
    }

    @Override
    protected void onPause() {
        // The position must be read before stopPlayback, which releases the player and loses it.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog here keeps it from outliving the activity window if the task is still
        // running.
        calcelProgressDialog();
        mMediaController = null;
        // Setting the views to null lets onPostExecute and onCompletion detect that the activity
        // is gone.
        mVideoView = null;
        iv_play = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mPositionWhenPaused >= 0) {
            mVideoView.setVideoPath(video_path);
            mVideoView.seekTo(mPositionWhenPaused);
            // Reset so that a later resume without a pause does not seek again.
            mPositionWhenPaused = -1;
        }
        super.onResume();
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Shows the play button again so the user can replay; iv_play is null once the activity is
        // destroyed.
        if (iv_play != null) {
            iv_play.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                boolean flag = false;
                // The black background set in onCreate covers the video surface; it is cleared
                // only when the first frame renders, so the view is not left empty while loading,
                // and returning true reports the event as handled.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mVideoView.setBackgroundColor(0x00000000);
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picture_left_back) {
            finish();
        } else if (id == R.id.iv_play) {
            // Hides the still preview so the playing surface can be seen.
            video_image.setVisibility(View.GONE);
            mVideoView.start();
            iv_play.setVisibility(View.INVISIBLE);
        } else if (id == R.id.tv_video_create) {
            // isRunning is cleared only in onPostExecute, so taps during composition are ignored;
            // after a success the button is also disabled.
            if (!isRunning) {
                new SubAsyncTask().execute();
            }
        }
    }

    /**
     * Packs a source path, its position and its scaled size into one layout parameter for the
     * editor.
     */
    private VideoLayoutParam geneter(String entry, int x, int y, int w, int h) {
        VideoLayoutParam p = new VideoLayoutParam();
        p.video = entry;
        p.x = x;
        p.y = y;
        p.scaleW = w;
        p.scaleH = h;
        return p;
    }

    ProgressDialog mProgressDialog;

    /**
     * The dialog cannot be cancelled, so the user waits until onPostExecute or onDestroy closes
     * it.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("正在处理中,请稍后...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog is open, so both onDestroy and onPostExecute can call it.
     */
    private void calcelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * However this dialog is dismissed, playback of whatever the view has loaded starts.
     */
    private void showHintDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("视频已经生成.开始预览").setPositiveButton("预览", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mVideoView.start();
            }
        }).show();
    }

    private void showHintDialog(String message) {
        // The positive button does nothing by itself; pressing it dismisses the dialog, and the
        // dismiss listener then closes the activity, as does any other way of dismissing it.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("视频已经生成.存储位置[" + message + "]").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                thisInstance.finish();
            }
        }).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Audio service lookups go to the application context, so the audio manager obtained
        // through this activity is not tied to it; all other services come from the normal base
        // context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    //使用异步进行视频合成
    public class SubAsyncTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts, so the dialog and the busy flag are
            // in place before doInBackground.
            showProgressDialog();
            isRunning = true;
            super.onPreExecute();
        }

        @Override
        protected synchronized Boolean doInBackground(Object... arg0) {
            // A file whose probe fails yields null, and then no composition runs.
            MediaInfo mInfo = getMediaInfo(video_path);
            MediaInfo customerInfo = getMediaInfo(customer_video_path);
            if (mInfo != null && customerInfo != null) {
                //平台视频宽高(横版宽度一半)
                int old_Video_w = mInfo.getWidth();
                int old_Video_h = mInfo.getHeight();
                // The customer video fills a 9:16 box half as wide as the platform video; a
                // 1920x1080 platform video gives a 960x1706 box and a moveHeight of 324*1706/667 =
                // 828.
                int videoWidth = old_Video_w / 2;
                int videoHeight = new Float(16f * videoWidth / 9f).intValue();
                int moveHeight = new Float(324f * videoHeight / 667f).intValue();
                int bitHeight = new Float(344f * videoHeight / 667f).intValue();
                //客户视频宽高
                int old_Customer_video_w = customerInfo.getWidth();
                int old_Customer_video_h = customerInfo.getHeight();
                // Each ratio compares one customer dimension with the box; the larger ratio marks
                // the side that must match the box, so the other side overflows and the box is
                // fully covered.
                float videoWH_W = 1f * old_Customer_video_w / videoWidth;
                float videoWH_H = 1f * old_Customer_video_h / videoHeight;
                float temp_customer_ratio = old_Customer_video_w * 1f / old_Customer_video_h;
                //使用编码工具剪切视频轨道
                String track_path = layout.executeGetVideoTrack(customer_video_path);
                //定义中间视频宽高
                int videoDyna_w;
                int videoDyna_h;
                //定义视频开始位置
                int customerStartX = 0;
                int customerStartY = 0;
                //比较极值：确定要不要scale
                if (videoWH_W > videoWH_H) {
                    videoDyna_h = videoHeight;
                    videoDyna_w = new Float(1f * videoHeight * temp_customer_ratio).intValue();
                } else {
                    videoDyna_w = videoWidth;
                    videoDyna_h = new Float(1f * videoWidth / temp_customer_ratio).intValue();
                }
                //定义视频剪切宽高
                int dest_white = videoDyna_w;
                int dest_black = videoHeight;
                // When wider than the box, the crop is centered horizontally; a width of 3032
                // gives an offset of (3032-960)/2 = 1036 and a crop 960 wide.
                if (videoDyna_w > videoWidth) {
                    customerStartX = (videoDyna_w - videoWidth) / 2;
                    dest_white = videoWidth;
                    dest_black = videoDyna_h < videoHeight ? videoDyna_h : videoHeight;
                } else if (videoDyna_h >= videoHeight) {
                    customerStartY = (videoDyna_h - videoHeight) / 2;
                } else {
                    dest_black = videoDyna_h;
                }
                //FFmpeg处理视频
                dest_path = layout.executeLayoutScaleAndCrop2Video(
                        old_Video_w,
                        old_Video_h,
                        video_path,
                        0, 0,
                        track_path,
                        videoDyna_w, videoDyna_h, customerStartX, customerStartY, dest_white, dest_black, videoWidth, moveHeight);
                // The extracted track is only an intermediate file and is removed once composition
                // returns.
                LanSongFileUtil.deleteFile(track_path);
            }
            // The return value is not used; onPostExecute decides success by whether dest_path
            // names an existing file.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is closed and the flag cleared before the destroyed-activity check, so
            // both happen either way.
            calcelProgressDialog();
            isRunning = false;
            if (mVideoView == null) {
                return;
            }
            if (LanSongFileUtil.fileExist(dest_path)) {
                freshImage(dest_path);
                // video_path now points at the result, so onStart and onResume reload the composed
                // video.
                video_path = dest_path;
                mVideoView.setVideoPath(dest_path);
                tv_video_create.setText("已保存");
                tv_video_create.setEnabled(false);
                showHintDialog(dest_path);
            } else {
                Toast.makeText(thisInstance, "视频合成失败.请选择其他的自定义视频", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void freshImage(final String url) {
        // Saving to the album is posted to the main-thread handler, and any exception is printed
        // instead of thrown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.saveFileToAlbum(thisInstance, "VEDIO_TYPE", url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 启动视频生成页面
     *
     * @param $context
     * @param $video_path
     * @param $customer_video_path
     * @param $video_count
     * @param $video_date
     * @param $video_desc
     */
    public static void startActivity(Context $context, String $video_path, String $customer_video_path, String $video_count, String $video_date, String $video_desc) {
        // The extra keys must match those read in initData.
        Intent intent = new Intent($context, VideoGenerateHorizonApiActivity.class);
        intent.putExtra("video_path", $video_path);
        intent.putExtra("customer_video_path", $customer_video_path);
        intent.putExtra("video_count", $video_count);
        intent.putExtra("video_date", $video_date);
        intent.putExtra("video_desc", $video_desc);
        $context.startActivity(intent);
    }

    private MediaInfo getMediaInfo(String srcPath) {
        MediaInfo info = new MediaInfo(srcPath);
        // prepare() returning false yields null, which SubAsyncTask treats as a failed probe.
        if (info.prepare())
            return info;
        else
            return null;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning false reports the error as not handled.
        return false;
    }
}
