/*
 * Screen that previews a main video next to a user-chosen custom video, then merges them into one
 * file with the LanSong VideoLayout editor. The five text and path values arrive as Intent extras
 * built by the static startActivity helper and are read once in initData. After the views are
 * measured, a runnable sizes the custom preview to a 16:9 box at a computed offset. Tapping the
 * create button runs SubAsyncTask, which probes both files, scales and center-crops the custom
 * track, writes the merged video, then plays it, copies it to the album and shows its path. The
 * isRunning flag and mProgressDialog are shared between the click handler, the task and the
 * lifecycle methods.
 */
package com.jalronex.tinsecret.ffmpeg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.chat.imagePicker.ui.ImageBaseActivity;

/**
 * Acts as its own listener for the player and for clicks, so the callbacks below all run on the
 * main thread.
 */
public class VideoGenerateVerticalApiActivity extends ImageBaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {
    private VideoView mVideoView;
    private ImageView iv_play;
    private MediaController mMediaController;
    private String video_path = "";
    private ImageView video_image;
    private String video_count = "";
    private String video_date = "";
    private String video_desc = "";
    private String customer_video_path = "";
    ProgressDialog mProgressDialog;     //处理进度框;
    private String dest_path = "";
    /**
     * -1 means no saved position; onPause stores a millisecond offset here and onResume consumes
     * it and resets it to -1.
     */
    private int mPositionWhenPaused = -1;

    /**
     * One editor instance shared by the progress listener set in onCreate and by every
     * SubAsyncTask run.
     */
    private VideoLayout layout = new VideoLayout();
    private Handler handler = new Handler();
    private ImageView video_custom;
    private VideoGenerateVerticalApiActivity thisInstance;
    private TextView tv_video_create;
    private ImageView picture_left_back;
    /**
     * True from onPreExecute until onPostExecute, so a second tap on the create button cannot
     * start an overlapping merge.
     */
    private boolean isRunning = false;
    private int videoWidth;
    private int videoHeight;
    private TextView tv_video_count;
    private TextView tv_video_date;
    private TextView tv_video_desc;
    private LinearLayout ll_customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are applied before super.onCreate and setContentView, so they are in
        // place when the layout is first shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_vertical_generate_api);
        thisInstance = VideoGenerateVerticalApiActivity.this;
        picture_left_back = findViewById(R.id.picture_left_back);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setBackgroundColor(Color.BLACK);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        tv_video_count = (TextView) findViewById(R.id.tv_video_count);
        tv_video_date = (TextView) findViewById(R.id.tv_video_date);
        tv_video_desc = (TextView) findViewById(R.id.tv_video_desc);
        tv_video_create = (TextView) findViewById(R.id.tv_video_create);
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
        // initData must run before initVideoWH and onStart, because both read video_path and
        // customer_video_path from the Intent.
        initData();
        // The editor reports progress off the main thread; the null check covers a dialog already
        // cancelled by onPostExecute or onDestroy.
        layout.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor editor, final int percent) {
                if (mProgressDialog != null)
                    mProgressDialog.setMessage("处理中,请稍后;当前进度" + percent + " %");
            }
        });
        // 隐藏播放控制条
        videoPlayEnable(false);
        // 初始化视频播放框的宽高和自定义视频的位置
        initVideoWH();
    }

    private void initVideoWH() {
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                // Dividing by 2 and multiplying by 2 rounds each size down to an even number, for
                // example 1081 becomes 1080.
                videoWidth = mVideoView.getMeasuredWidth() / 2 * 2;
                videoHeight = mVideoView.getMeasuredHeight() / 2 * 2;
            }
        });
        RequestOptions options = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(thisInstance).load(video_path).apply(options).into(video_image);
        // Reads videoWidth and videoHeight filled by the runnable posted above; if those are still
        // 0, the custom view gets a zero-sized box and zero margin.
        video_image.post(new Runnable() {
            @Override
            public void run() {
                // Worked example with videoWidth 1080 and videoHeight 1920: ratio is about 1.605,
                // margin 466, photo_margin_bottom 747, params_top_margin 960 - 747 = 213, custom
                // height 1080 * 9 / 16 = 607, so the view is pushed down 607 + 213 = 820 pixels.
                float ratio = 520 * 1.0f / 324 * 1.0f;
                float margin = (videoWidth * 9 * 1.0f) / (8 * (1 + ratio));
                Float marginFloat = new Float(margin);
                int photo_margin = marginFloat.intValue();
                Float bottomFloat = new Float(photo_margin * ratio);
                int photo_margin_bottom = bottomFloat.intValue();
                // 父容器高度的一半 - 头像的高度后 = 头像顶高
                int params_top_margin = videoHeight / 2 - photo_margin_bottom;
                // 剩余的高度
                int params_top_margin_bottom = videoHeight / 2;
                int customWidth = videoWidth;
                // 自定义视频按 16:9 计算高度
                float customHeight = (customWidth * 9 * 1.0f) / 16;
                Float heightFloat = new Float(customHeight);
                int height = heightFloat.intValue();
                // 设置参数
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(customWidth, height);
                // The top margin is the box's own height plus the computed top offset; the other
                // sides stay at zero.
                params.setMargins(0, height + params_top_margin, 0, 0);
                video_custom.setLayoutParams(params);
            }
        });
    }

    private void initData() {
        // Any missing extra comes back null, replacing the empty-string defaults of these fields.
        video_path = getIntent().getStringExtra("video_path");
        customer_video_path = getIntent().getStringExtra("customer_video_path");
        video_count = getIntent().getStringExtra("video_count");
        video_date = getIntent().getStringExtra("video_date");
        video_desc = getIntent().getStringExtra("video_desc");
        tv_video_count.setText(video_count);
        tv_video_date.setText(video_date);
        tv_video_desc.setText(video_desc);
    }

    // 控制播放控制条是否可见
    private void videoPlayEnable(boolean featureEnable) {
        // A new controller replaces the one attached in onCreate; when featureEnable is false the
        // player gets a hidden controller, so no control bar appears.
        MediaController mediaController = new MediaController(this);
        if (featureEnable) {
            mediaController.setVisibility(View.VISIBLE);
        } else {
            mediaController.setVisibility(View.INVISIBLE);
        }
        mVideoView.setMediaController(mediaController);
    }

    protected void onStart() {
        // The path is set on every start, so returning from the background reloads the source; the
        // custom preview is loaded as an image into video_custom without disk caching.
        mVideoView.setVideoPath(video_path);
        GlideUtils.loadImageViewCenterCrop(thisInstance, customer_video_path, DiskCacheStrategy.NONE, video_custom);
        super.onStart();
    }

    protected void onPause() {
        // onPause saves the position and releases the player. onResume sets the path again before
        // it seeks back.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        super.onPause();
    }

    // 销毁
    protected void onDestroy() {
        // The dialog is cancelled first; views are then nulled, which is why onCompletion and
        // onPostExecute check for null before touching them.
        calcelProgressDialog();
        mMediaController = null;
        mVideoView = null;
        iv_play = null;
        super.onDestroy();
    }

    protected void onResume() {
        // Runs only after a pause has saved a position, because stopPlayback in onPause released
        // the source.
        if (mPositionWhenPaused >= 0) {
            mVideoView.setVideoPath(video_path);
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        super.onResume();
    }

    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        // Returning false leaves error handling to the player, so the completion listener is also
        // called after an error.
        return false;
    }

    public void onCompletion(MediaPlayer mp) {
        // The play button, hidden in onCreate, appears only once a playback has finished.
        if (iv_play != null)
            iv_play.setVisibility(View.VISIBLE);
    }

    public void onPrepared(MediaPlayer mp) {
        // The black background set in onCreate stays until the first frame renders, then becomes
        // transparent so the video shows through.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                    mVideoView.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play) {
            // The cover image loaded by Glide in initVideoWH is hidden so the playing video is
            // visible.
            video_image.setVisibility(View.GONE);    //图片隐藏一下;
            mVideoView.start();
            iv_play.setVisibility(View.INVISIBLE);
        } else if (id == R.id.picture_left_back) {
            finish();
        } else if (id == R.id.tv_video_create) {
            // Ignores taps while a merge is in progress.
            if (isRunning)
                return;
            SubAsyncTask task = new SubAsyncTask();
            task.execute();
        }
    }

    public class SubAsyncTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            isRunning = true;
            super.onPreExecute();
        }

        /**
         * Returns null in every path; the result is judged in onPostExecute by whether dest_path
         * names an existing file, not by the return value.
         */
        protected synchronized Boolean doInBackground(Object... params) {
            MediaInfo info = getMediaInfo(video_path);
            MediaInfo info_Custom = getMediaInfo(customer_video_path);
            // If either file cannot be probed, nothing is written and dest_path keeps its earlier
            // value.
            if (info != null && info_Custom != null) {
                // 1、确定父容器的宽高(计算父容器)
                int width = info.getWidth();
                int height = info.getHeight();
                float ratio = 9 * 1.0f / 16 * 1.0f;    // 宽比长
                // 父容器高度
                float parentHeight = width * ratio;
                Float aFloat_parent = new Float(parentHeight);
                int parent_height = aFloat_parent.intValue();
                float all = 344.0f * parent_height / 422;
                Float aFloat_other = new Float(all);
                int other_height = aFloat_other.intValue();
                float text = 148.0f * parent_height / 422;
                Float aFloat_text = new Float(text);
                int text_height = aFloat_text.intValue();

                // 自定义视频的宽高
                int custom_width = info_Custom.getWidth();
                int custom_height = info_Custom.getHeight();
                float customW = custom_width * 1.0f;
                float customH = custom_height;
                float customRatio = customW / customH;    // 自定义视频宽比高
                String videoLayoutTrackpath = layout.executeGetVideoTrack(customer_video_path);

                int x = 0;
                int y = 0;
                int cropW = 0;
                int cropH = 0;
                int ow = 0;
                int oh = 0;

                // 按比例缩放自定义视频,使其铺满父容器
                if (customW / width > customH * 1.0f / parent_height) {
                    oh = parent_height;
                    ow = new Float(parent_height * 1.0f * customRatio).intValue();
                } else {
                    ow = width;
                    oh = new Float(width * 1.0f / customRatio).intValue();
                }

                // 超出父容器的部分居中裁剪
                if (ow > width) {
                    cropW = width;
                    x = (ow - width) / 2;
                    cropH = (oh >= parent_height) ? parent_height : oh;
                } else if (oh >= parent_height) {
                    cropW = ow;
                    cropH = parent_height;
                    y = (oh - parent_height) / 2;
                } else {
                    cropW = ow;
                    cropH = oh;
                }

                // The main video is passed at 0,0 and the custom track at vertical offset
                // parent_height + text_height; the extracted track file is deleted once this call
                // returns.
                dest_path = layout.executeLayoutScaleAndCrop2Video(width, height, video_path, 0, 0, videoLayoutTrackpath, ow, oh, x, y, cropW, cropH, 0, parent_height + text_height);
                LanSongFileUtil.deleteFile(videoLayoutTrackpath);

            }
            return null;

        }

        protected void onPostExecute(Boolean val) {

            super.onPostExecute(val);

            calcelProgressDialog();
            isRunning = false;
            // The activity may have been destroyed while the task ran; the dialog and flag are
            // still cleared before this check.
            if (mVideoView == null)
                return;

            // On success the merged file becomes the new video_path, so a later onStart or
            // onResume plays the result; the button is disabled to block another merge.
            if (LanSongFileUtil.fileExist(dest_path)) {
                freshImage(dest_path);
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

    /**
     * Copies the path, position and scaled size into a new layout parameter object.
     */
    private VideoLayoutParam geneter(String videopath, int x, int y, int w, int h) {
        VideoLayoutParam param = new VideoLayoutParam();
        param.video = videopath;
        param.x = x;
        param.y = y;
        param.scaleW = w;
        param.scaleH = h;
        return param;
    }

    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("正在处理中,请稍后...");
        // The spinner cannot be dismissed by the user; only calcelProgressDialog closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Safe to call twice: the field is nulled after cancel, so onDestroy does nothing if
     * onPostExecute already closed the dialog.
     */
    private void calcelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Playback starts when this dialog is dismissed, by the button or otherwise.
     */
    private void showHintDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("视频已经生成.开始预览")
                .setPositiveButton("预览", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mVideoView.start();
                    }
                })
                .show();
    }
    /**
     * Shows the saved file path; any dismissal closes the activity.
     */
    private void showHintDialog(String dest_path) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("视频已经生成.存储位置[" + dest_path + "]")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        thisInstance.finish();
                    }
                })
                .show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // System services other than audio go through the normal lookup; audio is taken from the
        // application context, so the AudioManager used by VideoView is not tied to this activity.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; this screen starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void freshImage(final String filePath) {
        // The album copy runs on the main thread via the handler; any exception is printed and
        // ignored, so playback and the dialog still go ahead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.saveFileToAlbum(thisInstance, "VEDIO_TYPE", filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Packs the five values under the extra keys that initData reads back.
     */
    public static void startActivity(Context context, String video_path, String customer_video_path, String video_count, String video_date, String video_desc) {
        Intent intent = new Intent(context, VideoGenerateVerticalApiActivity.class);
        intent.putExtra("video_path", video_path);
        intent.putExtra("customer_video_path", customer_video_path);
        intent.putExtra("video_count", video_count);
        intent.putExtra("video_date", video_date);
        intent.putExtra("video_desc", video_desc);
        context.startActivity(intent);
    }

    private MediaInfo getMediaInfo(String videPath) {
        MediaInfo mInfo = new MediaInfo(videPath);
        // prepare probes the file; on failure null is returned, and doInBackground skips the
        // merge.
        if (mInfo.prepare())
            return mInfo;
        return null;
    }
}
