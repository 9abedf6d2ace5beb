/*
 * Lets the user preview or save a PDF whose URL, screen title, order number and file name arrive
 * as intent extras set by startPdf. Each button first checks whether the target file already
 * exists in a downloadPDF folder under public external storage. If it does not, downloadFile asks
 * for storage permission on Android 6.0 and later, and downloadStart fetches the file with
 * OkHttpUtils. After a download, the isPreview flag decides whether the file opens in an external
 * PDF viewer or its path is shown in a toast.
 */
package com.jalronex.tinsecret.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsManager;
import com.jalronex.tinsecret.chat.runtimepermission.PermissionsResultAction;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class PdfActivity extends BaseActivity implements View.OnClickListener {
    private String urlStr = "";
    private String title = "";
    private String orderNo = "";
    private String fileTitle = "";
    /**
     * Reference to this activity, used by the callbacks for toasts and progress dialogs and by the
     * FileProvider lookup.
     */
    private PdfActivity thisActivity;
    private TextView preview_text;
    private TextView download_text;
    private TextView orderNo_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        thisActivity = this;
        urlStr = getIntent().getStringExtra("urlStr");
        title = getIntent().getStringExtra("title");
        orderNo = getIntent().getStringExtra("orderNo");
        fileTitle = getIntent().getStringExtra("fileTitle");
        LogUtils.i("pdf=", "filePath--->" + urlStr + "   title: " + title + " orderNo: " + orderNo);
        initView();
    }

    public void initView() {
        registerTopBar(title);
        preview_text = (TextView) findViewById(R.id.preview_text);
        download_text = (TextView) findViewById(R.id.download_text);
        orderNo_text = (TextView) findViewById(R.id.orderNo_text);
        preview_text.setOnClickListener(this);
        download_text.setOnClickListener(this);
        orderNo_text.setText(orderNo);
    }

    /**
     * An existing file counts as already downloaded: only its path is toasted and no request is
     * made.
     */
    public void download() {
        try {
            File file = new File(getFilePath());
            if (file.exists()) {
                toastUtil(thisActivity, getString(R.string.img_download_to) + getFilePath());
            } else {
                downloadFile(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void preview() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        File file = new File(getFilePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(thisActivity, thisActivity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");
        } else {
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toastUtil(thisActivity, "No application available to open PDF files");
        }
    }

    /**
     * Opens the local copy if it is present; otherwise it downloads with isPreview true, so
     * preview runs once the file is saved.
     */
    private void previewPdf() {
        try {
            File pdfFile = new File(getFilePath());
            if (pdfFile.exists()) {
                preview();
            } else {
                downloadFile(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_text://预览
                previewPdf();
                break;
            case R.id.download_text://下载
                download();
                break;
        }
    }

    /**
     * isPreview is carried through the permission callback to downloadStart, where it decides what
     * happens after the file is saved.
     */
    private void downloadFile(final boolean isPreview) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//动态权限申请
                // The download starts only from onGranted; a denied permission shows a toast and
                // nothing is fetched. onRequestPermissionsResult below forwards the system's
                // answer to PermissionsManager.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(PdfActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        downloadStart(isPreview);
                    }

                    @Override
                    public void onDenied(String permission) {
                        toastUtil(PdfActivity.this, getString(R.string.permission_read_write));
                    }
                });
            } else {
                downloadStart(isPreview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves urlStr into getParentPath() under the name getPdfFileName(). onBefore shows the
     * progress dialog, and onError and onResponse each hide it.
     */
    private void downloadStart(final boolean isPreview) {
        String path = getParentPath();
        OkHttpUtils
                .get()
                .url(urlStr)
                .build()
                .execute(new FileCallBack(path, getPdfFileName()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            // A failed download can leave a partial file; deleting it keeps the
                            // exists() checks in download and previewPdf from treating it as
                            // complete.
                            new File(getFilePath()).delete();
                            hideProgress(thisActivity);
                            toastUtil(thisActivity, getString(R.string.file_download_fail));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        try {
                            hideProgress(thisActivity);
                            if (isPreview) {
                                preview();
                            } else {
                                toastUtil(thisActivity, getString(R.string.img_download_to) + getFilePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        try {
                            showProgress(thisActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 下载的文件目录
     */
    private String getParentPath() {
        String filePatg = "";
        try {
            // Above API 7 the folder is public Pictures/downloadPDF/, otherwise DCIM/downloadPDF/.
            // If the lookup throws, the empty string is returned and the path becomes just the
            // file name.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                filePatg = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/downloadPDF/";
            } else {
                filePatg = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/downloadPDF/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePatg;
    }

    /**
     * 下载的文件名称
     */
    private String getPdfFileName() {
        // Example: fileTitle "report" gives "report.pdf", so getFilePath returns the Pictures path
        // ending in /downloadPDF/report.pdf. A null fileTitle yields "null.pdf" through string
        // concatenation.
        return fileTitle + ".pdf";
    }

    private String getFilePath() {
        return getParentPath() + getPdfFileName();
    }

    /**
     * Entry point for other screens; the extra keys set here must match the ones onCreate reads.
     */
    public static void startPdf(Context context, String url, String title, String orderNo, String fileTitle) {
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra("urlStr", url);
        intent.putExtra("title", title);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("fileTitle", fileTitle);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to PermissionsManager, which the request in downloadFile goes
        // through.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
