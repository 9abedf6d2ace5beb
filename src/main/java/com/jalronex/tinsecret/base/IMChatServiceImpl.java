/*
 * Serves the library's IMChatService calls with the app's own chat. Each action that needs the
 * chat first passes the refused gate, which reports a toast and onLoginFail on the main thread
 * when the person isn't logged in or chat is off. Pictures go through download, SendImageHelper,
 * upload with OssUtils and then SessionSelectActivity, while videos start at SendVideoHelper;
 * favourites go into the sticker store. Blocking steps run on ThreadPoolFactory's pool and every
 * UI step comes back through the main-thread handler.
 */
package com.jalronex.tinsecret.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.MainActivity;
import com.jalronex.tinsecret.chat.activity.SessionSelectActivity;
import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.imagePicker.bean.ImageItem;
import com.jalronex.tinsecret.chat.sdk.ChatHelper;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.db.model.Groups;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.VideoAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.OssUtils;
import com.jalronex.tinsecret.chat.utils.help.SendImageHelper;
import com.jalronex.tinsecret.chat.utils.help.SendVideoHelper;
import com.telrilor.library.commons.bean.community.CommunityUser;
import com.telrilor.library.commons.bean.user.UserBean;
import com.telrilor.library.commons.service.IMChatService;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The library's chat service: forwards and keeps the pictures and videos of its screens, and opens
 * the message tab and group conversations, through the app's chat (chat/sdk, chat/activity).
 */
@Route(path = "/app/IMChatServiceImpl")
public class IMChatServiceImpl implements IMChatService {

    /**
     * Pool threads and network callbacks post their toasts, callbacks and activity starts through
     * this main-looper handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context) {
    }

    /** Where the chat can't serve, tells the person why, as the chat's own gates do. */
    private static String closedReason() {
        // Login is checked first, so a logged-out person gets the connection message even when
        // chat is also switched off.
        if (AppStatusManager.userId == null || !AppStatusManager.userLogin) {
            return UIUtils.getString(R.string.str_chat_connected_fail);
        }
        if (!AppStatusManager.chatOpen) {
            return UIUtils.getString(R.string.str_chat_function) + UIUtils.getString(R.string.str_closed);
        }
        return null;
    }

    /**
     * Always posts, even from the main thread, so the toast and listener run later and on the UI
     * thread; a null listener gets only the toast.
     */
    private void fail(final Context context, final CallBackListener callBackListener, final String reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(context, reason);
                if (callBackListener != null) {
                    callBackListener.onLoginFail(reason);
                }
            }
        });
    }

    /**
     * True means the caller must stop; the failure has already been posted by then.
     */
    private boolean refused(Context context, CallBackListener callBackListener) {
        String reason = closedReason();
        if (reason != null) {
            fail(context, callBackListener, reason);
        }
        return reason != null;
    }

    /** A picture's URL (IM_IMAGE): stored as the chat sends a picture, then forwarded. */
    @Override
    public void transmit(final Context context, int transmitType, final String content, final CallBackListener callBackListener) {
        if (refused(context, callBackListener)) {
            return;
        }
        // The download runs on a pool thread; context is later cast to Activity, so callers must
        // pass an Activity or the cast throws.
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // Saved in the app's cache dir as "transmit_" plus the current time in
                // milliseconds.
                DownloadManager.getInstance().download(content, context.getCacheDir().getPath(),
                        "transmit_" + System.currentTimeMillis(), new DownloadManager.CallBack() {
                            @Override
                            protected void onSuccess(File file) {
                                final ImageItem item = new ImageItem();
                                item.path = file.getPath();
                                // Back on the main thread before SendImageTask is built with the
                                // Activity.
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The file handed to sendImage, not the downloaded one, is
                                        // what forward uploads.
                                        new SendImageHelper.SendImageTask((Activity) context, false, item, new SendImageHelper.Callback() {
                                            @Override
                                            public void sendImage(File file, boolean isOrig) {
                                                ImageAttachment attachment = new ImageAttachment(file);
                                                // The object key and the message JSON come from the
                                                // same ImageAttachment, so the key is IMAGE_DIR plus
                                                // the name that attachment reports.
                                                forward(context, file, OssUtils.IMAGE_DIR + attachment.getFileName(), ChatMsgType.IMAGE, attachment.toJson(), callBackListener);
                                            }
                                        }).execute();
                                    }
                                });
                            }

                            @Override
                            protected void onFailure() {
                                // A failed download ends with the download_fail toast and
                                // onLoginFail; nothing is uploaded.
                                fail(context, callBackListener, UIUtils.getString(R.string.download_fail));
                            }
                        });
            }
        });
    }

    /** A downloaded video (IM_VIDEO): stored as the chat sends a video, then forwarded. */
    @Override
    public void transmitVideo(final Context context, int transmitType, String hostImage, File file, final CallBackListener callBackListener) {
        if (refused(context, callBackListener)) {
            return;
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        // The same Activity cast as in transmit applies; no download is needed since the video is
        // already a local file.
        new SendVideoHelper.SendVideoTask((Activity) context, false, item, new SendVideoHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                VideoAttachment attachment = new VideoAttachment(file);
                // As for pictures, the key is VIDEO_DIR plus the attachment's own file name.
                forward(context, file, OssUtils.VIDEO_DIR + attachment.getFileName(), ChatMsgType.VIDEO, attachment.toJson(), callBackListener);
            }
        }).execute();
    }

    /** Stores the file in the chat's file store, then lets the person pick the conversation. */
    private void forward(final Context context, final File file, final String objectKey, final int msgType,
                         final String msgContent, final CallBackListener callBackListener) {
        // putObject blocks and returns a boolean, so the upload runs on the pool.
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // A false return ends with the upload-failure toast and no conversation picker.
                if (!new OssUtils(context).putObject(file.getPath(), objectKey)) {
                    fail(context, callBackListener, UIUtils.getString(R.string.str_upload_fail));
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the type and the attachment JSON travel in the intent; the file is
                        // already in the store.
                        Intent intent = new Intent(context, SessionSelectActivity.class);
                        intent.putExtra(SessionSelectActivity.MSG_TYPE, msgType);
                        intent.putExtra(SessionSelectActivity.MSG_CONTENT, msgContent);
                        context.startActivity(intent);
                        // Success is reported as soon as the picker starts, before a conversation
                        // is chosen; callers reaching this point must pass a non-null listener.
                        callBackListener.onLoginSuccess();
                    }
                });
            }
        });
    }

    @Override
    public void collectionForUser(Context context, int status, String payOrderNo, CommunityUser communityUser,
                                  long exitTimestamp, String teamType, CallBackListener callBackListener) {
        // The plain variant passes null as platformCode.
        collectionForUser2(context, status, payOrderNo, communityUser, exitTimestamp, teamType, null, callBackListener);
    }

    /**
     * 收藏: a picture (teamType is its URL) goes into the chat's favourite stickers (category
     * -999), as the chat adds a sticker; those favourites hold no video.
     */
    @Override
    public void collectionForUser2(final Context context, int status, String payOrderNo, CommunityUser communityUser,
                                   long exitTimestamp, final String teamType, String platformCode, final CallBackListener callBackListener) {
        if (refused(context, callBackListener)) {
            return;
        }
        // Only IM_IMAGE continues; any other status fails with the unsupported message before any
        // thread work.
        if (status != IM_IMAGE) {
            fail(context, callBackListener, UIUtils.getString(R.string.str_collect_video_unsupported));
            return;
        }
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // The favourites category row is created on first use, so the sticker below has a
                // category to belong to.
                if (!Category.isExists(StickerManager.FAVORITE_CATEGORY_ID)) {
                    Category category = new Category();
                    category.setCategoryId(StickerManager.FAVORITE_CATEGORY_ID);
                    category.setId(StickerManager.FAVORITE_CATEGORY_ID);
                    category.save();
                }
                IMSticker sticker = new IMSticker();
                sticker.setCategoryId(StickerManager.FAVORITE_CATEGORY_ID);
                sticker.setUrl(teamType);
                sticker.setThumbnailUrl(teamType);
                // The id comes from the current time in milliseconds.
                sticker.setId(System.currentTimeMillis());
                // Downloads synchronously on this pool thread; success isn't taken from this call
                // but checked in the store right after.
                com.jalronex.tinsecret.chat.sdk.utils.FileDownloadUtils.downloadStickUrlSync(sticker);
                // The check is by category and URL, so a URL kept as a favourite earlier also
                // counts as success.
                if (!Sticker.isExists(StickerManager.FAVORITE_CATEGORY_ID, teamType)) {
                    fail(context, callBackListener, UIUtils.getString(R.string.str_add_failure));
                    return;
                }
                // The sticker manager reloads after the store changed and before success is
                // reported.
                StickerManager.getInstance().reloadStickCategory();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showToast(context, UIUtils.getString(R.string.str_add_success));
                        callBackListener.onLoginSuccess();
                    }
                });
            }
        });
    }

    /** The app's own messages: MainActivity's message tab. */
    @Override
    public void startSystemMsg(Context context) {
        // The tab choice reaches MainActivity through the prefs under "checkBtn", not through the
        // intent.
        new StoreHelper(context).setString("checkBtn", MainActivity.TAG_FRAGMENT_CHAT);
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /** That group's conversation (teamType is the group id). */
    @Override
    public void startTeamMsg(Context context, String teamType) {
        if (refused(context, null)) {
            return;
        }
        // teamType is trimmed and parsed as a long, so a non-numeric id throws
        // NumberFormatException. A group missing from the local store still opens, with an empty
        // title.
        Groups group = Groups.findByGroupId(Long.valueOf(teamType.trim()));
        ChatHelper.getInstance().enterChat(context, String.valueOf(ChatType.GROUP.getType()), teamType,
                group == null ? "" : group.getName(), null, null);
    }

    /** Joins the person to the page's group (teamType is its id), then opens it. */
    @Override
    public void startAdvance(final Context context, final String teamType) {
        if (refused(context, null)) {
            return;
        }
        // The user id is passed twice: as the second argument and as the one-element member list.
        ImApi.putAddGroupUser(Long.parseLong(teamType.trim()), AppStatusManager.userId,
                Collections.singletonList(AppStatusManager.userId)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(context, null, UIUtils.getString(R.string.str_add_member_fail));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean added = false;
                try {
                    // Only a JSON body with status true counts; an unreadable body, bad JSON or a
                    // missing key counts as failure.
                    added = new JSONObject(response.body().string()).getBoolean("status");
                } catch (Exception e) {
                    added = false;
                }
                if (!added) {
                    fail(context, null, UIUtils.getString(R.string.str_add_member_fail));
                    return;
                }
                // OkHttp calls back on a background thread, so opening the group is posted to
                // main.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        startTeamMsg(context, teamType);
                    }
                });
            }
        });
    }

    /**
     * These remaining methods have empty bodies or return false: login, profile and notification
     * settings aren't handled here.
     */
    @Override
    public void startChat(Context context, String teamType) {
    }

    @Override
    public void initIM(Context context) {
    }

    @Override
    public void imLogin(CallBackListener callBackListener) {
    }

    @Override
    public void imLogout() {
    }

    @Override
    public void updateUserInfo(UserBean userBean) {
    }

    @Override
    public boolean getNeedFriendValidation() {
        return false;
    }

    @Override
    public boolean getNotification() {
        return false;
    }

    @Override
    public boolean getMsgContent() {
        return false;
    }

    @Override
    public boolean getAVNotification() {
        return false;
    }

    @Override
    public void setNotification(boolean notification) {
    }

    @Override
    public void setNeedFriendValidation(boolean needValidate) {
    }

    @Override
    public void setAVNotification(boolean isOpen) {
    }

    @Override
    public void setMsgContent(boolean msgContent) {
    }
}
