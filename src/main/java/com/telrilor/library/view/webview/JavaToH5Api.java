/*
 * Bridges a web page shown in an X5WebView to native Android features. The page sends JSON
 * commands through postMessage, and answers go back by running named JavaScript callbacks on the
 * same view. postMessage parses each command into a JsEventMessage and does cache and version work
 * on an RxJava io thread. It then dispatches on the main thread, by function name, to handlers for
 * sharing, navigation, contacts, media upload, poster saving, authorization and page chrome. Some
 * flows make an activity round trip: getCamera and the contact picker start activities whose
 * results come back through onActivityResult. The callback names for these deferred answers live
 * in the single fields uploadCallback, contactCallback and sendPost, so a newer request of the
 * same kind replaces an older pending one.
 */
package com.telrilor.library.view.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.base.BaseActivity;
import com.telrilor.library.base.BaseFragment;
import com.telrilor.library.commons.api.PublicApi;
import com.telrilor.library.commons.bean.base.BaseResponse;
import com.telrilor.library.commons.bean.community.UploadFileResponse;
import com.telrilor.library.commons.bean.lib.LocateBean;
import com.telrilor.library.commons.bean.lib.LyfAuthBean;
import com.telrilor.library.commons.bean.mediaselector.MediaInfo;
import com.telrilor.library.commons.bean.user.UploadImgBean;
import com.telrilor.library.commons.constants.Constants;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.commons.service.CommunityService;
import com.telrilor.library.commons.service.IMChatService;
import com.telrilor.library.commons.service.QiyuPolicyService;
import com.telrilor.library.commons.service.ShareSdkService;
import com.telrilor.library.commons.service.ShareService;
import com.telrilor.library.commons.web.WebViewActivity;
import com.telrilor.library.commons.web.WebViewFragment;
import com.telrilor.library.config.RunningEnv;
import com.telrilor.library.event.JsEventMessage;
import com.telrilor.library.event.WebViewEvent;
import com.telrilor.library.helper.ThreadPoolManager;
import com.telrilor.library.net.OpenV2RetrofitManager;
import com.telrilor.library.net.RetrofitManager;
import com.telrilor.library.net.rx.NetWorkCodeException;
import com.telrilor.library.net.rx.RxManager;
import com.telrilor.library.net.rx.RxObservableListener;
import com.telrilor.library.utils.FileUtils;
import com.telrilor.library.utils.GsonUtils;
import com.telrilor.library.utils.ImageUtils;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.utils.StatusBarUtil;
import com.telrilor.library.utils.ToastLibUtils;
import com.telrilor.library.utils.Utils;
import com.telrilor.library.view.dialog.CustomDialog;
import com.telrilor.library.view.dialog.GetInfoDialog;
import com.telrilor.library.view.dialog.ProgressDialog;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

/**
 * One instance serves one web view. The tag given at construction is copied onto the msgTag of
 * every command built in postMessage.
 */
public class JavaToH5Api {

    /**
     * Log tag used for scan-completion and contact-search logging. It is public and not final, so
     * other code can reassign it.
     */
    public static String TAG = "JavaToH5Api";
    /**
     * Request code for the system contact picker. onActivityResult matches it and also requires
     * RESULT_OK before reading the picked contact, so it must stay different from 17, the media
     * selector's code.
     */
    private static final int REQUEST_SELECT_PHONE_NUMBER = 11;
    /**
     * Target of every JavaScript reply. It stays null until setWebView runs.
     */
    private X5WebView webView;
    private FragmentActivity activity;
    /**
     * JavaScript callback for image uploads. It is stored when getCamera or uploadPhoto arrives
     * and read when the upload responds. There is one slot, so a second request before the first
     * finishes takes over the first answer.
     */
    private String uploadCallback;
    private BaseFragment baseFragment;
    /**
     * Callback for the publish flow, set on publishmoment and answered later by sendPostResult
     * with '1' or '0'. It shares its name with the sendPost method, which never reads it.
     */
    private String sendPost;
    /**
     * Fixed at construction and stamped onto each incoming message as msgTag.
     */
    private int mTag;

    /**
     * The tag is the only state set here. The view, activity and fragment arrive later through
     * setWebView.
     */
    public JavaToH5Api(int tag) {
        this.mTag = tag;
    }

    /**
     * Supplies the objects that the handlers dereference. Until this runs, webView and activity
     * are null, and most commands end inside their catch blocks. baseFragment is only used when it
     * is a WebViewFragment, to toggle pull-to-refresh.
     */
    public void setWebView(X5WebView webView, FragmentActivity activity, BaseFragment baseFragment) {
        this.webView = webView;
        this.activity = activity;
        this.baseFragment = baseFragment;
    }

    /**
     * True while the media selector is open, and getCamera ignores repeat requests while it is
     * set. onActivityResult clears it for every request code, so a cancelled or unrelated result
     * also re-enables selection.
     */
    public boolean isSelectPic = false;

    /**
     * The hosting screen must forward its results here. Code 17 is the media selector opened by
     * getCamera: its list under 'select_result' is uploaded. For that code, resultCode is not
     * checked, only that data is present.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isSelectPic = false;
        if (requestCode == 17 && data != null) {
            try {
                // Items arrive as MediaInfo parcelables, and the list is passed to uploadImg as it
                // is, null included.
                ArrayList<MediaInfo> selectImages = data.getParcelableArrayListExtra("select_result");
                uploadImg(selectImages);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The contact is read on an io thread because it takes up to two content-provider queries.
        // getContactPhone catches its own exceptions, which is why this subscription has no error
        // handler.
        if (requestCode == REQUEST_SELECT_PHONE_NUMBER && resultCode == Activity.RESULT_OK) {
            Observable.just(data).doOnNext(new Consumer<Intent>() {
                @Override
                public void accept(Intent data) throws Exception {
                    getContactPhone(data);
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * Reads the name and phone numbers for the contact URI returned by the picker and answers
     * contactCallback with {data:{name, phone:[...]}, code:'0', msg}. If the cursor has no first
     * row, data is an empty object, but a success code is still sent. Runs on the io thread
     * scheduled in onActivityResult, so execJs2Obj is reached from that thread.
     */
    private void getContactPhone(Intent data) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject();
            Uri contactData = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER};
            // The projection limits the picked row to contact id, display name and the has-number
            // flag.
            Cursor c = activity.getContentResolver().query(contactData, projection, null, null, null);
            if (c.moveToFirst()) {
                String contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); //取得联系人名字
                jsonObject.put("name", contactName);
                JSONArray contactPhones = new JSONArray();
                // HAS_PHONE_NUMBER is read as a string. Only '1' (case-insensitive) becomes true
                // and allows the second query; any other value leaves the phone array empty.
                String has_phone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String hasPhone = has_phone.equalsIgnoreCase("1") ? "true" : "false";
                boolean parseBoolean = Boolean.parseBoolean(hasPhone);
                if (parseBoolean) {
                    // The second query lists every Phone row whose CONTACT_ID equals the picked
                    // contact's id. For example, a contact with three stored numbers yields a
                    // three-element phone array.
                    Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                    while (phones.moveToNext()) {
                        String str = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contactPhones.put(str);
                    }
                    if (!phones.isClosed()) {
                        phones.close();
                    }
                }
                jsonObject.put("phone", contactPhones);
                c.close();
            }

            // This envelope uses the string code '0', unlike callResult, which sends a numeric
            // code.
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("data", jsonObject);
            jsonResult.put("code", "0");
            jsonResult.put("msg", "成功");

            JsEventMessage eventMessage = new JsEventMessage();
            eventMessage.callback = contactCallback;
            eventMessage.params = jsonResult.toString();
            webView.execJs2Obj(eventMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers whether a number is stored in the device contacts. On success the callback gets code
     * '0' with data '1' or '0'; it gets code '-1' if the query throws. Returns without any answer
     * when cmd, num or context is missing. The caller must already hold READ_CONTACTS; postMessage
     * requests it before calling.
     */
    public void isPhoneNumExits(final Context context, final String num, final JsEventMessage cmd) {
        if (cmd == null || TextUtils.isEmpty(num) || context == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER};
                boolean isExit = false;
                // Normalizes the input by deleting every '+86' substring, then every '86'
                // substring, then all spaces. Example: '+86 139 1234 5678' becomes '13912345678'.
                String searchNumber = num.replace("+86", "").replace("86", "").replace(" ", "").trim();
                String selPhoneArgs = " = ? ";
                String[] selPhoneArgsArray = {searchNumber};
                // Inputs longer than 10 characters are matched against 15 stored spellings.
                // Shorter inputs must equal the NUMBER column exactly.
                if (searchNumber.length() > 10) {
                    //兼容多种手机号格式
                    selPhoneArgs = " in(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    // Only the first 11 characters feed the formatted forms, split 3-4-4. Example:
                    // '13912345678' gives '139 1234 5678' here and '139-1234-5678' below.
                    String blankNumber = new StringBuffer(searchNumber.subSequence(0, 3))
                            .append(" ").append(searchNumber.substring(3, 7))
                            .append(" ").append(searchNumber.substring(7, 11))
                            .toString();
                    String divideNumber = new StringBuffer(searchNumber.subSequence(0, 3))
                            .append("-").append(searchNumber.substring(3, 7))
                            .append("-").append(searchNumber.substring(7, 11))
                            .toString();

                    // Each entry combines one prefix (none, '86', '+86', or either of these
                    // followed by a space) with the plain, spaced or dashed form.
                    selPhoneArgsArray = new String[]{searchNumber,
                            blankNumber,
                            divideNumber,
                            "+86" + searchNumber,
                            "86" + searchNumber,
                            "+86" + blankNumber,
                            "+86" + divideNumber,
                            "86" + blankNumber,
                            "86" + divideNumber,
                            "86" + " " + searchNumber,
                            "86" + " " + blankNumber,
                            "86" + " " + divideNumber,
                            "+86" + " " + blankNumber,
                            "+86" + " " + divideNumber,
                            "+86" + " " + searchNumber,
                    };
                }
                Cursor cursor = null;
                cursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projection,
                        ContactsContract.CommonDataKinds.Phone.NUMBER + selPhoneArgs, selPhoneArgsArray,
                        null);
                // Any matching row means the number exists. Only the first row is checked, and the
                // cursor is closed in the finally block.
                if (cursor != null && cursor.moveToNext()) {
                    try {
                        isExit = true;
                    } finally {
                        cursor.close();
                    }
                }
                // Also closes a cursor that was non-null but empty, which the branch above left
                // open.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                emitter.onNext(isExit);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (webView == null) {
                            return;
                        }
                        try {
                            JSONObject jsonResult = new JSONObject();
                            // data is the string '1' or '0', not a JSON boolean.
                            jsonResult.put("data", aBoolean ? "1" : "0");
                            jsonResult.put("code", "0");
                            jsonResult.put("msg", "成功");
                            JsEventMessage jsEventMsgBack = new JsEventMessage();
                            jsEventMsgBack.callback = cmd.callback;
                            jsEventMsgBack.params = jsonResult.toString();
                            webView.execJs2Obj(jsEventMsgBack);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (webView == null) {
                            return;
                        }
                        try {
                            JSONObject jsonResult = new JSONObject();
                            jsonResult.put("code", "-1");
                            jsonResult.put("msg", "未知异常");
                            JsEventMessage jsEventError = new JsEventMessage();
                            jsEventError.callback = cmd.callback;
                            jsEventError.params = jsonResult.toString();
                            webView.execJs2Obj(jsEventError);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Callback for contact lookups. selectContact and searchContact write it; getContactPhone and
     * the getPhoneByBlurry observer read it, so the latest request is the one answered.
     */
    private String contactCallback;

    /**
     * Fuzzy contact search. params must be JSON with a non-empty 'text', which is matched with
     * LIKE '%text%' against phone numbers; for example, '1234' matches '139 1234 5678'. Success
     * answers {code:'0', data:[{name, phone}], msg}. A failing query instead sends a bare '[]'.
     */
    public void getPhoneByBlurry(Context context, JsEventMessage cmdTemp) {
        try {
            if (cmdTemp == null || cmdTemp.callback == null || context == null) {
                return;
            }
            // Invalid JSON in params throws here, and the outer catch swallows it, so no reply is
            // sent.
            JSONObject obj = new JSONObject(cmdTemp.params);
            String text = obj.optString("text");
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Stored before the async work because the observer reads this field, not cmdTemp,
            // when it replies.
            contactCallback = cmdTemp.callback;
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // The map step runs on io because of subscribeOn. A null resolver or null cursor
            // returns an empty array, which still goes out as a success.
            Observable.just(text).map(new Function<String, JSONArray>() {
                @Override
                public JSONArray apply(String keyword) throws Exception {
                    JSONArray jsonArray = new JSONArray();
                    String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = null;
                    String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
                    String[] selectionArgs = new String[]{"%" + keyword + "%",};
                    ContentResolver contentResolver = context.getContentResolver();
                    if (contentResolver == null) {
                        return jsonArray;
                    }
                    cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
                    if (cursor == null) {
                        return jsonArray;
                    }

                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        JSONObject json = new JSONObject();
                        json.put("name", name);
                        json.put("phone", number);
                        jsonArray.put(json);
                    }

                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    return jsonArray;
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONArray>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(JSONArray jsonArray) {
                    if (webView == null) {
                        return;
                    }
                    try {
                        JSONObject jsonResult = new JSONObject();
                        jsonResult.put("code", "0");
                        jsonResult.put("data", jsonArray);
                        jsonResult.put("msg", "成功");
                        JsEventMessage eventMessage = new JsEventMessage();
                        eventMessage.callback = contactCallback;
                        eventMessage.params = jsonResult.toString();
                        webView.execJs2Obj(eventMessage);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (webView == null) {
                        return;
                    }
                    // The error path sends an empty JSON array string with no code field, a
                    // different shape from the success envelope.
                    JSONArray jsonArray = new JSONArray();
                    String params = jsonArray.toString();
                    LogUtilsLib.i(TAG, params);
                    JsEventMessage eventMessage = new JsEventMessage();
                    eventMessage.callback = contactCallback;
                    eventMessage.params = params;
                    webView.execJs2Obj(eventMessage);
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads images from the selector and answers uploadCallback with a JSON array of server
     * paths. A single image is compressed with Luban and sent to uploadSinglePicture. Two or more
     * images go uncompressed in one multipart form to uploadFile. Returns early when the activity
     * is null or finishing.
     */
    public void uploadImg(ArrayList<MediaInfo> selectImages) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // getInstance takes the loading text, and the dialog is attached through the activity's
        // support FragmentManager. It is shown before the list is checked.
        final ProgressDialog progressDialog = ProgressDialog.getInstance("上传图片中");
        progressDialog.show(activity.getSupportFragmentManager(), progressDialog.getTag());
        if (selectImages != null && selectImages.size() == 1) {

            try {
                MediaInfo info = selectImages.get(0);
                File file = new File(info.getPath());
                // If the single image's file is missing, the dialog is closed and the method ends
                // without answering the page.
                if (!file.exists()) {
                    progressDialog.dismissAllowingStateLoss();
                    return;
                }
                // Luban's get compresses synchronously on the calling thread, which is the main
                // thread when reached from onActivityResult. It can throw the IOException caught
                // below.
                File compressFile = Luban.with(Utils.getApp()).get(file.getAbsolutePath());

                // The request body is the compressed file, not the original.
                RequestBody photo = RequestBody.create(MediaType.parse("image/*"), compressFile);
                Observable<BaseResponse<UploadImgBean>> observable =
                        RetrofitManager.getApiService(PublicApi.class).uploadSinglePicture(photo);
                RxManager.getInstance().addObserver(observable, new RxObservableListener<BaseResponse<UploadImgBean>>(null) {
                    @Override
                    public void onNext(BaseResponse<UploadImgBean> baseResponse) {
                        super.onNext(baseResponse);
                        progressDialog.dismissAllowingStateLoss();
                        // Success needs code '0' and a non-null body. The page then receives a
                        // one-element array such as ["/img/a.jpg"]. Any other code only shows the
                        // server message as a toast, and the page gets no callback.
                        if (baseResponse != null && "0".equals(baseResponse.code) && baseResponse.data != null) {
                            List<String> list = new ArrayList<>();
                            list.add(baseResponse.data.filePath);
                            JsEventMessage eventMessage = new JsEventMessage();
                            eventMessage.callback = uploadCallback;
                            eventMessage.params = GsonUtils.getGson().toJson(list);
                            webView.execJs(eventMessage);
                        } else if (baseResponse != null) {
                            ToastLibUtils.show(baseResponse.message);
                        }
                    }

                    @Override
                    public void onNetError(NetWorkCodeException.ResponseThrowable exception) {
                        super.onNetError(exception);
                        progressDialog.dismissAllowingStateLoss();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismissAllowingStateLoss();
            }

        } else {
            if (selectImages != null && selectImages.size() > 0) {
                Iterator<MediaInfo> iterator = selectImages.iterator();
                // FORM type makes the body multipart/form-data, with one part per file in
                // selection order.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                while (iterator.hasNext()) {
                    MediaInfo media = iterator.next();
                    File file = new File(media.getPath());
                    // The part name is 'image.png' when the media has no name, otherwise the
                    // file's own name. The filename attribute is always the file name.
                    builder.addFormDataPart(media.getName() == null ? "image.png" : file.getName(),
                            file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                }
                MultipartBody multipartBody = builder.build();
                Observable<BaseResponse<List<UploadFileResponse>>> observable =
                        RetrofitManager.getApiService(PublicApi.class).uploadFile(multipartBody);
                RxManager.getInstance().addObserver(observable, new RxObservableListener<BaseResponse<List<UploadFileResponse>>>(null) {
                    @Override
                    public void onNext(BaseResponse<List<UploadFileResponse>> baseResponse) {
                        super.onNext(baseResponse);
                        progressDialog.dismissAllowingStateLoss();
                        // Each UploadFileResponse adds its url in server order, so three uploaded
                        // files produce a three-element array.
                        if (baseResponse != null && "0".equals(baseResponse.code) && baseResponse.data != null) {
                            List<String> list = new ArrayList<>();
                            for (UploadFileResponse UploadFileResponse : baseResponse.data) {
                                list.add(UploadFileResponse.url);
                            }

                            JsEventMessage eventMessage = new JsEventMessage();
                            eventMessage.callback = uploadCallback;
                            eventMessage.params = GsonUtils.getGson().toJson(list);
                            webView.execJs(eventMessage);
                        } else if (baseResponse != null) {
                            ToastLibUtils.show(baseResponse.message);
                        }

                    }

                    @Override
                    public void onNetError(NetWorkCodeException.ResponseThrowable exception) {
                        super.onNetError(exception);
                        progressDialog.dismissAllowingStateLoss();
                    }
                });
            }
        }
    }

    /**
     * Entry point called from page JavaScript with JSON such as
     * {"function":"share","param":"...","callback":"cb","shareSelectItem":"cb2"}. Empty input or
     * invalid JSON is ignored. Missing keys become empty strings through optString, so
     * cmd.function is never null in the switch below.
     */
    @JavascriptInterface
    public void postMessage(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            final JSONObject jsonParams = new JSONObject(params);
            String function = jsonParams.optString("function");
            String callback = jsonParams.optString("callback");
            String shareSelectItem = jsonParams.optString("shareSelectItem");
            String json = jsonParams.optString("param");
            // Logs the whole raw payload at error level on every call.
            Log.e("postMessage", "function:" + function + " params:" + params + " callback:" + callback + " shareSelectItem:" + shareSelectItem);
            final JsEventMessage eventMessage = new JsEventMessage();
            eventMessage.function = function;
            eventMessage.params = json;
            eventMessage.callback = callback;
            eventMessage.shareSelectItem = shareSelectItem;
            eventMessage.msgTag = mTag;
            // Stage one runs on io: only getCache, getVersionName and clearCache do work here,
            // filling params with the cache size or the app version. Stage two runs on the main
            // thread, where activity and view calls are made, and dispatches on the function name.
            Observable.just(eventMessage).map(new Function<JsEventMessage, JsEventMessage>() {
                @Override
                public JsEventMessage apply(JsEventMessage cmd) throws Exception {
                    // Functions not listed pass through this stage unchanged.
                    switch (cmd.function) {
                        case "getCache":
                            try {
                                cmd.params = FileUtils.getTotalCacheSize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "getVersionName":
                            cmd.params = RunningEnv.APP_VERSION;
                            break;
                        // params is left as the page sent it, so after clearing, the page receives
                        // its own param back.
                        case "clearCache":
                            FileUtils.clearAllCache();
                            break;
                    }
                    return cmd;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<JsEventMessage>() {
                @Override
                public void onNext(JsEventMessage cmd) {
                    try {
                        // These three reply with the whole message, whose params the io stage has
                        // already filled in.
                        if ("getCache".equals(cmd.function) || "getVersionName".equals(cmd.function) || "clearCache".equals(cmd.function)) {
                            webView.execJs(cmd);
                        } else if ("share".equals(cmd.function)) {
                            // The whole command is passed along so that both the result callback
                            // and the item callback can be answered.
                            share(activity, cmd);
                        } else if ("publishmoment".equals(cmd.function)) {
                            // The callback is kept for sendPostResult because the publish page
                            // reports its outcome later.
                            sendPost = cmd.callback;
                            sendPost(activity, cmd.params);
                        } else if ("republishmoment".equals(cmd.function)) {
                            uploadPostAgain(activity, cmd.params,cmd.callback);
                        } else if ("setNavigationInfo".equals(cmd.function)) {
                            // Navigation info goes to the activity together with its callback.
                            // Outside a WebViewActivity the command is ignored.
                            if (activity instanceof WebViewActivity) {
                                ((WebViewActivity) activity).setNavigationInfo(cmd.params, cmd.callback);
                            }
                        } else if ("getNavigationHeight".equals(cmd.function)) {
                            if (activity instanceof WebViewActivity) {
                                int barHeight = ((WebViewActivity) activity).getTitleBarHeight();
                                if (webView != null && !TextUtils.isEmpty(cmd.callback)) {
                                    // Replies with the title bar height as a decimal string.
                                    // Nothing is sent unless the activity is a WebViewActivity and
                                    // a callback was given.
                                    webView.execJs(cmd.callback, String.valueOf(barHeight));
                                }
                            }

                        } else if ("launchMiniProgramReq".equals(cmd.function)) {
                            toWxMiniProgramByJson(cmd);
                        } else if ("getCamera".equals(cmd.function) || "uploadPhoto".equals(cmd.function)) {//此处做了兼容
                            //去拍照
                            uploadCallback = cmd.callback;
                            // uploadCallback is set first because the selection result returns
                            // later, through onActivityResult and uploadImg, which read it.
                            getCamera(activity);
                        } else if ("getAreaCode".equals(cmd.function)) {
                            // getAreaCode echoes the message back unchanged, params included.
                            webView.execJs(cmd);

                        } else if ("getLocation".equals(cmd.function)) {
                            getLocation(cmd.callback, activity);
                        } else if ("setShareContent".equals(cmd.function)) {
                            //用于webview 设置分享内容
                            setShareContent(cmd);
                        } else if ("navigate".equals(cmd.function)) {
                            //手机导航
                            navigate(activity, cmd.params);
                        } else if ("pageRefresh".equals(cmd.function)) {
                            WebViewEvent webViewEvent = new WebViewEvent();
                            webViewEvent.flag = 1000;
                            // Posted on the default EventBus with flag 1000, which subscribers use
                            // to identify this event.
                            EventBus.getDefault().post(webViewEvent);
                        } else if ("callcustomservice".equals(cmd.function)) {
                            callService();
                        } else if ("goredPod".equals(cmd.function)) {
                            //去我的红包页面
                            JumpUtils.toActivity("tinsecretapp://red_packet");
                        } else if ("webViewBack".equals(cmd.function)) {
                            //返回上一页面或关闭webview页面
                            goBackWebPage(cmd);
                        } else if ("hideTitleBar".equals(cmd.function)) {
                            //隐藏标题栏
                            hideTitle(cmd);
                        } else if ("refreshenable".equals(cmd.function)) {
                            //主页面是否支持下拉刷新
                            RefreshEnable(cmd);
                        } else if ("addCartSuccess".equals(cmd.function)) {
                            //不做处理
                        } else if ("cmsShare".equals(cmd.function)) {
                            //cms统计分享
                            cmsShare(activity, cmd);
                        } else if ("goBackHome".equals(cmd.function)) {
                            //跳转回首页
                            JumpUtils.toActivity("tinsecretapp://mainpage");
                        } else if ("poster".equals(cmd.function)) {
                            //保存专场海报
                            savePoster("确定保存二维码海报？", cmd.params);
                        } else if ("storgeQRcode".equals(cmd.function)) {
                            //保存专场二维码
                            saveQRCode(cmd);
                        } else if ("setStatusBarColor".equals(cmd.function)) {
                            //设置状态栏颜色
                            setStatusBarColor(cmd);
                        } else if ("toMap".equals(cmd.function)) {//跳转地图页面
                            goToMap(cmd);
                        } else if ("add_member_ingroup".equals(cmd.function)) {//添加群成员
                            addMemberInGroup(cmd);
                        } else if ("to_takeout_home".equals(cmd.function)) {//跳转外卖首页
                            goToTakeoutHome(cmd);
                        } else if ("registerBackListener".equals(cmd.function)) {
                            // A back listener needs a non-empty callback. clearBackListener below
                            // removes it by registering null.
                            if (activity instanceof WebViewActivity && webView != null && !TextUtils.isEmpty(cmd.callback)) {
                                ((WebViewActivity) activity).registerBackListener(cmd.callback);
                            }
                        } else if ("clearBackListener".equals(cmd.function)) {
                            if (activity instanceof WebViewActivity) {
                                ((WebViewActivity) activity).registerBackListener(null);
                            }
                        } else if ("addShoppingCart".equals(cmd.function)) {
                            //不做处理
                        } else if ("getLyfCode".equals(cmd.function)) {
                            //获取lyfCode
                            getauthAppIdCode(cmd);
                        } else if ("finishWebview".equals(cmd.function)) {
                            if (activity != null) {
                                activity.finish();
                            }
                        } else if ("getTitleBarTopHeight".equals(cmd.function)) {
                            //获取标题栏所需距离顶部的高度
                            if (!TextUtils.isEmpty(cmd.callback) && webView != null) {
                                // Sends the status bar height from QMUI to the callback as a
                                // decimal string.
                                int statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(activity);
                                webView.execJs(cmd.callback, String.valueOf(statusbarHeight));
                            }
                        } else if ("jumpIMGroup".equals(cmd.function)) {
                            //跳转群聊页面
                            if (!TextUtils.isEmpty(cmd.params)) {
                                // Expects params like {"groupid":"..."}. The chat service is
                                // looked up by its ARouter path, and the call is skipped if the
                                // service is absent or the id is empty.
                                JSONObject jsonObject = new JSONObject(cmd.params);
                                String groupid = jsonObject.optString("groupid");
                                IMChatService chatService = (IMChatService) ARouter.getInstance().build("/app/IMChatServiceImpl").navigation();
                                if (chatService != null && !TextUtils.isEmpty(groupid)) {
                                    chatService.startTeamMsg(activity, groupid);
                                }
                            }
                        } else if ("hideShare".equals(cmd.function)) {
                            if (!TextUtils.isEmpty(cmd.params)) {
                                JSONObject jsonObject = new JSONObject(cmd.params);
                                // optBoolean treats a missing 'hide' as false, so the share entry
                                // stays visible.
                                boolean hide = jsonObject.optBoolean("hide");
                                if (activity instanceof WebViewActivity) {
                                    ((WebViewActivity) activity).hideShare(hide);
                                }
                            }
                        } else if ("getDeviceInfo".equals(cmd.function)) {
                            // Device info is sent only inside a WebViewActivity. Gson serializes
                            // the map, for example {"OS":"android 10",...}. manufacturer joins
                            // manufacturer and model with no separator.
                            if (activity instanceof WebViewActivity) {//获取deviceInfo
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("screenWidth", RunningEnv.getScreenWidth());//屏幕宽度
                                map.put("screenHeight", RunningEnv.getScreenHeight());//屏幕高度
                                map.put("manufacturer", Build.MANUFACTURER + Build.MODEL);//手机的生产厂商:品牌+手机型号
                                String os = "android" + " " + android.os.Build.VERSION.RELEASE;// 系统版本号
                                map.put("OS", os);
                                map.put("appVersion", RunningEnv.APP_VERSION);//当前APP版本号
                                JsEventMessage eventMessage = new JsEventMessage();
                                eventMessage.callback = cmd.callback;
                                eventMessage.params = GsonUtils.toJson(map);
                                webView.execJs(eventMessage);
                            }
                        } else if ("selectContact".equals(cmd.function)) {
                            if (cmd.callback == null) {
                                return;
                            }
                            // Stored before the permission request because the pick result arrives
                            // later through onActivityResult, where getContactPhone reads this
                            // field.
                            contactCallback = cmd.callback;
                            // Denial and permission errors both answer the callback with code
                            // '-1'. On grant, the picker starts only if some app handles
                            // ACTION_PICK; otherwise nothing is sent.
                            requestReadContactsPermission().subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        // Phone.CONTENT_TYPE limits the picker to entries that
                                        // carry phone numbers.
                                        Intent contactIntent = new Intent(Intent.ACTION_PICK);
                                        contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                        if (contactIntent.resolveActivity(activity.getPackageManager()) != null) {
                                            activity.startActivityForResult(contactIntent, REQUEST_SELECT_PHONE_NUMBER);
                                        }
                                    } else {
                                        try {
                                            JSONObject jsonResult = new JSONObject();
                                            jsonResult.put("code", "-1");
                                            jsonResult.put("msg", "未允许权限");
                                            JsEventMessage errorEvent = new JsEventMessage();
                                            errorEvent.callback = cmd.callback;
                                            errorEvent.params = jsonResult.toString();
                                            webView.execJs2Obj(errorEvent);
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            }, throwable -> {
                                try {
                                    JSONObject jsonResult = new JSONObject();
                                    jsonResult.put("code", "-1");
                                    jsonResult.put("msg", "未允许权限");
                                    JsEventMessage errorEvent = new JsEventMessage();
                                    errorEvent.callback = cmd.callback;
                                    errorEvent.params = jsonResult.toString();
                                    webView.execJs2Obj(errorEvent);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            });

                        } else if ("searchContact".equals(cmd.function)) {
                            // Permission is requested on every call. On grant, getPhoneByBlurry
                            // stores the callback itself and runs the query.
                            requestReadContactsPermission().subscribe(aBoolean -> {
                                if (aBoolean) {
                                    getPhoneByBlurry(activity, cmd);
                                } else {
                                    try {
                                        JSONObject jsonResult = new JSONObject();
                                        jsonResult.put("code", "-1");
                                        jsonResult.put("msg", "未允许权限");
                                        JsEventMessage errorEvent = new JsEventMessage();
                                        errorEvent.callback = cmd.callback;
                                        errorEvent.params = jsonResult.toString();
                                        webView.execJs2Obj(errorEvent);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }, throwable -> {
                                try {
                                    JSONObject jsonResult = new JSONObject();
                                    jsonResult.put("code", "-1");
                                    jsonResult.put("msg", "未允许权限");
                                    JsEventMessage errorEvent = new JsEventMessage();
                                    errorEvent.callback = cmd.callback;
                                    errorEvent.params = jsonResult.toString();
                                    webView.execJs2Obj(errorEvent);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            });
                        } else if ("isExistContact".equals(cmd.function)) {
                            // Expects params {"phone":"..."}. If permission is granted but params
                            // are empty, no answer is sent.
                            requestReadContactsPermission().subscribe(aBoolean -> {
                                if (aBoolean) {
                                    if (!TextUtils.isEmpty(cmd.params)) {
                                        JSONObject jsonObject = new JSONObject(cmd.params);
                                        String phone = jsonObject.optString("phone");
                                        isPhoneNumExits(activity, phone, cmd);
                                    }
                                } else {
                                    try {
                                        JSONObject jsonResult = new JSONObject();
                                        jsonResult.put("code", "-1");
                                        jsonResult.put("msg", "未允许权限");
                                        JsEventMessage errorEvent = new JsEventMessage();
                                        errorEvent.callback = cmd.callback;
                                        errorEvent.params = jsonResult.toString();
                                        webView.execJs2Obj(errorEvent);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }, throwable -> {
                                try {
                                    JSONObject jsonResult = new JSONObject();
                                    jsonResult.put("code", "-1");
                                    jsonResult.put("msg", "未允许权限");
                                    JsEventMessage errorEvent = new JsEventMessage();
                                    errorEvent.callback = cmd.callback;
                                    errorEvent.params = jsonResult.toString();
                                    webView.execJs2Obj(errorEvent);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // An exception from the io stage, such as one thrown by clearCache, ends the
                // stream here without a reply.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits true once READ_CONTACTS is granted and false if it is denied. observeOn keeps the
     * handlers on the main thread, where they start activities and call the view. RxPermissions
     * needs the FragmentActivity set in setWebView.
     */
    private Observable<Boolean> requestReadContactsPermission() {
        return new RxPermissions(activity).request(Manifest.permission.READ_CONTACTS).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches an authorization code for the 'appid' in params and reports it through callResult.
     * Codes sent: 1 with the code on success, -1 for server code 40000, 2 when the user declines,
     * -2 for a missing appid or a network error, -3 otherwise. Server code -331007 opens the login
     * page without a reply, as does the guest check at the start. The loading calls cast activity
     * to WebViewActivity.
     */
    private void getauthAppIdCode(JsEventMessage cmd) {
        //判断为游客模式，跳登录页
        if (JumpUtils.needLogin()) {
            return;
        }
        String appid = null;
        try {
            // The loader is shown before parsing, so every path below has to hide it. The
            // empty-appid path hides it directly.
            if (activity != null && !activity.isFinishing()) {
                ((WebViewActivity) activity).showLoading();
            }
            // A missing appid hides the loader and answers -2 before any request is made.
            JSONObject jsonParams = new JSONObject(cmd.params);
            appid = jsonParams.optString("appid");
            if (TextUtils.isEmpty(appid)) {
                ((WebViewActivity) activity).hideLoading();
                callResult(cmd, -2, "参数错误", null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            final String finalAppid = appid;
            // Uses the OpenV2 Retrofit client, not the RetrofitManager used for uploads.
            Observable<BaseResponse<LyfAuthBean>> observable =
                    OpenV2RetrofitManager.getApiService(PublicApi.class).authAppIdCode(appid);
            RxManager.getInstance().addObserver(observable, new RxObservableListener<BaseResponse<LyfAuthBean>>(null) {
                @Override
                public void onNext(BaseResponse<LyfAuthBean> baseResponse) {
                    super.onNext(baseResponse);
                    if (activity != null && !activity.isFinishing()) {
                        ((WebViewActivity) activity).hideLoading();
                    }
                    try {
                        if (baseResponse == null) {
                            callResult(cmd, -3, "服务器错误", null);
                        } else if ("0".equals(baseResponse.code)) {//返回lyfcode， 0成功
                            callResult(cmd, 1, "成功", baseResponse.data.lyfcode);
                        } else if ("40000".equals(baseResponse.code)) {//无效的appid
                            callResult(cmd, -1, "无效的授权商户", null);
                        } else if ("-331007".equals(baseResponse.code)) {//当前用户未登录
                            // The server reports no login, so the login page opens and the page is
                            // left without a callback.
                            JumpUtils.toActivity("tinsecretapp://tstlogin");
                        } else if ("40001".equals(baseResponse.code)) {//未授权
                            // Code 40001 needs consent. The dialog shows the returned data, and
                            // Allow sends authAppIdAllow for the same appid, which answers 1 or
                            // -3.
                            GetInfoDialog getInfoDialog = new GetInfoDialog(activity);
                            getInfoDialog.setData(baseResponse.data);
                            getInfoDialog.setAuthCallBack(new GetInfoDialog.AuthCallBack() {
                                @Override
                                public void callBack(boolean isAllow, String message) {
                                    if (isAllow) {//允许授权
                                        Observable<BaseResponse<LyfAuthBean>> observable =
                                                OpenV2RetrofitManager.getApiService(PublicApi.class).authAppIdAllow(finalAppid);
                                        RxManager.getInstance().addObserver(observable, new RxObservableListener<BaseResponse<LyfAuthBean>>(null) {
                                            @Override
                                            public void onNext(BaseResponse<LyfAuthBean> baseResponse) {
                                                super.onNext(baseResponse);
                                                try {
                                                    if (baseResponse != null && "0".equals(baseResponse.code)) {
                                                        callResult(cmd, 1, "成功", baseResponse.data.lyfcode);
                                                    } else {
                                                        callResult(cmd, -3, "获取失败", null);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onNetError(NetWorkCodeException.ResponseThrowable exception) {
                                                super.onNetError(exception);
                                                callResult(cmd, -3, "服务器错误", null);
                                            }
                                        });
                                    } else {//拒绝授权
                                        callResult(cmd, 2, "用户拒绝", null);
                                    }
                                }
                            });
                            getInfoDialog.show();
                        } else {//其他返回码
                            callResult(cmd, -3, "服务器错误", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNetError(NetWorkCodeException.ResponseThrowable exception) {
                    super.onNetError(exception);
                    // A network failure reports -2, the same code used for a missing appid.
                    if (activity != null && !activity.isFinishing()) {
                        ((WebViewActivity) activity).hideLoading();
                    }
                    callResult(cmd, -2, "服务器错误", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the reply {code, msg, data} with an integer code and leaves out msg or data when
     * empty. Example: callResult(cmd, -2, "err", null) sends {"code":-2,"msg":"err"} to
     * cmd.callback.
     */
    private void callResult(JsEventMessage cmd, int code, String msg, String data) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        if (!TextUtils.isEmpty(msg)) {
            map.put("msg", msg);
        }
        if (!TextUtils.isEmpty(data)) {
            map.put("data", data);
        }

        JsEventMessage jsEventMessage = new JsEventMessage();
        jsEventMessage.callback = cmd.callback;
        jsEventMessage.params = GsonUtils.toJson(map);
        webView.execJs(jsEventMessage);
    }

    /**
     * Ignores cmd and opens the takeout home route.
     */
    private void goToTakeoutHome(JsEventMessage cmd) {
        JumpUtils.toActivity("tinsecretapp://otohome");
    }

    /**
     * Reads 'storeGroupID' and opens the chat service's add-member flow. An empty id or a missing
     * service does nothing.
     */
    private void addMemberInGroup(JsEventMessage cmd) {
        try {
            JSONObject jsonObject = new JSONObject(cmd.params);
            String groupId = jsonObject.optString("storeGroupID");
            if (!TextUtils.isEmpty(groupId)) {
                Object navigation = ARouter.getInstance().build("/app/IMChatServiceImpl").navigation();
                if (navigation instanceof IMChatService) {
                    ((IMChatService) navigation).startAdvance(activity, groupId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the in-app map with both coordinate pairs. Only storeName and distanceUnified are
     * required. A missing coordinate becomes NaN through optDouble and is passed on as it is.
     */
    private void goToMap(JsEventMessage cmd) {

        try {
            JSONObject jsonObject = new JSONObject(cmd.params);
            double myLon = jsonObject.optDouble("myLon");
            double myLan = jsonObject.optDouble("myLan");
            double storeLon = jsonObject.optDouble("storeLon");
            double storeLan = jsonObject.optDouble("storeLan");
            String storeName = jsonObject.optString("storeName");
            String distanceUnified = jsonObject.optString("distanceUnified");
            if (!TextUtils.isEmpty(storeName) && !TextUtils.isEmpty(distanceUnified)) {
                LocateBean locateBean = new LocateBean(myLon, myLan, storeLon, storeLan, storeName, distanceUnified);
                Bundle bundle = new Bundle();
                // The bean travels under 'Key_Around_Shop_Bean', and the map page must read the
                // same key.
                bundle.putSerializable("Key_Around_Shop_Bean", locateBean);
                JumpUtils.toActivity("tinsecretapp://mappage", bundle);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An 'enable' value of '1' turns pull-to-refresh on; any other value, including none, turns it
     * off. This applies only when the owning fragment is a WebViewFragment.
     */
    private void RefreshEnable(JsEventMessage cmd) {
        try {
            if (baseFragment instanceof WebViewFragment) {
                JSONObject jsonObject = new JSONObject(cmd.params);
                String enable = jsonObject.optString("enable");
                ((WebViewFragment) baseFragment).refreshEnable("1".equals(enable) ? true : false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the whole message to a WebViewActivity, which keeps the content for its own share
     * action. Other activity types ignore it.
     */
    public void setShareContent(JsEventMessage cmd) {
        if (activity == null) {
            return;
        }
        if (activity instanceof WebViewActivity) {
            ((WebViewActivity) activity).setShareContent(cmd);
        }
    }

    /**
     * Accepts strings Color.parseColor understands, such as '#FF0000' or '#80FF0000'. An unknown
     * color throws IllegalArgumentException, which this catch does not cover; it propagates to the
     * catch in the postMessage dispatcher.
     */
    private void setStatusBarColor(JsEventMessage cmd) {
        try {
            JSONObject jsonObject = new JSONObject(cmd.params);
            String color = jsonObject.optString("color");
            if (!TextUtils.isEmpty(color)) {
                int parseColor = Color.parseColor(color);
                StatusBarUtil.setColor(activity, parseColor, 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires 'userName'. 'path' may be empty and is passed through.
     */
    private void toWxMiniProgramByJson(JsEventMessage cmd) {
        try {
            JSONObject jsonObject = new JSONObject(cmd.params);
            String userName = jsonObject.optString("userName");
            String path = jsonObject.optString("path");
            if (!TextUtils.isEmpty(userName)) {
                toWxMiniProgram(activity, userName, path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * forceBack '1' closes the activity. Otherwise the web history goes back one step, and the
     * activity closes only when there is no history left.
     */
    private void goBackWebPage(JsEventMessage cmd) {
        try {
            JSONObject jsonObject = new JSONObject(cmd.params);
            String forceBack = jsonObject.optString("forceBack");
            if ("1".equals(forceBack)) {
                activity.finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏标题栏
     */
    private void hideTitle(JsEventMessage cmd) {
        // A missing 'hide' reads as false, so the title bar is shown.
        try {
            if (activity instanceof WebViewActivity) {
                JSONObject jsonObject = new JSONObject(cmd.params);
                boolean hide = jsonObject.optBoolean("hide");
                ((WebViewActivity) activity).hideTitle(hide);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据url获取名称，用于生成图片名称
     */
    public static String getNameByUrl(String url) {
        // Returns the text after the last '/'; for example, '/sdcard/pic/a.jpg' gives 'a.jpg'.
        // With no slash, lastIndexOf returns -1, so the whole string comes back. A null url throws
        // inside the try and is returned as null.
        try {
            return url.substring(url.lastIndexOf("/") + 1, url.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * params carries base64 image data under 'imgUrl'. The decoded bitmap is saved, inserted into
     * MediaStore and scanned so that galleries list it. Failures are only logged, with no toast
     * and no callback.
     */
    private void saveQRCode(JsEventMessage cmd) {
        try {
            Bitmap bitmap = base64ToBitmap(cmd.params);//返回Bitmap
            // saveImage returns the path of the file written under IMAGEPATH. The existence check
            // gates every gallery step below.
            String path = ImageUtils.saveImage(bitmap, Constants.library.IMAGEPATH);
            File file = new File(path);
            if (FileUtils.isFileExists(file)) {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, getNameByUrl(path), "");
                // Scans the image directory here and, below, the single file as image/jpeg.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(Constants.library.IMAGEPATH)));
                ToastLibUtils.show("成功保存图片到相册");
                MediaScannerConnection.scanFile(activity,
                        new String[]{path},
                        new String[]{"image/jpeg"},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                LogUtilsLib.i(TAG, "onScanCompleted" + path);
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the customer-service implementation through ARouter and shows a loader while it
     * connects. The callbacks cast activity to BaseActivity. The failure toast appears only when
     * errorMsg is non-empty.
     */
    private void callService() {
        try {
            Object navigation = ARouter.getInstance().build("/app/QiyuPolicyServiceImpl").navigation();
            if (navigation instanceof QiyuPolicyService) {
                ((QiyuPolicyService) navigation).doServicePolicy("", 1, new QiyuPolicyService.ServiceCallBack() {
                    @Override
                    public void start() {
                        ((BaseActivity) activity).showLoading("连接客服中");
                    }

                    @Override
                    public void connectStatus(boolean isSuccess, String errorMsg) {
                        ((BaseActivity) activity).hideLoading();
                        if (isSuccess) {
                            ToastLibUtils.show("连接客服成功");
                        } else if (!TextUtils.isEmpty(errorMsg)) {
                            ToastLibUtils.show("连接客服失败");
                        }
                    }
                }, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将base64转换为bitmap图片
     */
    private Bitmap base64ToBitmap(String json) {
        // Accepts a data URI or bare base64. For example, 'data:image/png;base64,AAAA' splits into
        // two parts and the second is decoded, while a string with no comma is decoded whole.
        // Invalid base64 throws IllegalArgumentException, which this catch does not cover, so it
        // reaches the caller.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String imgUrl = jsonObject.optString("imgUrl");
            String[] arr = imgUrl.split(",");
            Bitmap bitmap = null;
            if (arr != null && arr.length > 0) {
                // The if-else below picks the same element for one or two parts. With three or
                // more parts, this first choice of arr[1] stands.
                String base64Data = arr.length > 1 ? arr[1] : arr[0];
                if (arr.length == 1) {
                    base64Data = arr[0];
                } else if (arr.length == 2) {
                    base64Data = arr[1];
                }
                // Base64.DEFAULT tolerates line breaks in the data.
                byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not an image.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            return bitmap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存专场海报
     */
    private void savePoster(final String title, final String json) {
        // RxPermissions emits a single true only when both storage permissions are granted. On
        // denial a toast is shown and nothing is saved.
        new RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    savePic(title, json);
                } else {
                    ToastLibUtils.show("为了更好的体验请开启权限");
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Asks for confirmation using title, then composes the poster on a worker thread from the
     * POSTERPICURL and QRCODEURL entries in json and saves it. The keys are looked up in upper
     * case. Results are reported only by toast; the page gets no callback.
     */
    public void savePic(final String title, final String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomDialog customDialog = new CustomDialog(activity, title);
        // A raw HashMap, so values are cast to String when read.
        HashMap urlBean = JumpUtils.getUrlBeanUpperCaseKey(json);

        customDialog.SetCustomDialogCallBack(new CustomDialog.CustomDialogCallBack() {
            @Override
            public void confirm(boolean isCancle) {
                if (isCancle) {

                    return;
                }
                try {
                    String posterPicUrl = (String) urlBean.get("POSTERPICURL");//海报地址
                    String qrCodeUrl = (String) urlBean.get("QRCODEURL");//二维码地址
                    // Both URLs are required; if either is missing, confirming shows a toast.
                    if (TextUtils.isEmpty(posterPicUrl) || TextUtils.isEmpty(qrCodeUrl)) {
                        ToastLibUtils.show("图片连接无效");
                        return;
                    }
                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            // Composing and saving run on the thread pool. The file check and
                            // gallery insert move back to the UI thread and are skipped if the
                            // activity has finished in the meantime.
                            Bitmap bitmap = ImageUtils.drawableBitMap(activity, posterPicUrl, qrCodeUrl);

                            String path = ImageUtils.saveImage(bitmap, Constants.library.IMAGEPATH);
                            if (activity != null && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        File file = new File(path);
                                        if (FileUtils.isFileExists(file)) {
                                            ToastLibUtils.show("成功保存图片到相册");
                                            try {
                                                MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                                                        path, getNameByUrl(path), "");
                                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(Constants.library.IMAGEPATH)));
                                                LogUtilsLib.d("JavaToH5Api", "成功保存图片" + path);
                                                MediaScannerConnection.scanFile(activity,
                                                        new String[]{path},
                                                        new String[]{"image/jpeg"},
                                                        new MediaScannerConnection.OnScanCompletedListener() {
                                                            public void onScanCompleted(String path, Uri uri) {
                                                                LogUtilsLib.i(TAG, "onScanCompleted" + path);
                                                            }
                                                        });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            ToastLibUtils.show("保存图片到相册失败");
                                        }
                                    }
                                });
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        customDialog.show();
    }

    /**
     * Opens the media selector for one item with request code 17, and onActivityResult passes its
     * result to uploadImg. isSelectPic blocks a second selector until that result arrives.
     */
    public void getCamera(Activity context) {
        if (isSelectPic) {
            return;
        }
        isSelectPic = true;
        Bundle bundle = new Bundle();
        // Selector options: at most one item, single-choice mode, camera entry off.
        bundle.putInt("max_select_count", 1);
        bundle.putBoolean("isSingleVideoMaxEnd", true);
        bundle.putBoolean("is_single", true);
        bundle.putBoolean("is_camera", false);
        bundle.putInt("ContainsVideo", 1);
        bundle.putParcelableArrayList("selected", null);
        // Request code 17 must match the check in onActivityResult.
        JumpUtils.startActivityForResult(context, 17, "tinsecretapp://mediainfoselector", bundle);
    }

    public void getLocation(final String cmd, Activity activity) {
    }

    /**
     * Extracts userName and path from JSON-like text embedded in a URL and opens the target
     * through toWxMiniProgram. Any parsing exception is swallowed without logging.
     */
    public static void toWxMiniProgramByUrl(Activity activity, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // URL-decodes first so that encoded braces and quotes become literal. Example decoded
            // text: '...?x={"userName":"abc","path":"pages/index"}'.
            String decode = URLDecoder.decode(url);
            int start = decode.indexOf("{");
            int end = decode.indexOf("}");
            // Only the first '{...}' block is read. Without braces, indexOf gives -1, substring
            // throws, and the empty catch absorbs it.
            String item = decode.substring(start + 1, end);
            if (!TextUtils.isEmpty(item) && item.contains("userName")) {
                String[] arr = item.split(",");
                String userNameStr = arr[0].split(":")[1];
                // Keeps the text between the first and last double quote. For example, the part
                // '"userName":"abc"' split at ':' gives '"abc"', which becomes 'abc'.
                String userName = userNameStr.substring(userNameStr.indexOf("\"") + 1, userNameStr.lastIndexOf("\""));
                String path = "";
                // 'path' is read from the second comma-separated part, so it must follow userName,
                // and neither value may contain ',' or ':'.
                if (item.contains("path")) {//path不一定有
                    String pathStr = arr[1].split(":")[1];
                    path = pathStr.substring(pathStr.indexOf("\"") + 1, pathStr.lastIndexOf("\""));
                }
                if (!TextUtils.isEmpty(userName)) {
                    toWxMiniProgram(activity, userName, path);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Static, so it needs no bridge instance. Does nothing when no ShareSdkService is registered
     * at that ARouter path.
     */
    public static void toWxMiniProgram(Context activity, String userName, String path) {
        try {
            Object navigation = ARouter.getInstance().build("/app/MobSdkServiceImpl").navigation();
            if (navigation instanceof ShareSdkService) {
                ((ShareSdkService) navigation).toWxMiniProgram(activity, userName, path);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries posting feed 'feedid' through the community service and answers the callback with
     * '1' or '0'. A missing feedid answers '0' at once. A guest user returns early with no answer.
     */
    public void uploadPostAgain(Context context, String params,String callback) {
        try {
            if (JumpUtils.needLogin()) {
                return;
            }
            JSONObject jsonObject = new JSONObject(params);
            final long activityId = jsonObject.optLong("feedid", -1);
            // -1 is the optLong default, so a missing or non-numeric feedid takes the else branch.
            if (activityId != -1) {
                Object navigation = ARouter.getInstance().build("/community/CommunityServiceImpl").navigation();
                if (navigation instanceof CommunityService) {
                    ((CommunityService) navigation).uploadPostAgain(String.valueOf(activityId), new CommunityService.DoTaskCall() {
                        @Override
                        public void uploadPostAgainResult(boolean result) {
                            if(webView!=null&&!TextUtils.isEmpty(callback)) {
                                webView.execJs(callback, result ? "1" : "0");
                            }
                        }
                    });
                }
            }else {
                if(webView!=null&&!TextUtils.isEmpty(callback)) {
                    webView.execJs(callback,"0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the publish page for 'activityid' (0 if missing) and 'title'. The outcome comes back
     * later through sendPostResult. Guests are stopped by needLogin and get no answer.
     */
    public void sendPost(Context context, String params) {
        try {
            if (JumpUtils.needLogin()) {
                return;
            }
            JSONObject jsonObject = new JSONObject(params);
            final long activityId = jsonObject.optLong("activityid");
            String title = jsonObject.optString("title");

            Bundle bundle = new Bundle();
            bundle.putLong("activityid", activityId);
            bundle.putString("activityName", title);
            JumpUtils.toActivity("tinsecretapp://publishmoment", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the stored publishmoment callback with '1' or '0'. Does nothing when no callback was
     * stored.
     */
    public void sendPostResult(boolean result) {
        try {
            if (webView != null && !TextUtils.isEmpty(sendPost)) {
                webView.execJs(sendPost, result ? "1" : "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a geo URI from params; for example, latitude 31.2, longitude 121.5 and location
     * 'Shop' give 'geo:31.2,121.5?q=Shop'. When no app handles it, startActivity throws and the
     * toast appears. A JSON error shows the same toast.
     */
    public void navigate(Context activity, String params) {
        try {
            JSONObject jsonParams = new JSONObject(params);
            String location = jsonParams.optString("location");
            String latitude = jsonParams.optString("latitude");
            String longitude = jsonParams.optString("longitude");
            Uri endUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + location);
            Intent endIntent = new Intent(Intent.ACTION_VIEW, endUri);
            activity.startActivity(endIntent);
        } catch (Exception e) {
            ToastLibUtils.show("您还未安装导航!");
        }
    }

    /**
     * Shows the share panel for params. shareResult answers callback with '1' or '0', and
     * selectItem sends the chosen share type to shareSelectItem. Each reply needs a non-empty
     * callback name and a live webView.
     */
    public void share(final Activity activity, final JsEventMessage cmd) {
        try {
            Object navigation = ARouter.getInstance().build("/share/ShareServiceImpl").navigation();
            if (navigation instanceof ShareService) {
                ((ShareService) navigation).showShare(activity, cmd.params, new ShareSdkService.ShareCallBack() {
                    @Override
                    public void shareResult(String shareType, boolean result, String errorMsg) {
                        try {
                            if (webView != null && !TextUtils.isEmpty(cmd.callback)) {
                                webView.execJs(cmd.callback, result ? "1" : "0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void selectItem(String shareType) {
                        try {
                            if (webView != null && !TextUtils.isEmpty(cmd.shareSelectItem)) {
                                webView.execJs(cmd.shareSelectItem, shareType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as share, reached from the cmsShare command. Here selectItem has no try block, so
     * an exception inside it is not caught by this method.
     */
    public void cmsShare(final Activity activity, final JsEventMessage cmd) {
        try {
            Object navigation = ARouter.getInstance().build("/share/ShareServiceImpl").navigation();
            if (navigation instanceof ShareService) {
                ((ShareService) navigation).showShare(activity, cmd.params, new ShareSdkService.ShareCallBack() {
                    @Override
                    public void shareResult(String shareType, boolean result, String errorMsg) {
                        try {
                            if (webView != null && !TextUtils.isEmpty(cmd.callback)) {
                                webView.execJs(cmd.callback, result ? "1" : "0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void selectItem(String shareType) {
                        if (webView != null && !TextUtils.isEmpty(cmd.shareSelectItem)) {
                            webView.execJs(cmd.shareSelectItem, shareType);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses reflection to call static getAuthorization(Context, String) on a class loaded by the
     * unqualified name 'ThirdAuthorization'. Any lookup or invocation error, such as the class not
     * being found, is only printed.
     */
    public void bindThird(Context context, String type) {
        try {
            Class<?> cls = Class.forName("ThirdAuthorization");
            Method method = cls.getMethod("getAuthorization", Context.class, String.class);
            method.invoke(null, context, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public variant of the selectContact command: asks for READ_CONTACTS and opens the picker,
     * showing toasts instead of sending JS errors. It does not set contactCallback, so the picked
     * contact goes to whichever callback was stored last.
     */
    public void selectContact() {
        new RxPermissions(activity).request(Manifest.permission.READ_CONTACTS).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    Intent contactIntent = new Intent(Intent.ACTION_PICK);
                    contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // The picker starts only if some app resolves ACTION_PICK for phone entries;
                    // otherwise nothing happens.
                    if (contactIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(contactIntent, REQUEST_SELECT_PHONE_NUMBER);
                    }
                } else {
                    ToastLibUtils.show("请打开权限");
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastLibUtils.show("请打开权限");
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
