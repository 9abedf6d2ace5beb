/*
 * Shows a remote video's details and cover image, downloads the video, and starts a flow that
 * pairs it with a video the user picks or records. The static startActivity packs the launch
 * extras; initData reads them into the text views and the download URL. onCreate starts
 * SubAsyncTask. Its download callback stores the local file in video_path, and onPostExecute then
 * loads that file as a bitmap into the cover and reveals the play button. video_path is the shared
 * state that play, the camera length limit and the editor hand-off all read. The create button
 * opens a popup that, after a runtime permission check, launches the album picker or the camera;
 * onActivityResult forwards the chosen path to an editor screen picked by isVertical.
 */
package com.jalronex.tinsecret.ffmpeg.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskUtil;
import cn.udesk.permission.XPermissionUtils;
import cn.udesk.photoselect.PhotoSelectorActivity;
import cn.udesk.photoselect.entity.LocalMedia;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lansosdk.videoeditor.VideoLayout;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.DownloadManager;
import com.jalronex.tinsecret.base.ScreenUtils;
import com.jalronex.tinsecret.chat.activity.ChatCameraActivity;
import com.jalronex.tinsecret.chat.imagePicker.ui.ImageBaseActivity;
import com.jalronex.tinsecret.chat.imagePicker.ui.PictureVideoPlayActivity;

import java.io.File;
import java.util.List;

import udesk.core.utils.UdeskUtils;

public class VideoPlayApiActivity extends ImageBaseActivity implements View.OnClickListener {

    private ImageView iv_play, picture_left_back,video_image;

    /**
     * Kept so anonymous listeners, the AsyncTask and Glide can refer to the activity without
     * qualifying this.
     */
    private VideoPlayApiActivity thisInstance;
    private MediaController mMediaController;
    private TextView tv_video_count,tv_video_date,tv_video_desc,tv_video_create;
    /**
     * video_path stays empty until the download callback sets it, and every reader treats empty as
     * "no local video yet"; the other three strings are overwritten from the launch extras in
     * initData.
     */
    private String video_path="",video_count="",video_date="",video_desc="";

    private String videoRemoteUrl = "";

    /**
     * Defaults to true, matching the default used when reading the "isVertical" extra; it decides
     * which editor screen toVideoEditorActivity opens.
     */
    private boolean isVertical = true;
    private int mPositionWhenPaused = -1;
    /**
     * These two request codes are the only ones onActivityResult reacts to; selectPhoto uses the
     * first and selectCamera the second.
     */
    private final int SELECT_FFMPEG_VIDEO_ACTIVITY_REQUEST_CODE = 106;
    private final int SELECT_CAMERA_VIDEO_ACTIVITY_REQUEST_CODE = 107;
    /**
     * Used only by selectCamera to read the downloaded video's duration.
     */
    private VideoLayout layout = new VideoLayout();
    /**
     * Set in onPreExecute and cleared in onPostExecute, so downloadVideo does not start a second
     * task while one is in flight.
     */
    private boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status-bar flag is added before super.onCreate and setContentView, so the layout is
        // inflated into a window that already draws under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_api);
        thisInstance = this;

        picture_left_back = (ImageView) findViewById(R.id.picture_left_back);
        iv_play = (ImageView) findViewById(R.id.iv_play);

        tv_video_count = (TextView) findViewById(R.id.tv_video_count);
        tv_video_date = (TextView) findViewById(R.id.tv_video_date);
        tv_video_desc = (TextView) findViewById(R.id.tv_video_desc);
        tv_video_create = (TextView) findViewById(R.id.tv_video_create);
        video_image = (ImageView)findViewById(R.id.video_image);

        // setVideoPath makes it visible once a local file path exists, so the user cannot try to
        // play before the download has landed.
        iv_play.setVisibility(View.GONE); // 刚开始不显示

        mMediaController = new MediaController(this);

        picture_left_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        tv_video_create.setOnClickListener(this);

        // initData must run before downloadVideo because the task reads videoRemoteUrl, which
        // initData fills from the intent.
        initData();
        downloadVideo();

        // The SDK is given the application context rather than the activity.
        LanSoEditor.initSDK(getApplicationContext(), null); // 初始化SDK.
    }

    /**
     * Keys here must match those written by the static startActivity; a missing string extra
     * yields null, which setText shows as empty.
     */
    private void initData() {

        isVertical = getIntent().getBooleanExtra("isVertical",true);
        videoRemoteUrl = getIntent().getStringExtra("videoRemoteUrl");
        video_count = getIntent().getStringExtra("video_count");
        video_date = getIntent().getStringExtra("video_date");
        video_desc = getIntent().getStringExtra("video_desc");

        tv_video_count.setText(video_count);
        tv_video_date.setText(video_date);
        tv_video_desc.setText(video_desc);
    }

    private void downloadVideo() {
        if (!isRunning) {
            new SubAsyncTask().execute();
        }
    }

    @Override
    protected void onStart() {
        // On the first start video_path is still empty, so nothing loads; on later starts after a
        // finished download, this reloads the cover and shows the play button again.
        setVideoPath();
        super.onStart();
    }

    /**
     * 设置要显示的视频
     */
    private void setVideoPath() {
        if (!TextUtils.isEmpty(video_path)) {
            RequestOptions options = new RequestOptions();
            // The disk cache is disabled, so each call decodes the bitmap from the local file
            // again instead of reusing a cached copy.
            options.diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(thisInstance)
                    .asBitmap()
                    .load(video_path)
                    .apply(options)
                    .into(new ImageViewTarget<Bitmap>(video_image) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            view.setImageBitmap(resource);
                            int width = ScreenUtils.getScreenWH(view.getContext()).x;
                            // The cover keeps a 750:1334 ratio to the screen width; for a
                            // 1080-pixel-wide screen, 1080 * 1334 / 750 = 1920 with integer
                            // division. Multiplying before dividing keeps the fraction from being
                            // truncated early.
                            int height = width * 1334 / 750;
                            ViewGroup.LayoutParams lp = video_image.getLayoutParams();
                            lp.height = height;
                            video_image.setLayoutParams(lp);
                        }
                    });
            // This runs as soon as the load is queued, not when the bitmap arrives.
            iv_play.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        calcelProgressDialog();
        // iv_play being null is the signal SubAsyncTask.onPostExecute checks to skip UI work after
        // the activity is destroyed.
        mMediaController = null;
        iv_play = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picture_left_back) {
            finish();
        } else if (id == R.id.iv_play) {
            // Play only works once the download has set a local path; before that, a tap does
            // nothing.
            if (!TextUtils.isEmpty(video_path)) {
                toVideoPlay();
            }
        } else if (id == R.id.tv_video_create) {
            // 弹出操作pop
            showPopwindow();
        }
    }

    /**
     * 播放视频
     */
    private void toVideoPlay(){
        Bundle bundle = new Bundle();
        bundle.putString("video_path",video_path);
        // The two-argument startActivity is a helper from the base class, not the Android one; the
        // player reads the path under the "video_path" key.
        startActivity(PictureVideoPlayActivity.class,bundle);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {

            @Override
            public Object getSystemService(String name) {// 音频服务从应用Context获取
                // "audio" is the value of Context.AUDIO_SERVICE. Only that service is taken from
                // the application context, so the audio manager holds the application context
                // rather than this activity; every other name goes to the wrapped base context.
                if ("audio".equals(name)) {
                    return getApplicationContext().getSystemService(name);
                } else {
                    return super.getSystemService(name);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SELECT_FFMPEG_VIDEO_ACTIVITY_REQUEST_CODE == requestCode) {// 从相册选择视频返回
            if(resultCode ==RESULT_OK && data != null ){
                // The picker returns its selection inside a bundle under "udesk_send_bundle", with
                // the list under "udesk_send_photo".
                Bundle bundle = data.getBundleExtra("udesk_send_bundle");
                if (bundle != null) {
                    List<LocalMedia> selectList = bundle
                            .getParcelableArrayList("udesk_send_photo");
                    // Every video entry in the list launches the editor, but selectPhoto asks for
                    // at most one item, so one launch is expected.
                    for (LocalMedia media : selectList) {
                        //视频
                        if (UdeskUtil.isPictureType(media.getPictureType()) == 2) {
                            String customerVideoPath = media.getPath();
                            UdeskUtils.getFileSize(new File(customerVideoPath));

                            toVideoEditorActivity(customerVideoPath, isVertical);
                        }
                    }
                }
            }
        } else if (SELECT_CAMERA_VIDEO_ACTIVITY_REQUEST_CODE ==
                requestCode) {// 视频录制
            // The camera screen reports a finished recording with RESULT_VIDEO, not RESULT_OK,
            // so a plain OK result is ignored here.
            if (resultCode == ChatCameraActivity.RESULT_VIDEO && data != null) {
                // 录制返回
                String customerVideoPath = data.getStringExtra("path");
                // An empty or missing "path" extra is ignored rather than opening the editor
                // without a recording.
                if (!TextUtils.isEmpty(customerVideoPath)) {
                    toVideoEditorActivity(customerVideoPath, isVertical);
                }
            }
        }
    }

    /**
     * 弹出操作pop
     */
    private void showPopwindow(){
        String tv_camera = getString(R.string.str_chat_camera);
        String tv_choose_gallery = getString(R.string.choose_from);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_myaccount, null, false);
        View bg_null_view = contentView.findViewById(R.id.bg_null_view);
        TextView photograph_text = (TextView) contentView.findViewById(R.id.photograph_text);
        TextView album_text = (TextView) contentView.findViewById(R.id.album_text);
        photograph_text.setText(tv_camera);
        album_text.setText(tv_choose_gallery);
        TextView cancel_text = (TextView) contentView.findViewById(R.id.cancel_text);
        // The final argument makes the popup focusable, and MATCH_PARENT in both directions makes
        // it cover the screen, so bg_null_view can catch taps outside the menu.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.
                MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A fully transparent background, so the dimmed activity window shows through around the
        // menu.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.popTranslate);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dim is applied to the activity's own window at half alpha. Each way the popup
        // closes, through a button, the background or system dismissal, reaches the dismiss
        // listener, which restores alpha 1.0 and clears the flag.
        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        bg_null_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        photograph_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action starts before the dismiss; the permission request or new activity
                // does not depend on the popup staying open.
                clickCamera();
                popupWindow.dismiss();
            }
        });
        album_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPhoto();
                popupWindow.dismiss();
            }
        });

        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Below Android M, permissions are granted at install time, so the picker opens directly; on M
     * and later, storage access is requested first and a denial only shows a toast.
     */
    public void clickPhoto() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                selectPhoto();
            } else {
                XPermissionUtils.requestPermissions(this, 2, new String[]{Manifest
                                .permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        new XPermissionUtils.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                selectPhoto();
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions, boolean
                                    alwaysDenied) {
                                UdeskUtils.showToast(getApplicationContext(), getResources()
                                        .getString(R.string.photo_denied));
                            }
                        });
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as clickPhoto, but it asks for microphone, storage and camera, since recording
     * needs all three; both methods pass request code 2 to the permission helper.
     */
    public void clickCamera() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                selectCamera();
            } else {
                XPermissionUtils.requestPermissions(this, 2, new String[]{Manifest.permission
                                .RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        selectCamera();
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean
                            alwaysDenied) {
                        UdeskUtils.showToast(getApplicationContext(), getResources()
                                .getString(R.string.photo_denied));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectPhoto(){
        try {
            Intent intent = new Intent();
            intent.setClass(thisInstance, PhotoSelectorActivity.class);
            // Restricts the picker to videos and a single selection, which onActivityResult relies
            // on.
            intent.putExtra("onlyVideo", true);
            intent.putExtra("maxSelectCount", 1);
            startActivityForResult(intent, SELECT_FFMPEG_VIDEO_ACTIVITY_REQUEST_CODE);
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    private void selectCamera(){
        // Zero is passed when no downloaded file exists, so the recorder receives no length taken
        // from the downloaded video.
        int maxDuration = 0;
        if (LanSongFileUtil.fileExist(video_path)) {
            float videoDuration = layout.getMaxDuration(video_path);
            // The duration is rounded to a whole number and then multiplied by 1000, with a floor
            // of 18000: 12.4 gives 12000, raised to 18000; 25.6 gives 26000, kept as is.
            maxDuration = Math.round(videoDuration) * 1000;
            if (maxDuration <= 18000) {
                maxDuration = 18000;
            }
        }
        ChatCameraActivity.startActivityForResult(thisInstance, maxDuration,
                SELECT_CAMERA_VIDEO_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Wraps the download with a blocking spinner. The success callback stores the local path in
     * video_path, and onPostExecute decides success by whether that file exists, not by the task's
     * result.
     */
    public class SubAsyncTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("视频素材下载中,请稍等...");
            // Marked running only after the dialog is shown; both happen on the main thread before
            // doInBackground starts.
            isRunning = true;
            super.onPreExecute();
        }

        @Override
        protected synchronized Boolean doInBackground(Object... params) {
            DownloadManager.getInstance().download(thisInstance, "VEDIO_TYPE", videoRemoteUrl, new DownloadManager.CallBack() {
                @Override
                protected void onSuccess(File file) {
                    try {
                        Log.i("downloadImg=", "发送广播到到系统相册");
                        // video_path is written from the callback and read later on the main
                        // thread by onPostExecute and the click handlers.
                        video_path = file.getPath();
                        // The media-scan broadcast adds the downloaded file to the system gallery.
                        thisInstance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFailure() {
                    Log.i("downloadImg=", "下载素材失败");
                }
            });
            // The result is always null and onPostExecute ignores it; success is judged from the
            // file on disk.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            calcelProgressDialog();
            isRunning = false;
            // The activity has been destroyed (onDestroy nulled iv_play), so no cover is loaded
            // and no toast is shown.
            if (iv_play == null) {
                return;
            }

            // If video_path is still empty or the file is gone, the user is asked to choose the
            // material again.
            if (LanSongFileUtil.fileExist(video_path)) {
                setVideoPath();
            } else {
                Toast.makeText(thisInstance, "素材获取失败.请重新选择素材", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Entry point for other screens; each extra is written under the key initData reads.
     */
    public static void startActivity(Context context,boolean isVertical,String videoRemoteUrl,String video_count,String video_date,String video_desc) {
        Intent intent = new Intent(context,VideoPlayApiActivity.class);
        intent.putExtra("isVertical",isVertical);
        intent.putExtra("videoRemoteUrl",videoRemoteUrl);
        intent.putExtra("video_count",video_count);
        intent.putExtra("video_date",video_date);
        intent.putExtra("video_desc",video_desc);
        context.startActivity(intent);
    }

    /**
     * Both editors get the downloaded video and the user's video plus the three text fields;
     * video_path is whatever the download produced, and is empty if onSuccess never ran.
     */
    private void toVideoEditorActivity(String customerVideoPath, boolean isVertical){
        if(isVertical){ // 跳转到横版
            VideoGenerateHorizonApiActivity.startActivity(thisInstance,video_path,customerVideoPath,
                    video_count,video_date,video_desc);
        }else{
            VideoGenerateVerticalApiActivity.startActivity(thisInstance,video_path,customerVideoPath,
                    video_count,video_date,video_desc);
        }
    }

    /**
     * Holds the currently shown spinner so calcelProgressDialog can close it from onPostExecute or
     * onDestroy.
     */
    ProgressDialog mProgressDialog;

    private void showProgressDialog(String showContent) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(showContent);
        // Not cancelable, so the user cannot dismiss the spinner while the download is running.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void calcelProgressDialog() {
        // Nulling the field makes a second call a no-op, such as onDestroy running after
        // onPostExecute has already closed the dialog.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
}
