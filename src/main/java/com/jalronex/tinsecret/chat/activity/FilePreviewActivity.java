/*
 * Shows a received file message's icon and name and lets the user either download the file or open
 * it with another app. initData reads the serialized IMessage extra and parses its content as a
 * file attachment, finishing the screen when the extra is missing or cannot be read. setFileInfo
 * picks the button label from whether the attachment has a save path, and onClick chooses the
 * action by comparing that label with the download string. Downloads go through OkHttpUtils into
 * the attachment's save folder with a progress bar, and on success setFileInfo runs again to
 * refresh the view from the attachment.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.utils.FileIconUtils;
import com.jalronex.tinsecret.chat.utils.FileOpenUtils;
import com.jalronex.tinsecret.chat.utils.MimeTypeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class FilePreviewActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = FilePreviewActivity.class.getName() + "TAG";

    TextView tvBack;
    TextView tvBackText;
    ImageView mIvPic;
    TextView mTvName;
    ProgressBar mPbFile;
    Button mBtnOpen;

    /**
     * Set when the message extra is missing or cannot be parsed; onCreate then finishes before any
     * view lookup.
     */
    private boolean isInterrupt;
    private Intent mIntent;
    private IMessage mMessage;
    private FileAttachment mFa;

    public FilePreviewActivity() {
        this.isInterrupt = false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);

        initData();

        if (isInterrupt) {
            finish();
            return;
        }
        initView();
        initToolbar();
        initEvent();
    }

    private void initData() {
        try {
            this.mIntent = getIntent();
            // The message arrives as a Serializable extra under the key "message", and its content
            // is parsed as the attachment JSON.
            this.mMessage = (IMessage) this.mIntent.getSerializableExtra("message");
            if (this.mMessage == null) {
                this.isInterrupt = true;
                return;
            }
            this.mFa = FileAttachment.parseJson(this.mMessage.getContent());
        } catch (Exception e) {
            this.isInterrupt = true;
            Log.e(TAG, "initData: ", e);
        }
    }

    private void initView() {
        this.mIvPic = (ImageView) findViewById(R.id.ivPic);
        this.mTvName = (TextView) findViewById(R.id.tvName);
        this.mPbFile = (ProgressBar) findViewById(R.id.pbFile);
        this.mBtnOpen = (Button) findViewById(R.id.btnOpen);
        setFileInfo();
    }

    private void setFileInfo() {
        // The icon is chosen from the file extension; the progress bar is hidden and the button
        // shown as the idle state.
        this.mIvPic.setImageResource(FileIconUtils.getFileIconResId(this.mFa.getExt()));
        this.mTvName.setText(this.mFa.getName());
        this.mPbFile.setVisibility(View.GONE);
        this.mBtnOpen.setVisibility(View.VISIBLE);
        // An empty save path switches the button to download; any other value offers opening with
        // another app.
        if (TextUtils.isEmpty(this.mFa.getPathForSave())) {
            this.mBtnOpen.setText(R.string.str_download);
        } else {
            this.mBtnOpen.setText(R.string.str_other_app_open);
        }
    }

    private void initToolbar() {
        this.tvBack = (TextView) findViewById(R.id.tvBack);
        this.tvBackText = (TextView) findViewById(R.id.back_chat_text);
        this.tvBackText.setText(R.string.str_file_preview);
        this.tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FilePreviewActivity.this.finish();
            }
        });
    }

    private void initEvent() {
        this.mBtnOpen.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnOpen) {
            // The action is chosen by the button's current label, so the label set in setFileInfo
            // alone decides between download and open.
            if (this.mBtnOpen.getText().equals(getString(R.string.str_download))) {
                downloadFile();
            } else {
                // The MIME type is derived from the remote name, not from the local path.
                FileOpenUtils.openFile(this, this.mFa.getPathForSave(), MimeTypeUtils.getMimeType(this.mFa.getRemote()));
            }
        }
    }

    private void downloadFile() {
        // The URL is the API source URL plus im/files/ plus the remote name, and the file is
        // written under the parent save folder with the display name.
        OkHttpUtils.get().url(ImApi.sourceUrl + "im/files/" + this.mFa.getRemote()).build().execute(new FileCallBack(this.mFa.getParentPathForSave(), this.mFa.getDisPlayName()) {
            public void onError(Call call, Exception e, int id) {
                // On failure the screen shows a failed image and the expired-or-cleaned text and
                // hides both the progress bar and the button.
                FilePreviewActivity.this.mIvPic.setImageResource(R.mipmap.default_img_failed);
                FilePreviewActivity.this.mTvName.setText(R.string.str_file_expiredOrCleaned);
                FilePreviewActivity.this.mPbFile.setVisibility(View.GONE);
                FilePreviewActivity.this.mBtnOpen.setVisibility(View.GONE);
            }

            public void onResponse(File response, int id) {
                FilePreviewActivity.this.setFileInfo();
            }

            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // progress is a fraction, shown as a percentage
                FilePreviewActivity.this.mPbFile.setMax(100);
                // The int cast truncates, e.g. a progress of 0.375 becomes 37 of 100.
                FilePreviewActivity.this.mPbFile.setProgress((int) (progress * 100.0F));
            }

            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The button is hidden while the request runs, so the download cannot be started
                // again from this screen until setFileInfo shows it.
                FilePreviewActivity.this.mPbFile.setVisibility(View.VISIBLE);
                FilePreviewActivity.this.mBtnOpen.setVisibility(View.GONE);
            }
        });
    }

    public void updateMedia(File file) {
        final FilePreviewActivity context = this;
        // From KitKat on, the file is scanned directly and the resulting URI is broadcast as a
        // scan-file intent; older versions broadcast a media-mounted intent for the external files
        // URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", MediaStore.Files.getContentUri("external")));
        }
    }
}
