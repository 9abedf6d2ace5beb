/*
 * Collects a real name, ID card number, phone number and photos of the front and back of an ID
 * card, then submits them for name authentication. Tapping either image records the side in upTag
 * and opens a bottom menu for camera or album. The chosen picture goes through a crop activity
 * that writes to cutPath. The cropped file is posted to UploadIDcard, and the returned "data"
 * string is stored in upImg or downImg by side and previewed. The confirm button checks all five
 * values and shows a confirmation dialog. Only that dialog's confirm posts everything to
 * UploadIDcard2. upTag, cameraPath, cutPath and mCutUri are shared between the clicks and the
 * later asynchronous result callbacks.
 */
package com.jalronex.tinsecret.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the confirm button and both image views; onClick routes by
 * view id.
 */
public class BindIdcardActivity extends BaseActivity implements View.OnClickListener{
    TextView confirm_text;//确定
    EditText name_edit;//姓名
    EditText card_edit;//身份证号
    EditText phone_edit;//电话
    ImageView up_img;//身份证正面
    ImageView down_img;//身份证反面

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. A camera or
     * album result leads to a crop request, and a crop result leads to the upload.
     */
    private final int IMG_CAMERA = 1000;
    private final int IMG_ALBUM = 2000;
    private final int IMG_CROP = 3000;
    /**
     * Written only in onClick before the popup opens and read later in the upload callback. If it
     * is neither "up" nor "down", a returned value is not stored.
     */
    private String upTag;//标识 是正面还是反面 up的话是正面

    public BindIdcardActivity thisActivity;//当前activity实例

    /**
     * These hold the "data" string from the image upload reply, not local file paths; commit stops
     * while either is empty.
     */
    private String upImg;//正面路径
    private String downImg;//反面路径
    /**
     * File the camera writes to. It is set on each cameraPic call and read again by CutForCamera
     * when cropping a camera shot.
     */
    private String cameraPath = "";
    /**
     * Single crop output file, set once in initView. Every crop overwrites it, and uploadIdcardImg
     * posts this path.
     */
    private String cutPath = "";
    private Uri mCutUri;

    /**
     * Most recent confirmation dialog, replaced on each showConfirmDialog call.
     */
    public AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindidcard);
        initView();
    }

    /**
     * Must run before any click, since it sets the listeners and cutPath used by the crop and
     * upload steps.
     */
    public void initView() {
        thisActivity = BindIdcardActivity.this;
        cutPath = FileUtils.getCutIDcardImgPath(thisActivity);
        registerTopBar(getString(R.string.name_authentication));

        confirm_text = (TextView) findViewById(R.id.confirm_text);
                confirm_text.setOnClickListener(thisActivity);

        name_edit = (EditText) findViewById(R.id.name_edit);
        card_edit = (EditText) findViewById(R.id.card_edit);
        phone_edit = (EditText) findViewById(R.id.phone_edit);

        up_img = (ImageView) findViewById(R.id.up_img);
                up_img.setOnClickListener(thisActivity);
        down_img = (ImageView) findViewById(R.id.down_img);
                down_img.setOnClickListener(thisActivity);
    }

    /**
     * Trimmed values are checked in the order name, card, phone, front image, back image. It stops
     * at the first empty one with a toast for that field, so a field of only spaces counts as
     * empty. Nothing is sent here; sending starts only from the dialog.
     */
    public void commit() {
        String name = name_edit.getText().toString().trim();//姓名
        String card = card_edit.getText().toString().trim();//身份证
        String phone = phone_edit.getText().toString().trim();//电话

        if (TextUtils.isEmpty(name)) {
            toastUtil(this,getString(R.string.input_truth_name));
            return;
        }
        if (TextUtils.isEmpty(card)) {
            toastUtil(this,getString(R.string.input_truth_identity_card));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            toastUtil(this,getString(R.string.input_truth_phone));
            return;
        }
        if (TextUtils.isEmpty(upImg)) {
            toastUtil(this,getString(R.string.upload_identity_card_up));
            return;
        }
        if (TextUtils.isEmpty(downImg)) {
            toastUtil(this,getString(R.string.upload_identity_card_down));
            return;
        }

        showConfirmDialog(name,card,phone);

    }

    /**
     * Sends the three text values and both stored image strings in one POST. Progress stays shown
     * until one of the callbacks hides it.
     */
    public void uploadIdcard(String nameStr,String cardStr,String phoneStr){
        showProgress(thisActivity);

        RequestParams params = new RequestParams();
        // backImg takes downImg and frontImg takes upImg, matching upTag "down" and "up".
        params.put("backImg",downImg);
        params.put("frontImg",upImg);
        params.put("realName",nameStr);
        params.put("idCardNo",cardStr);
        params.put("tel",phoneStr);

        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(UrlUtils.UploadIDcard2,params,thisActivity),new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    LogUtils.i("bindCard=","success--------->" + responseObj.toString());
                    hideProgress(thisActivity);
                    JSONObject responseJson = new JSONObject(responseObj.toString());
                    // Success means a non-empty msg: it is shown, the status screen is opened and
                    // this activity finishes, so back does not return here. A reply without msg
                    // keeps the user here with a still-committing toast.
                    if(responseJson.has("msg") && !TextUtils.isEmpty(responseJson.getString("msg"))){
                        toastUtil(thisActivity,responseJson.getString("msg"));
                        Intent intent = new Intent(thisActivity,UploadIdcardStatusActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        toastUtil(thisActivity, getString(R.string.identity_card_committing));
                    }
                } catch (Exception e) {

                }
            }
            @Override
            public void onFailure(Object responseObj) {
                LogUtils.i("bindCard=","fail--------->" + responseObj.toString());
                // Progress is hidden before parsing, so it goes away even when the failure body is
                // not JSON.
                hideProgress(thisActivity);
                try {
                    JSONObject responseJson = new JSONObject(responseObj.toString());
                    // The server's msg is preferred; an empty or absent msg falls back to the
                    // generic failure text.
                    if (responseJson.has("msg") && !TextUtils.isEmpty(responseJson.getString("msg"))) {
                        toastUtil(thisActivity,responseJson.getString("msg"));
                    } else {
                        toastUtil(thisActivity, getString(R.string.upload_identity_card_fail));
                    }
                } catch (Exception e) {

                }

            }
        })));

    }

    /**
     * Shows the values for the user to check before sending. Window gravity and offset are set
     * before show(). lp.y = -150 with centre gravity moves the dialog 150 pixels up. The layout is
     * set after show(), and the text views are looked up only after that.
     */
    public void showConfirmDialog(final String nameStr,final String cardStr,final String phoneStr){
        dialog = new AlertDialog.Builder(thisActivity, R.style.testDlg).create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.y = -150;
        window.setAttributes(lp);
        dialog.show();
        // Touching outside does not close the dialog; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.uploadidcard_confirm);
        TextView name_dialog_text = (TextView) dialog.findViewById(R.id.name_dialog_text);
        TextView card_dialog_text = (TextView) dialog.findViewById(R.id.card_dialog_text);
        TextView phone_dialog_text = (TextView) dialog.findViewById(R.id.phone_dialog_text);
        TextView cancel_text = (TextView) dialog.findViewById(R.id.cancel_dialog_text);
        TextView confirm_text = (TextView) dialog.findViewById(R.id.confirm_dialog_text);
        name_dialog_text.setText(nameStr);
        card_dialog_text.setText(cardStr);
        phone_dialog_text.setText(phoneStr);
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
        // Dismisses first, then uploads the values captured when the dialog was built, not the
        // current contents of the edit fields.
        confirm_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                uploadIdcard(nameStr,cardStr,phoneStr);
            }
        });
    }


    /**
     * Full-screen popup shown from the bottom. bg_null_view fills the space around the menu, so
     * tapping it closes the popup. The activity window is dimmed to alpha 0.5 while the popup is
     * shown. The dismiss listener restores 1.0 and clears FLAG_DIM_BEHIND, so every dismiss undoes
     * the dim.
     */
    public void showPopwindow() {
        View view = LayoutInflater.from(thisActivity).inflate(R.layout.popup_myaccount, null, false);
        View null_view = view.findViewById(R.id.bg_null_view);
        TextView photograph_text = view.findViewById(R.id.photograph_text);
        TextView album_text = view.findViewById(R.id.album_text);
        photograph_text.setText(getString(R.string.photograph));
        album_text.setText(getString(R.string.choose_from));
        TextView cancel_text = view.findViewById(R.id.cancel_text);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Fully transparent background, so only the inflated layout is visible over the dimmed
        // activity.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.popTranslate);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        null_view.setOnClickListener(new View.OnClickListener() {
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
                // On Android 6.0 and later, the camera opens only when CAMERA is already granted.
                // Otherwise permission is requested with code 9000, and this click returns before
                // dismissing the popup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(thisActivity,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(thisActivity,
                                new String[]{Manifest.permission.CAMERA},
                                9000);
                        return;
                    }
                    cameraPic();
                }else{
                    cameraPic();
                }

                popupWindow.dismiss();
            }
        });
        album_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPic();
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
     * Creates the output file at the path from FileUtils and hands it to the camera through
     * EXTRA_OUTPUT. The photo lands in that file rather than in the result Intent, and
     * onActivityResult relies on cameraPath to find it.
     */
    public void cameraPic() {
        try {
            cameraPath = FileUtils.getIDcardImgPath(thisActivity);
            File picture = new File(cameraPath);
            if (!picture.exists()) {
                picture.createNewFile();
            }

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(thisActivity, MainApplication.fileProvider, picture);
            } else {
                uri = Uri.fromFile(picture);
            }

            Intent cameraIntent = new Intent();
            cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, IMG_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picked image's Uri arrives as the result Intent's data and is passed straight to the
     * crop step.
     */
    public void photoPic() {
        //访问相册
        Intent photoIntent = new Intent(Intent.ACTION_PICK);
        photoIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoIntent, IMG_ALBUM);
    }

    //构造裁剪图片的Intent，uri为空时裁剪拍照所得的图片
    private Intent CutForCamera(String imgname,Uri uri) {
        try {
            File file = new File(imgname);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            Uri imageUri = null;
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (null == uri) {
                File picture = new File(cameraPath);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(picture);
                } else {
                    // Lets the crop activity read the FileProvider source Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(thisActivity, MainApplication.fileProvider, picture);
                }
            }

            imageUri = Uri.fromFile(file);
            mCutUri = imageUri;

            intent.putExtra("crop", true);
            // 800:512 and 400:256 are both 25:16 (1.5625), so the crop frame has the same shape as
            // the output size.
            intent.putExtra("aspectX", 800);//裁剪框宽比
            intent.putExtra("aspectY", 512);//裁剪框高比
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 256);
            intent.putExtra("scale", true);
            // With return-data false, the crop result is written to EXTRA_OUTPUT instead of the
            // Intent, which is why onActivityResult reads it back through mCutUri.
            intent.putExtra("return-data", false);
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (imageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the cropped file at cutPath, not the bitmap, with an empty field map. The bitmap is
     * used only for the preview after a good reply. upTag is read when the reply arrives, so the
     * reply goes to the side chosen most recently.
     */
    public void uploadIdcardImg(final Bitmap bitmap){
        try{
            showProgress(thisActivity);

            HashMap<String, Object> records = new HashMap<>();
            String postUrl = cutPath;
            LogUtils.i("bindCard=","cutPath: " + cutPath);

            CommonOkHttpClient.sendRequest(CommonRequest.createPostFileRequest(UrlUtils.UploadIDcard, records, postUrl,thisActivity), new CommonJsonCallback(new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    hideProgress(thisActivity);
                    try {
                        Log.i("bindCard=", "successUploadToOss--->" + responseObj.toString());
                        JSONObject responseJson = new JSONObject(responseObj.toString());
                        // A non-empty "data" value is what commit later sends; upTag decides
                        // whether it becomes the front or the back.
                        if(responseJson.has("data") && !TextUtils.isEmpty(responseJson.getString("data"))){
                            if("up".equals(upTag)){
                                upImg = responseJson.getString("data");
                                if(null != bitmap){
                                    // Re-encodes the bitmap as PNG, where the quality 100 is
                                    // ignored because PNG is lossless. Those bytes are shown
                                    // centre-cropped in the tapped image view.
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    byte[] bytes = baos.toByteArray();
                                    GlideUtils.loadImageView(thisActivity, bytes, GlideUtils.requestOptions().centerCrop(), up_img);
                                }

                            }else if("down".equals(upTag)){
                                downImg = responseJson.getString("data");
                                if(null != bitmap){
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    byte[] bytes = baos.toByteArray();
                                    GlideUtils.loadImageView(thisActivity, bytes, GlideUtils.requestOptions().centerCrop(), down_img);
                                }
                            }
                        }else{
                            // Without data, upImg and downImg keep their earlier values and a
                            // generic failure toast appears.
                            toastUtil(thisActivity,getString(R.string.upload_identity_card_fail));
                        }
                    } catch (Exception e) {

                    }
                }
                @Override
                public void onFailure(Object responseObj) {
                    hideProgress(thisActivity);

                    try {
                        JSONObject errorObj = new JSONObject(responseObj.toString());

                        if(errorObj.has("msg")){
                            toastUtil(thisActivity,errorObj.getString("msg"));
                        }else{
                            toastUtil(thisActivity,getString(R.string.upload_identity_card_fail));
                        }

                        Log.i("bindCard=", "fileUploadToOss--->" + responseObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            })));
        }catch(Exception e){

        }
    }


    //调用图库 相机后回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as a cancelled camera, picker or crop, is ignored,
        // so the stored image values do not change.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("resultCode=","requestCode: " + requestCode + "   resultCode: " + resultCode + "   result:" + ((null!=data && data.hasExtra("result"))?data.getStringExtra("result"):""));
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case IMG_CAMERA:
                    // A null uri tells CutForCamera to use the photo saved at cameraPath as the
                    // crop source.
                    startActivityForResult(CutForCamera(cutPath, null), IMG_CROP);
                    break;
                case IMG_ALBUM:
                    // The picked image's content Uri is used directly as the crop source.
                    Uri uri = data.getData();
                    Intent cutIntent = CutForCamera(cutPath,uri);
                    startActivityForResult(cutIntent, IMG_CROP);
                    break;
                case IMG_CROP:
                    // Decodes the crop output through mCutUri. The upload call sits in finally, so
                    // it runs even when opening fails. In that case it gets a null bitmap: cutPath
                    // is still posted, but no preview is drawn.
                    Bitmap bitmap = null;
                    InputStream cropStream = null;
                    try {
                        cropStream = thisActivity.getContentResolver().openInputStream(mCutUri);
                        bitmap = BitmapFactory.decodeStream(cropStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }finally {
                        if (cropStream != null) {
                            try {
                                cropStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        uploadIdcardImg(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Setting upTag before the popup opens is what later routes the upload reply to the front
        // or back field and image.
        switch (v.getId()) {
            case R.id.confirm_text:
                commit();
                break;
            case R.id.up_img:
                upTag = "up";
                showPopwindow();
                break;
            case R.id.down_img:
                upTag = "down";
                showPopwindow();
                break;

            default:
                break;
        }
    }



}
