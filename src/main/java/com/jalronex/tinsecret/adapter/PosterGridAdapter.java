/*
 * Shows a grid of poster entries, where type 1 opens the next folder screen and type 2 is an image
 * loaded from the cdn prefix plus its URL. Tapping an image opens a dialog that can save it to
 * public storage or send it to WeChat, each on a new background thread. A download goes through
 * GetImageInputStream, then SavaImage, and its result text returns to the UI thread through the
 * handler created in showShareImg, which shows it as a toast. WeChat sharing fetches the same
 * image, scales a thumbnail and sends a request through MainApplication.iwxapi.
 */
package com.jalronex.tinsecret.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.PosterFiveActivity;
import com.jalronex.tinsecret.activity.PosterFourActivity;
import com.jalronex.tinsecret.activity.PosterThreeActivity;
import com.jalronex.tinsecret.activity.PosterTwoActivity;
import com.jalronex.tinsecret.application.MainApplication;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.gsonResponse.PosterOneResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PosterGridAdapter extends BaseAdapter {
    private Context context;
    private List<PosterOneResponse.DataBean.ContentsBean> list = new ArrayList<PosterOneResponse.DataBean.ContentsBean>();
    private String cdn = "";
    private AlertDialog dialog;
    private Handler handler;
    /**
     * Depth of the current folder level; it decides which screen a type 1 entry opens next.
     */
    private int layer;//哪个海报模板

    public PosterGridAdapter(Context context, List<PosterOneResponse.DataBean.ContentsBean> list, String cdn, int layer) {
        this.context = context;
        this.list = list;
        this.cdn = cdn;
        this.layer = layer;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderPoster poster;
        try {
            // Reuses recycled rows through the ViewHolderPoster stored in the tag, and inflates
            // only when no row is given.
            if (convertView == null) {
                poster = new ViewHolderPoster();
                convertView = LayoutInflater.from(context).inflate(R.layout.poster_item, null);
                poster.item_text = (TextView) convertView.findViewById(R.id.item_text);
                poster.item_img = (ImageView) convertView.findViewById(R.id.item_img);
                convertView.setTag(poster);
            } else {
                poster = (ViewHolderPoster) convertView.getTag();
            }
            // Type 1 entries show the fixed folder icon and type 2 entries load cdn plus url; any
            // other type, or a type 2 entry with an empty url, leaves the image view as it was.
            if (list.get(position).getType() == 1) {
                poster.item_img.setImageResource(R.drawable.image_file);

            } else if (list.get(position).getType() == 2) {
                String url = list.get(position).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    poster.item_img.setScaleType(ImageView.ScaleType.FIT_XY);

                    GlideUtils.loadImageViewCenterCrop(context, cdn + url, R.drawable.default_img, poster.item_img);
                }
            }
            poster.item_text.setText(list.get(position).getName());
            // The listener is rebuilt on each bind and reads the entry at this position when
            // tapped; entries of any other type do nothing.
            poster.item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getType() == 1) {
                        Intent intent = new Intent();
                        // Layers 1–3 map to the Two–Four screens; layer 4 and deeper folders open
                        // the Five screen.
                        if (layer == 1) {
                            intent.setClass(context, PosterTwoActivity.class);
                        } else if (layer == 2) {
                            intent.setClass(context, PosterThreeActivity.class);
                        } else if (layer == 3) {
                            intent.setClass(context, PosterFourActivity.class);
                        } else if (layer >= 4) {
                            intent.setClass(context, PosterFiveActivity.class);
                        }
                        // The entry's path and name are passed to the next screen as the "path"
                        // and "name" extras.
                        intent.putExtra("path", list.get(position).getPath());
                        intent.putExtra("name", list.get(position).getName());
                        context.startActivity(intent);
                    } else if (list.get(position).getType() == 2) {
                        showShareImg(position);
                    }
                }
            });
        } catch (Exception e) {

        }
        // Exceptions while binding are discarded, and whatever view was obtained is returned.
        return convertView;
    }

    public void showShareImg(int position) {
        final String imgShare = cdn + list.get(position).getUrl();
        // The dialog uses the testDlg style and its window is offset by -130 on the y axis;
        // setContentView comes after show() because AlertDialog installs its own layout when first
        // shown, which would replace content set earlier.
        dialog = new AlertDialog.Builder(context, R.style.testDlg).create();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.y = -130;
        window.setAttributes(lp);
        dialog.show();
        dialog.setContentView(R.layout.poster_img_show);
        // Touches outside are ignored, so only the close button or a share button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        ImageView imageShow = (ImageView) dialog.findViewById(R.id.image_share);
        ImageView close_Img = (ImageView) dialog.findViewById(R.id.close_img);
        ImageView down_Img = (ImageView) dialog.findViewById(R.id.down_img);
        ImageView loadingImg = (ImageView) dialog.findViewById(R.id.share_img);
        ImageView loadingCir = (ImageView) dialog.findViewById(R.id.share_circle_img);
        RequestOptions o = new RequestOptions();
        o.fitCenter().placeholder(R.drawable.default_img);
        GlideUtils.loadImageView(context, imgShare, o, imageShow);
        close_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The download runs on a new thread because it opens a network connection; the dialog
        // stays open and the result arrives later as a toast.
        down_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downLoadImg(imgShare);
                    }
                }).start();
            }
        });
        loadingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared WECHATTYPE flag to "shareImg" before the request is sent; the
                // dialog is dismissed at once while the fetch and send carry on in the background.
                MainApplication.WECHATTYPE = "shareImg";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gotoShare("wechat", imgShare);
                    }
                }).start();
                dialog.dismiss();
            }
        });
        loadingCir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.WECHATTYPE = "shareImg";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gotoShare("circle", imgShare);
                    }
                }).start();
                dialog.dismiss();
            }
        });
        // Created on the thread that calls showShareImg, so handleMessage runs there and can show
        // the toast; it exists before any button can be tapped, because clicks are delivered after
        // this method returns.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void downLoadImg(String imgUrl) {
        LogUtils.i("downloadImg=", "要下载的图片----->" + imgUrl);
        String filePath = "";
        // A null bitmap from a failed fetch makes SavaImage fail and return an empty path, so the
        // toast reports download_fail.
        Bitmap image = GetImageInputStream(imgUrl);
        // Above API level 7 the folder is placed under the public Pictures directory, and
        // otherwise under DCIM; either way the path ends with a slash so SavaImage can append the
        // file name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            filePath = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/TSTPosterImg/";
        } else {
            filePath = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + "/TSTPosterImg/";
        }
        String filePathIndeed = SavaImage(image, filePath, imgUrl);
        Message message= new Message();
        // The path is reported only when the write succeeded.
        message.obj = TextUtils.isEmpty(filePathIndeed) ? context.getString(R.string.download_fail)
                : context.getString(R.string.img_download_to) + filePathIndeed;
        // Sent from the download thread to the handler, whose toast shows msg.obj.
        handler.sendMessage(message);
    }

    /**
     * Blocking fetch that has to run off the main thread, and both callers here run it on a new
     * thread; it returns null when the URL, the connection or the decoding fails, because all
     * exceptions are caught.
     */
    public Bitmap GetImageInputStream(String imageurl) {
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
            // decodeStream also returns null when the bytes are not an image.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Writes the bitmap as a full-quality JPEG named after the current time in milliseconds inside
     * filePath, for example filePath plus "1234567.jpg", and returns that path, or an empty string
     * on failure.
     */
    public String SavaImage(Bitmap bmp, String filePath, String url) {
        String filePathIndeed = "";
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdir creates only the last folder level, so the parent directory must already
            // exist.
            file.mkdir();
        }
        try {
            filePathIndeed = filePath + System.currentTimeMillis() + ".jpg";
            FileOutputStream fos = new FileOutputStream(filePathIndeed);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                // Closes the stream even when compress throws, before the outer catch clears the
                // path.
                fos.close();
            }
            LogUtils.i("downloadImg=", "success");
        } catch (Exception e) {
            LogUtils.i("downloadImg=", "error---->" + e.getMessage());
            filePathIndeed = "";
        } finally {
            // The scan broadcast is sent from finally, only when the write succeeded.
            if (!TextUtils.isEmpty(filePathIndeed)) {
                LogUtils.i("downloadImg=", "发送广播到到系统相册--->" + filePathIndeed);
                // Asks the media scanner to index the new file through a file URI, so the file
                // appears in the gallery.
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                        + filePathIndeed)));
            }
        }
        return filePathIndeed;
    }

    /**
     * Returns the text after the last slash, so "a/b/c.png" gives "c.png"; split drops trailing
     * empty strings, so "a/b/" gives "b", and null or empty input gives "default.png".
     */
    public static String suffixUrl(String url) {
        String[] strings;
        String letter = "default.png";
        if (TextUtils.isEmpty(url)) {
            letter = "default.png";
        } else {
            strings = url.split("/");
            LogUtils.i("downloadImg=", "fileName--->" + strings[strings.length - 1]);
            letter = strings[strings.length - 1];
        }
        return letter;
    }

    /**
     * Row views cached in the tag by getView.
     */
    class ViewHolderPoster {
        TextView item_text;
        ImageView item_img;
    }

    //发送到微信朋友圈 ，好友列表等
    public void gotoShare(String typeWechat, final String posterUrl) {
        LogUtils.i("share=", "posterUrl: " + posterUrl);
        WXImageObject imageObject = null;
        WXMediaMessage wxMediaMessage = null;
        Bitmap bitmap = null;
        bitmap = GetImageInputStream(posterUrl);
        if (bitmap == null) {
            return;
        }
        imageObject = new WXImageObject(bitmap);

        wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = imageObject;
        // The 120 by 120 thumbnail is scaled before the full bitmap is recycled, because scaling
        // reads the source pixels.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        bitmap.recycle();
        // bmpToByteArray recycles the thumbnail once it has been encoded.
        wxMediaMessage.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // For example, "img" followed by the current milliseconds, giving each request its own
        // transaction id.
        req.transaction = buildTransaction("img"); // transaction字段用与唯一标示一个请求
        req.message = wxMediaMessage;
        // "wechat" sends to a chat session. Any other value sends to the timeline.
        if ("wechat".equals(typeWechat)) {

            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // MainApplication.iwxapi has to be set up before any share reaches this call.
        MainApplication.iwxapi.sendReq(req);
    }

    /**
     * Encodes as PNG, where the quality value is ignored, and recycles the source only when
     * needRecycle is true, after which the caller must not use it.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {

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

    private String buildTransaction(final String type) {
        // A null type gives just the milliseconds as text.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
