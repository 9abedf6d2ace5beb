/*
 * Collects a passport holder's name, passport number, phone number and a cropped passport photo,
 * then submits them in two network steps. Tapping the image opens a popup to pick the camera or
 * the gallery. Either result goes through a 1:1 crop whose output is written to cutPath. That file
 * is uploaded on its own, and the server's "data" string is kept in upImg. Confirm checks the
 * three fields and upImg, shows a confirmation dialog, and posts the fields together with upImg. A
 * success reply that carries a message sets the result code and closes the screen. Intent extras
 * can prefill every field and the image, so an earlier submission can be edited.
 */
package com.jalronex.tinsecret.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.FileUtils;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上传护照
 */

public class UploadPassportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initView and used as the Context inside the anonymous listeners and callbacks.
     */
    public UploadPassportActivity thisActivity;
    EditText name_edit, passport_edit, phone_edit;
    TextView confirm_text;
    ImageView up_img;
    public AlertDialog dialog;
    /**
     * Overwritten in onCreate by getStringExtra, which returns null for a missing extra. The
     * TextUtils.isEmpty checks treat null and "" the same way.
     */
    String passportImg = "", tel = "", realName = "", passportNo = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_passport);
        // Extras are read before initView, because initView uses them to prefill the form.
        passportImg = getIntent().getStringExtra("passportImg");
        tel = getIntent().getStringExtra("tel");
        realName = getIntent().getStringExtra("realName");
        passportNo = getIntent().getStringExtra("passportNo");
        initView();
    }


    public void initView() {
        thisActivity = this;
        // The crop output file: CutForCamera writes to it, and uploadPassPortImg sends this same
        // path.
        cutPath = FileUtils.getCutPassPortImgPath(UploadPassportActivity.this);
        registerTopBar(getString(R.string.upload_passport));

        confirm_text = (TextView) findViewById(R.id.confirm_text);
        confirm_text.setOnClickListener(this);

        name_edit = (EditText) findViewById(R.id.name_edit);
        passport_edit = (EditText) findViewById(R.id.passport_edit);
        phone_edit = (EditText) findViewById(R.id.phone_edit);

        up_img = (ImageView) findViewById(R.id.up_img);
        up_img.setOnClickListener(this);

        // A prefilled image is a server reference, so it is loaded through Glide with the
        // getImgHead() prefix. Copying it into upImg lets commit pass its image check without
        // uploading again.
        if (!TextUtils.isEmpty(passportImg)) {
            RequestOptions RequestOptions = new RequestOptions();
            RequestOptions.fitCenter();
            GlideUtils.loadImageView(thisActivity, getImgHead() + passportImg, RequestOptions, up_img);

            upImg = passportImg;


        }

        if (!TextUtils.isEmpty(tel)) {
            phone_edit.setText(tel);
        }

        if (!TextUtils.isEmpty(realName)) {
            name_edit.setText(realName);
        }

        if (!TextUtils.isEmpty(passportNo)) {
            passport_edit.setText(passportNo);
        }
    }


    /**
     * Checks run in a fixed order and only the first empty item is reported; for example, an empty
     * name with an empty phone gives only the name prompt. The image check reads upImg, which is
     * set only by a successful upload or a prefill.
     */
    public void commit() {
        String name = name_edit.getText().toString().trim();
        String passport = passport_edit.getText().toString().trim();
        String phone = phone_edit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toastUtil(this, getString(R.string.input_truth_name));
        } else if (TextUtils.isEmpty(passport)) {
            toastUtil(this, getString(R.string.input_passport));
        } else if (TextUtils.isEmpty(phone)) {
            toastUtil(this, getString(R.string.input_truth_phone));
        } else if (TextUtils.isEmpty(upImg)) {
            toastUtil(this, getString(R.string.upload_passport_placeholder));
        } else {
            showConfirmDialog(name, passport, phone);
        }
    }

    /**
     * Posts the form values captured by the confirmation dialog with upImg as the image reference.
     * The image file itself must already have been uploaded by uploadPassPortImg, or come from the
     * prefill.
     */
    public void uploadPassport(String nameStr, String cardStr, String phoneStr) {
        showProgress(thisActivity);
        RequestParams params = new RequestParams();
        params.put("passportImg", upImg);
        params.put("realName", nameStr);
        params.put("passportNo", cardStr);
        params.put("tel", phoneStr);

        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.UploadPassport2, params, thisActivity), new CommonJsonCallback(
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        try {
                            LogUtils.i("bindPassport=", "success--------->" + responseObj.toString());
                            // The progress indicator is hidden before parsing, so it goes away
                            // even when the reply cannot be parsed.
                            hideProgress(thisActivity);
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            // The screen closes only when the server returns a non-empty "msg".
                            // Otherwise a generic "uploading" toast is shown and the form stays
                            // open.
                            if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                toastUtil(thisActivity, jsonObject.getString("msg"));
                                // Tells the launching activity, through
                                // MyAccountActivity.RESULT_CODE, that a submission went through.
                                setResult(MyAccountActivity.RESULT_CODE);
                                finish();
                            } else {
                                toastUtil(thisActivity, getString(R.string.uploading_passport));
                            }

                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        LogUtils.i("bindPassport=", "fail--------->" + responseObj.toString());
                        hideProgress(thisActivity);
                        try {
                            JSONObject jsonObject = new JSONObject(responseObj.toString());
                            // The server's own message is preferred; the generic failure text is
                            // used only when "msg" is missing or empty.
                            if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                toastUtil(thisActivity, jsonObject.getString("msg"));
                            } else {
                                toastUtil(thisActivity, getString(R.string.upload_passport_fail));
                            }

                        } catch (Exception e) {
                        }
                    }
                })));
    }

    //二次弹框
    public void showConfirmDialog(final String nameStr, final String cardStr, final String phoneStr) {
        // Uses a custom-styled dialog with the window centered and lifted 150 pixels by a negative
        // y offset.
        dialog = new AlertDialog.Builder(this, R.style.testDlg).create();
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        lp.y = -150;
        win.setAttributes(lp);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // The content is set after show(), because AlertDialog installs its own layout when it is
        // first shown and would replace a view set earlier.
        dialog.setContentView(R.layout.uploadidcard_confirm);
        TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
        TextView card_type_text = (TextView) dialog.findViewById(R.id.card_type_text);
        TextView name_dialog_text = (TextView) dialog.findViewById(R.id.name_dialog_text);
        TextView card_dialog_text = (TextView) dialog.findViewById(R.id.card_dialog_text);
        TextView phone_dialog_text = (TextView) dialog.findViewById(R.id.phone_dialog_text);
        TextView cancel_dialog_text = (TextView) dialog.findViewById(R.id.cancel_dialog_text);
        TextView confirm_dialog_text = (TextView) dialog.findViewById(R.id.confirm_dialog_text);

        title_text.setText(getString(R.string.upload_passport_confirm));
        card_type_text.setText(getString(R.string.passport_no));
        name_dialog_text.setText(nameStr);
        card_dialog_text.setText(cardStr);
        phone_dialog_text.setText(phoneStr);


        cancel_dialog_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
        // Uploads the values passed in from commit, so edits made while the dialog is open are not
        // sent.
        confirm_dialog_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                uploadPassport(nameStr, cardStr, phoneStr);
            }
        });
    }


    /**
     * upImg is the server-side reference of the uploaded passport photo: empty until a prefill or
     * a successful upload, and required by commit.
     */
    private String upTag,upImg;
    /**
     * Request codes that tell onActivityResult which of the three started activities has returned.
     */
    private final int IMG_CAMERA = 1000;
    private final int IMG_ALBUM = 2000;
    private final int IMG_CROP = 3000;

    /**
     * Shows a full-screen chooser anchored at the bottom and dims this activity while it is open.
     * Each choice dismisses the popup, and the dismiss listener restores the window.
     */
    public void showPopwindow() {
        View dialogView = null;
        dialogView = LayoutInflater.from(this).inflate(R.layout.popup_myaccount, null, false);
        View bg_null_view = dialogView.findViewById(R.id.bg_null_view);
        TextView photograph_text = (TextView) dialogView.findViewById(R.id.photograph_text);
        TextView album_text = (TextView) dialogView.findViewById(R.id.album_text);
        photograph_text.setText(getString(R.string.photograph));
        album_text.setText(getString(R.string.choose_from));
        TextView cancel_text = (TextView) dialogView.findViewById(R.id.cancel_text);
        final PopupWindow popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));  //要为popWindow设置一个背景才有效,点击屏幕popWindow消失
        popupWindow.setAnimationStyle(R.style.popTranslate); // 添加动画
        popupWindow.showAtLocation(dialogView, Gravity.BOTTOM, 0, 0); // 在父控件底部
        //设置背景半透明
        final WindowManager.LayoutParams lp=getWindow().getAttributes();
        // Dims the activity to half opacity. Every way of closing the popup, including back, runs
        // the dismiss listener, which sets alpha back to 1.0 and clears the flag.
        lp.alpha=0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=getWindow().getAttributes();
                lp.alpha=1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        //点击空白处时，隐藏掉pop窗口
        bg_null_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });
        //点击拍照
        photograph_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture intent is started first and the popup is dismissed afterwards, so
                // the restore runs while the camera is opening.
                cameraPic();
                popupWindow.dismiss();
            }
        });
        //点击相册
        album_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoPic();
                popupWindow.dismiss();

            }
        });
        //点击取消
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    private String cameraPath = "";
    private String cutPath = "";

    //照相
    public void cameraPic() {
        try {
            // A fresh path is fetched on each capture and the file is created if needed, so the
            // camera app has a target to write to. cameraPath is kept in a field because the crop
            // step reads it again.
            cameraPath = FileUtils.getPassPortImgPath(thisActivity);
            LogUtils.i("headphoto=", "拍照路径---->" + cameraPath);
            File phoneImg = new File(cameraPath);
            if (!phoneImg.exists()) {
                phoneImg.createNewFile();
            }
            Uri outUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outUri = FileProvider.getUriForFile(this, MainApplication.fileProvider, phoneImg);
            } else {
                outUri = Uri.fromFile(phoneImg);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            startActivityForResult(intent, IMG_CAMERA);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //打开相册
    public void photoPic() {
        // Opens a picker over external images; the chosen image's URI comes back in the result's
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMG_ALBUM);
    }

    private Uri mCutUri;

    /**
     * Builds a crop intent whose output is the file at method. The file is deleted and recreated
     * so the crop writes into an empty file. A null uri means the camera photo at cameraPath is
     * the source. The crop is square and returns a 400x400 JPEG through EXTRA_OUTPUT rather than
     * in the intent. Returns null if any step throws.
     */
    private Intent CutForCamera(String method, Uri uri) {
        try {
            File tou_file = new File(method);
            if (tou_file.exists()) {
                tou_file.delete();
            }
            tou_file.createNewFile();
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (uri == null) {
                File phone_tou_file = new File(cameraPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this,
                            MainApplication.fileProvider, phone_tou_file);
                } else {
                    uri = Uri.fromFile(phone_tou_file);
                }
            }
            // Kept in a field because the crop result is read back from this file in
            // onActivityResult, not from the returned intent.
            mCutUri = Uri.fromFile(tou_file);
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (mCutUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCutUri);
            }
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Uploads the file at cutPath as a multipart POST. The bitmap is used only for the preview. On
     * success the returned "data" string becomes upImg and the preview is updated; a null bitmap
     * still uploads the file but leaves the preview unchanged.
     */
    public void uploadPassPortImg(final Bitmap bitmap) {
        try {
            showProgress(thisActivity);
            HashMap<String, Object> map = new HashMap<>();
            String path = cutPath;
            CommonOkHttpClient.sendRequest(CommonRequest.createPostFileRequest(UrlUtils.UploadPassport, map, path, thisActivity), new CommonJsonCallback(
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            hideProgress(thisActivity);
                            try {
                                Log.i("bindPassport=", "successUploadToOss--->" + responseObj.toString());
                                JSONObject jsonObject = new JSONObject(responseObj.toString());
                                // A missing or empty "data" shows the failure toast and leaves
                                // upImg as it was, so an earlier upload still counts.
                                if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                                    upImg = jsonObject.getString("data");

                                    if (null != bitmap) {
                                        //ByteArrayOutputStream是一种将字节缓存在内存空间中的输出流，使用这个类我们可以直接将图像转换成字节
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // PNG is lossless, so the quality value of 100 has no
                                        // effect; the bytes only feed Glide for the preview.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] buffer = baos.toByteArray();
                                        //显示裁剪后的图片
                                        GlideUtils.loadImageView(thisActivity, buffer, GlideUtils.requestOptions().centerCrop(), up_img);
                                    }
                                } else {
                                    toastUtil(thisActivity, getString(R.string.upload_identity_card_fail));
                                }
                            } catch (Exception e) {
                            }

                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            hideProgress(thisActivity);
                            toastUtil(thisActivity, getString(R.string.upload_identity_card_fail));
                            Log.i("bindPassport=", "fileUploadToOss--->" + responseObj.toString());
                        }
                    })));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        LogUtils.i("resultCode=", "requestCode: " + requestCode + "   resultCode: " + resultCode + "   result:" + (null != result && result.hasExtra("result") ? result.getStringExtra("result") : ""));
        // Cancelled or failed results are ignored, so backing out of the camera, gallery or crop
        // keeps the current image.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMG_CAMERA:
                    // The camera wrote to cameraPath and returns no URI, so null makes
                    // CutForCamera read from cameraPath.
                    Intent CTintent = CutForCamera(cutPath, null);
                    startActivityForResult(CTintent, IMG_CROP);
                    break;
                case IMG_ALBUM:
                    // The gallery returns the chosen image's URI, which is passed on as the crop
                    // source.
                    Uri mPhotoUri = result.getData();
                    Intent ATintent = CutForCamera(cutPath, mPhotoUri);
                    startActivityForResult(ATintent, IMG_CROP);
                    break;
                case IMG_CROP:
                    Bitmap bitmap = null;
                    InputStream cropStream = null;
                    try {
                        // Reads the crop output back through mCutUri. If the file is missing, the
                        // FileNotFoundException leaves bitmap null.
                        cropStream = thisActivity.getContentResolver().openInputStream(mCutUri);
                        bitmap = BitmapFactory.decodeStream(cropStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (null != cropStream) {
                            try {
                                cropStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The upload sits in finally, so it runs even when decoding failed; the
                        // file at cutPath is still sent, just without a preview.
                        uploadPassPortImg(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_text:
                commit();
                break;
            case R.id.up_img:
                // Both image ids open the same chooser, and upTag records which one was tapped.
                upTag = "up";
                showPopwindow();
                break;
            case R.id.down_img:
                upTag = "down";
                showPopwindow();
                break;
        }
    }
}
