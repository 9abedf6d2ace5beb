/*
 * Screen that shows a bundled QR code image and lets the user save it or share it to WeChat.
 * Tapping the share layout opens a dialog whose image Glide loads from an android.resource URI
 * built for that drawable. The dialog's download and share buttons start background threads. Both
 * threads decode the same drawable again and use the URI only for logging; one writes a JPEG file
 * and the other builds a WeChat share request. The save thread reports its result through a
 * Handler created in showShareImg, which shows it as a toast.
 */
package com.jalronex.tinsecret.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APPDownloadQrcodeActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout    back_layout,share_layout;
    /**
     * Holds this same instance. It serves as the Context for the dialog, Glide, strings and the
     * scan broadcast, including from the worker threads.
     */
    public APPDownloadQrcodeActivity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_download_qrcode);
        thisActivity    =   this;
        initView();
    }

    public  void    initView(){
        back_layout         =   (LinearLayout) findViewById(R.id.back_layout);
        share_layout        =   (LinearLayout) findViewById(R.id.share_layout);

        back_layout.setOnClickListener(this);
        share_layout.setOnClickListener(this);
    }

    public  void  imgShare(){
        showShareImg();
    }

    //返回 res/drawable/ 目录下指定图片的Path
    private String getResourcesUri(int id) {
        Resources resources = getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id) + "/" + resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id);
    }

    /**
     * The close and share listeners dismiss through this field, so they act on the most recently
     * created dialog.
     */
    private AlertDialog dialog;
    //显示所提供的图片
    public void showShareImg(){
        final String imgShare  =getResourcesUri(R.drawable.app_download_qrcode);
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,R.style.testDlg);
        dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // lp.y offsets the dialog window vertically; -130 moves it upward.
        lp.y = -130;//设置Y轴偏移量
        dialogWindow.setAttributes(lp);
        dialog.show();
        // The content is set after show() so the custom layout replaces the alert content the
        // dialog installs when it is shown. The findViewById lookups below depend on this layout.
        dialog.setContentView(R.layout.poster_img_show);
        dialog.setCanceledOnTouchOutside(false);

        ImageView shareImage     =  (ImageView) dialog.findViewById(R.id.image_share);
        ImageView close_img      =  (ImageView) dialog.findViewById(R.id.close_img);
        ImageView down_img       =  (ImageView) dialog.findViewById(R.id.down_img);
        ImageView share_img      =  (ImageView) dialog.findViewById(R.id.share_img);
        ImageView share_circle_img      =  (ImageView) dialog.findViewById(R.id.share_circle_img);

        GlideUtils.loadImageView(thisActivity,  imgShare, GlideUtils.requestOptions().fitCenter().placeholder(R.drawable.default_img), shareImage);

        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载图片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread; the result reaches the UI only through
                        // handler.
                        downLoadImg(imgShare);
                    }
                }).start();
            }
        });

        share_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field is written before the thread starts, so it already holds
                // "shareImg" when the request is sent. The dialog closes at once without waiting
                // for the thread.
                MainApplication.WECHATTYPE  =   "shareImg";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gotoShare("wechat",imgShare);
                    }
                }).start();
                dialog.dismiss();
            }
        });

        share_circle_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.WECHATTYPE  =   "shareImg";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gotoShare("circle",imgShare);
                    }
                }).start();
                dialog.dismiss();
            }
        });

        // The no-argument Handler binds to the main thread's looper and shows each message's obj
        // as a short toast. downLoadImg posts to it, so showShareImg must have run before a save.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Toast.makeText(thisActivity,msg.obj.toString(),Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Handler handler;
    //保存二维码图片到相册
    public  void    downLoadImg(String url){
        LogUtils.i("downloadImg=","要下载的图片----->"+url);
        // The url argument is only logged; the bitmap comes from the bundled drawable. The folder
        // is the public Pictures directory above API level ECLAIR_MR1 and DCIM otherwise, each
        // with a TSTAPPDownImg subfolder.
        Bitmap bmp  =  BitmapFactory.decodeResource(getResources(),R.drawable.app_download_qrcode);
        String    downDir = Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1?Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/TSTAPPDownImg/":Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/TSTAPPDownImg/";
        String path     =        SavaImage(bmp,downDir,url);
        Message msg = new Message();
        // An empty path means SavaImage failed, so the toast shows the failure string. Otherwise
        // it shows the saved-to string followed by the full file path.
        msg.obj =TextUtils.isEmpty(path)?thisActivity.getString(R.string.photo_download_fail):thisActivity.getString(R.string.img_download_to)+path;
        handler.sendMessage(msg);
    }

    /**
     * Opens the URL on the calling thread with a 6000 ms connect timeout and decodes the stream.
     * Any exception is printed, and null is returned.
     */
    public  Bitmap GetImageInputStream(String imageurl) {
        URL url;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    public  String SavaImage(Bitmap bitmap, String path, String url){
        String newFilePath="";
        File file = new File(path);
        // mkdir creates only the last folder level, so the parent public directory must already
        // exist. If creation fails, the FileOutputStream below throws and the empty path is
        // returned.
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            // The file is named by the current time, e.g. 1700000000000.jpg. An empty path is
            // returned when writing fails. url is not used.
            newFilePath=path + System.currentTimeMillis()+".jpg";
            FileOutputStream fos = new FileOutputStream(newFilePath);
            // Quality 100 is the highest JPEG setting. A false result is turned into an
            // IOException so that it takes the same empty-path route as a write error.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            if (!saved) {
                throw new IOException("compress failed");
            }
            LogUtils.i("downloadImg=","success");
        } catch (Exception e) {
            newFilePath="";
            LogUtils.i("downloadImg=","error---->"+e.getMessage());
        }finally {
            LogUtils.i("downloadImg=","发送广播到到系统相册--->"+newFilePath);
            // The scan broadcast runs in finally, whether or not the write succeeded, so the media
            // store is asked to index the file path.
            thisActivity.    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+newFilePath)));
        }
        return  newFilePath;
    }

    /**
     * 从url获取图片名称
     * @param url
     * @return
     */
    public static String    suffixUrl(String url){
        // Returns the text after the last slash; for example, "a/b/c.png" gives "c.png". A URL
        // ending in a slash gives the segment before that slash, because split drops trailing
        // empty strings. An empty or null url gives "default.png".
        String suffix   =   "default.png";
        if(!TextUtils.isEmpty(url)){
            String[] strs     =   url.split("/");
            LogUtils.i("downloadImg=","fileName--->"+ strs[strs.length-1]);
            suffix   =   strs[strs.length-1];
        }
        return   suffix;
    }

    //分享图片给微信
    public void gotoShare(String type,String url){
        LogUtils.i("share=","posterUrl: "+url);
        // The url is only logged; the shared image is the bundled drawable, decoded at full size
        // for WXImageObject.
        Bitmap bmp  =  BitmapFactory.decodeResource(getResources(),R.drawable.app_download_qrcode);
        //使用WXImageObject对象来初始化图片信息
        WXImageObject imgObj = new WXImageObject(bmp);
        //构造WXMediaMessage对象，将WXImageObject对象放入。
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject     =   imgObj;
        // The thumbnail is scaled from bmp before bmp is recycled, because a recycled bitmap can
        // no longer be drawn. bmpToByteArray then recycles the thumbnail itself.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        bmp.recycle();
        msg.thumbData       =   bmpToByteArray(thumbBmp,true);//图片压缩
        //构造发送请求Req
        SendMessageToWX.Req req =   new SendMessageToWX.Req();
        req.transaction     =   buildTransaction("img");
        req.message         =  msg;
        // Any type other than "wechat", such as "circle", selects the timeline scene.
        if("wechat".equals(type)){
            req.scene           =   SendMessageToWX.Req.WXSceneSession; //wechat 分享到微信会话
        }else{
            req.scene           =   SendMessageToWX.Req.WXSceneTimeline;//circle 分享到朋友圈
        }
        //调用微信接口，分享
        MainApplication.iwxapi.sendReq(req);
    }

    /**
     * Encodes the bitmap as PNG into memory; the quality value has no effect for PNG. When asked,
     * recycling happens after compress, and the bytes are taken before the stream is closed.
     */
    public  static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //构造一个用于请求的唯一标识
    private   String buildTransaction(final String type) {
        // For example, "img" becomes "img" followed by the current epoch milliseconds. Two calls
        // in the same millisecond give the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        // Only the two layouts registered in initView send clicks here.
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.share_layout:
                imgShare();
                break;
        }
    }


}
