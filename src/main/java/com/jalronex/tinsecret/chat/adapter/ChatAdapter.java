/*
 * Renders a chat conversation in a RecyclerView, one row per IMessage. getItemViewType picks a
 * layout from three things: the message kind, the sender side (getMe() == 1 for own messages) and
 * whether the message was revoked. convert then binds the timestamp, sender name, avatar and send
 * status, and hands off to one per-kind binder. The binders attach tap handlers that open viewer
 * activities, download media or play audio, plus long-press popups whose entries route to
 * onItemTransfer, onItemDelete and onItemReport. Audio playback state is shared through animView
 * and MediaManager, and a finished clip flags the next unread received clip so that rebinding its
 * row starts it automatically.
 */
package com.jalronex.tinsecret.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.chat.activity.ChatAvatarWebViewActivity;
import com.jalronex.tinsecret.chat.activity.ChatComplaintActivity;
import com.jalronex.tinsecret.chat.activity.FilePreviewActivity;
import com.jalronex.tinsecret.chat.activity.ImageWatchActivity;
import com.jalronex.tinsecret.chat.activity.SessionSelectActivity;
import com.jalronex.tinsecret.chat.activity.StickerDetailActivity;
import com.jalronex.tinsecret.chat.audio.MediaManager;
import com.jalronex.tinsecret.chat.emoji.MoonUtils;
import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.imagePicker.ui.PictureVideoPlayActivity;
import com.jalronex.tinsecret.chat.imagePicker.utils.DateUtils;
import com.jalronex.tinsecret.chat.imagePicker.utils.DoubleUtils;
import com.jalronex.tinsecret.chat.menupopupview.PopupLayout;
import com.jalronex.tinsecret.chat.menupopupview.PopupView;
import com.jalronex.tinsecret.chat.redPackage.RedPacketUtil;
import com.jalronex.tinsecret.chat.sdk.AudioPlayType;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.Config;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.MessageManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.db.model.Message;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgRevertType;
import com.jalronex.tinsecret.chat.sdk.msg.IMMsgStatus;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.NoticeAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.RedPackageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.StickerAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.VideoAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.utils.Base64Img;
import com.jalronex.tinsecret.chat.sdk.utils.BitmapCache;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StorageType;
import com.jalronex.tinsecret.chat.sdk.utils.StorageUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.FileDownloadUtils;
import com.jalronex.tinsecret.chat.utils.FileIconUtils;
import com.jalronex.tinsecret.chat.utils.TimeUtils;
import com.jalronex.tinsecret.chat.view.BubbleImageView;
import com.jalronex.tinsecret.chat.view.CircularProgressBar;
import com.jalronex.tinsecret.chat.widget.CustomUrlSpan;
import com.jalronex.tinsecret.chat.widget.selectAbleTextHelp.MeSelectableTextHelper;
import com.jalronex.tinsecret.chat.widget.selectAbleTextHelp.OnSelectAbleClickListener;
import com.jalronex.tinsecret.chat.widget.selectAbleTextHelp.SelectableTextHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Adapter over a mutable list of IMessage. Rows are rebound through convert whenever
 * notifyItemChanged or removeItem touches them, so every binder must fully reset what it sets.
 */
public class ChatAdapter extends LQRAdapterForRecyclerView<IMessage> {

    /**
     * Context used to start activities, build popups and show toasts. Only the Activity and
     * Context constructors set it.
     */
    private Context mContext;
    /**
     * Non-null only with the three-argument constructor. The long-press menus on audio, image and
     * file rows are attached only when it is set.
     */
    private Activity activity;
    /**
     * Each constant is a layout resource id returned directly as the RecyclerView view type, so
     * the send and receive variants of one kind are distinct types.
     */
    private static final int SEND_TEXT = R.layout.item_text_send;
    private static final int RECEIVE_TEXT = R.layout.item_text_receive;
    private static final int SEND_AUDIO = R.layout.item_audio_send;
    private static final int RECEIVE_AUDIO = R.layout.item_audio_receive;
    private static final int SEND_IMAGE = R.layout.item_image_send;
    private static final int RECEIVE_IMAGE = R.layout.item_image_receive;
    private static final int SEND_VIDEO = R.layout.item_video_send;
    private static final int RECEIVE_VIDEO = R.layout.item_video_receive;
    private static final int SEND_FILE = R.layout.item_file_send;
    private static final int RECEIVE_FILE = R.layout.item_file_receive;
    private static final int SEND_STICKER = R.layout.item_sticker_send;
    private static final int RECEIVE_STICKER = R.layout.item_sticker_receive;
    private static final int SEND_RED_PACKET = R.layout.item_red_packet_send;
    private static final int RECEIVE_RED_PACKET = R.layout.item_red_packet_receive;
    private static final int NOTICE = R.layout.chat_msg_notification;
    public static final String TAG = "ChatAdapter";
    /**
     * Read by setTextName on every bind; it has no effect on P2P chats, where the name is always
     * hidden.
     */
    private boolean showNickName = true;
    /**
     * Optional long-press callback for avatars. When it is null the long press is still consumed
     * but does nothing.
     */
    private AvatarClick avatarClick;
    /**
     * The single audio bubble whose frame animation is running. It is replaced on each playAudio,
     * so at most one row animates at a time.
     */
    private AnimView animView;
    /**
     * Receives the sender id as a string and the sender's display name when an avatar is
     * long-pressed.
     */
    public interface AvatarClick {
        void onLongClick(String talkId, String withNick);
    }

    private Map<Long, Float> mProgress = new HashMap<>();
    /**
     * Width bounds for audio bubbles, set to 20% and 45% of the screen width: 216 and 486 pixels
     * on a display 1080 pixels wide.
     */
    private int mMinItemWidth;
    private int mMaxItemWidth;

    /**
     * Use this constructor when the long-press menus on audio, image and file rows are wanted,
     * because those menus are gated on a non-null activity.
     */
    public ChatAdapter(Activity activity, Context context, List<IMessage> datas) {
        super(context, datas);
        mContext = context;
        this.activity = activity;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The casts truncate. For example, 1080 * 0.45 = 486.0 becomes 486, and 1080 * 0.2 = 216.0
        // becomes 216.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.45f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.2f);
    }

    /**
     * Only forwards to the base adapter, so mContext, activity and both width bounds keep their
     * default null and zero values.
     */
    public ChatAdapter(Context context, int layoutId, List<IMessage> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Does the same width setup as the Activity constructor, but activity stays null, so the
     * audio, image and file long-press menus are never attached.
     */
    public ChatAdapter(Context context, List<IMessage> datas) {
        super(context, datas);
        mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.45f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.2f);
    }

    /**
     * Binds one row. The timestamp is set for every row. The header block (name, avatar, retry
     * button, status) runs only for regular, non-revoked messages, because revoked and notice rows
     * are given the NOTICE layout. Exactly one content binder then runs, chosen in the same order
     * getItemViewType uses, so the binder always matches the layout type. Unknown kinds get an
     * upgrade hint in tvText, since getItemViewType maps them to the text layouts.
     */
    @Override
    public void convert(LQRViewHolderForRecyclerView helper, final IMessage item, final int position) {

        setTime(helper, item, position);
        if (item.getmType() != ChatMsgType.NOTICE && item.getRevertType() == IMMsgRevertType.NORMAL.getType()) {
            setTextName(helper, item);
            setHeader(helper, item);
            helper.getView(R.id.ivError).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the error icon resends through the lesson path for lesson chats and
                    // through the ordinary chat path for everything else.
                    if (item.getcType() == ChatType.LESSON.getType()) {
                        new MessageTask().resendLessonMsg(item);
                    } else {
                        new MessageTask().resendChatMsg(item);
                    }
                    // The status is set to SENDING locally before the resend result is known, so
                    // the rebind below shows the sending indicator instead of the error panel.
                    item.setStatus(IMMsgStatus.SENDING.getStatus());
                    // Rebinding runs setViewWithStatus again, and it reads the freshly set SENDING
                    // status.
                    notifyItemChanged(position);
                }
            });
            setViewWithStatus(helper, item, position);
        }
        //撤回消息
        if (item.getRevertType() != IMMsgRevertType.NORMAL.getType()) {
            // The revoked check comes before any kind check, so a revoked message of any kind
            // shows only its revert notice.
            setRevertMessage(helper, item);
        } else if (item.getmType() == ChatMsgType.TEXT) {
            setTextMessage(helper, item);
        } else if (item.getmType() == ChatMsgType.AUDIO) {
            setAudioMessage(helper, item);
        } else if (item.getmType() == ChatMsgType.IMAGE) {
            setImageMessage(helper, item);
        } else if (item.getmType() == ChatMsgType.NOTICE) {
            setNotificationMessage(helper, item);
        } else if (item.getmType() == ChatMsgType.FILE) {
            setFileMessage(helper, item);
        } else if (item.getmType() == ChatMsgType.STICKER) {
            setStickerMessage(helper, item);
        } else if (item.getmType() == ChatMsgType.VIDEO) {
            setVideoMessage(helper, item, position);
        } else if (item.getmType() == ChatMsgType.RED_PACKET) {
            setRedPacketMessage(helper, item);
        } else {
            // Fallback for message kinds this adapter does not recognise; only a hint string is
            // shown, and content is never parsed.
            setUnknownTextMessage(helper, item);
        }

    }

    private void setTextName(LQRViewHolderForRecyclerView helper, IMessage item) {
        // Group-style chats show the sender name above the bubble. A P2P chat or showNickName ==
        // false hides it.
        if (item.getcType() == ChatType.P2P.getType() || !showNickName) {
            helper.getView(R.id.tvName);
            helper.setViewVisibility(R.id.tvName, View.GONE);
        } else {
            helper.setViewVisibility(R.id.tvName, View.VISIBLE);
            helper.setText(R.id.tvName, item.getFromName());
        }
    }

    private void setTextMessage(LQRViewHolderForRecyclerView helper, IMessage item) {
        TextView tv = helper.getView(R.id.tvText);
        // The plain content is set first, because the emoji pass and the link rewrite below both
        // read the text already in the view and replace it.
        tv.setText(item.getContent());
        try {
            // Selection handles are attached before the emoji and link passes. A failure in any of
            // these three steps is logged, and the view keeps whatever text it holds at that
            // point.
            textSelectableHelp(tv, item);
            MoonUtils.identifyFaceExpression(mContext, helper.getView(R.id.tvText), item.getContent(), 0);
            //用自定义链接替换原有超链接
            interceptHyperLink(tv);
        } catch (Exception e) {
            Log.e(TAG, "setTextMessage: ", e);
        }

    }

    private void setUnknownTextMessage(LQRViewHolderForRecyclerView helper, IMessage item) {
        helper.setText(R.id.tvText, UIUtils.getString(R.string.str_chat_upgrade_tips));
    }

    private void setHeader(LQRViewHolderForRecyclerView helper, final IMessage item) {
        ImageView iv = helper.getView(R.id.ivAvatar);
        try {
            // Reset to the default image first, because a recycled holder can still show the
            // previous row's avatar while the lookup below runs.
            iv.setImageResource(R.mipmap.default_header);
            // Lookup order is: the server avatar path from the contact table, then a locally
            // cached PNG for this user id, then FileDownloadUtils.syncUserAvator, which is handed
            // the view to fill.
            String userPic = Contact.getAvatarByUserId(item.getFrom());
            if (!StrUtil.isEmpty(userPic)) {
                ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(userPic), iv);
            } else {
                if (FileDownloadUtils.isExistsAvator(item.getFrom())) {
                    // The cached file name is Md5Util.toLong of the user id, upper-cased, inside
                    // AppStatusManager.urlForUserAvatar. BitmapCache receives that path together
                    // with the user id as an int.
                    String icon = Md5Util.toLong(String.valueOf(item.getFrom())).toUpperCase();
                    Bitmap roundBitmap = BitmapCache.getInstance().getBitmap(AppStatusManager.urlForUserAvatar + "/" + icon + ".png", Long.valueOf(item.getFrom()).intValue());
                    iv.setImageBitmap(roundBitmap);
                } else {
                    FileDownloadUtils.syncUserAvator(item.getFrom(), iv);
                }
            }
            // A tap opens a web view on the sender's H5 profile URL built by ImApi.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = ImApi.getChatAvatarH5Info(item.getFrom());
                    Intent intent = new Intent(mContext, ChatAvatarWebViewActivity.class);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);

                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (avatarClick != null) {
                        avatarClick.onLongClick(String.valueOf(item.getFrom()), item.getFromName());
                    }
                    // Returning true consumes the long press, so the tap listener does not fire as
                    // well.
                    return true;
                }
            });
        } catch (Exception e) {
            // Any failure during the lookup leaves the default header shown.
            iv.setImageResource(R.mipmap.default_header);
        }

    }

    private void setAudioMessage(final LQRViewHolderForRecyclerView helper, final IMessage item) {

        // The duration comes from Config.getMsgSeconds on the content. The label uses the rounded
        // value before clamping, so 74.6 seconds shows as 75".
        float second = Config.getMsgSeconds(item.getContent());
        helper.setText(R.id.tvDuration, Math.round(second) + "\"");
        RelativeLayout rl = helper.getView(R.id.rlAudio);
        ViewGroup.LayoutParams lp = rl.getLayoutParams();
        // The 60-second clamp applies only to the bubble width, not to the label set above.
        if (second > 60) {
            second = 60;
        }
        // mMaxItemWidth / 60 is integer division: 486 gives 8. A 10-second clip is then 216 + 8 *
        // 10 = 296 px wide, and any clip of 60 seconds or more is 216 + 480 = 696 px.
        lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60) * second);
        rl.setLayoutParams(lp);

        // The unread dot is handled only for received messages (getMe() == 0). Sent rows leave
        // viMsgNotify untouched.
        if (item.getMe() == 0) {
            helper.setViewVisibility(R.id.viMsgNotify, item.isAudioUnread() ? View.VISIBLE : View.INVISIBLE);
        }
        helper.getView(R.id.rlAudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The local path is derived from the content. A missing file goes to
                    // FileDownloadUtils.downLoad together with this adapter and holder; an
                    // existing file is played immediately.
                    File local = new File(Config.getLocalFilePath(item.getContent()));
                    if (!local.exists()) {
                        //文件不存在先下载
                        FileDownloadUtils.downLoad(item, ChatAdapter.this, helper);
                    } else {
                        //文件存在直接播放
                        playAudio(helper, item);
                    }
                    // On the first tap the read state is cleared in memory, in the view and in the
                    // database. This happens whether the tap downloaded the clip or played it.
                    if (item.getMe() == 0 && item.isAudioUnread()) {
                        item.setAudioUnread(false);
                        helper.setViewVisibility(R.id.viMsgNotify, View.GONE);
                        MessageManager.updateAudioUnread(item.getMsgId());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
            }
        });

        //自动播放未读语音消息
        if (item.getMe() == 0 && item.isAudioUnread() && item.isAutoAudioPlay()) {
            // The flag is set by playNextUnreadAudio. The simulated click runs the tap handler
            // above during binding, and the flag is then cleared so that later rebinds of this row
            // do not start the clip again.
            helper.getView(R.id.rlAudio).callOnClick();
            item.setAutoAudioPlay(false);
        }
        // The long-press menu exists only when the adapter was built with an Activity.
        if (activity != null) {
            rl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Menu positions are 0 for the earpiece/speaker toggle (its label comes from
                    // AudioPlayType), 1 for delete and 2 for report. Report is added only for
                    // received messages, so position 2 exists only for them.
                    List<String> titles = new ArrayList<>();
                    titles.add(AudioPlayType.getAudioPlayName());
                    titles.add(UIUtils.getString(R.string.delete));
                    if (item.getMe() != 1) {
                        titles.add(UIUtils.getString(R.string.string_direct_report));
                    }
                    final PopupView popupView = new PopupView(mContext, titles);
                    popupView.setOnPopupItemClickListener(new PopupLayout.OnPopupItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            switch (position) {
                                case 0: //听筒外放切换
                                    AudioPlayType.setAudioPlayType();
                                    popupView.dismiss();
                                    break;
                                case 1://删除
                                    onItemDelete(item.getMsgId(), item);
                                    popupView.dismiss();
                                    break;
                                case 2:
                                    onItemReport(item);
                                    popupView.dismiss();
                                    break;
                                default:
                                    popupView.dismiss();
                                    break;
                            }
                        }
                    });
                    popupView.setPopupLocation(PopupLayout.PopupLocation.TOP);
                    popupView.show(v);
                    return true;
                }
            });
        }
    }

    private void setImageMessage(final LQRViewHolderForRecyclerView helper, final IMessage item) {
        try {
            BubbleImageView iv = helper.getView(R.id.bivPic);
            // The image, progress overlay and both listeners are cleared up front because holders
            // are recycled. An early return below therefore leaves a blank bubble with no
            // handlers.
            iv.setProgressVisible(false);
            iv.setImageDrawable(null);
            iv.setOnClickListener(null);
            iv.setOnLongClickListener(null);
            ImageAttachment attach = ImageAttachment.parseJson(item.getContent());
            // Without a file name there is nothing to locate or decode, so the bubble stays empty.
            if (TextUtils.isEmpty(attach.getFileName())) {
                return;
            }
            // An existing thumbnail on disk is preferred. Otherwise the image is rebuilt from the
            // base64 data carried inside the message, and missing data leaves the bubble blank.
            String fileName = ImageAttachment.getThumbPath(attach.getFileName());
            if (FileUtils.fileExists(fileName)) {
                ImageLoaderManager.LoadLocalImage(fileName, iv);
            } else {
                String str64 = attach.getData();
                if (TextUtils.isEmpty(str64)) {
                    return;
                }
                // Decoding proceeds only when the name is bare. "a.jpg" equals its own getName(),
                // while "x/a.jpg" or "../a.jpg" do not and are skipped.
                if (!attach.getFileName().equals(new File(attach.getFileName()).getName())) {
                    return;
                }
                // The base64 payload is written to a writable temp path derived from the name, and
                // that file is then loaded into the bubble.
                fileName = ImageAttachment.getWritableTempPath(attach.getFileName());
                Base64Img.base64ToFile(str64, fileName);
                ImageLoaderManager.LoadLocalImage(fileName, iv);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The full-image viewer receives the whole message as an extra, so
                        // IMessage must match a Parcelable or Serializable putExtra overload.
                        Intent intent = new Intent(mContext, ImageWatchActivity.class);
                        intent.putExtra("message", (item));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "onClick: ", e);
                    }
                }
            });
            if (activity != null) {
                iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Menu positions are 0 for forward, 1 for delete and 2 for report, with
                        // report only for received messages. The popup is dismissed before the
                        // chosen action runs.
                        List<String> titles = new ArrayList<>();
                        titles.add(UIUtils.getString(R.string.str_transfer));
                        titles.add(UIUtils.getString(R.string.delete));
                        if (item.getMe() != 1) {
                            titles.add(UIUtils.getString(R.string.string_direct_report));
                        }
                        final PopupView popupView = new PopupView(mContext, titles);
                        popupView.setOnPopupItemClickListener(new PopupLayout.OnPopupItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, int position) {
                                popupView.dismiss();
                                switch (position) {
                                    case 0: //转发
                                        onItemTransfer(item.getmType(), item.getContent());
                                        break;
                                    case 1://删除
                                        onItemDelete(item.getMsgId(), item);
                                        break;
                                    case 2:
                                        onItemReport(item);
                                        break;
                                }
                            }
                        });
                        popupView.setPopupLocation(PopupLayout.PopupLocation.TOP);
                        popupView.show(view);
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "setImageMessage: ", e);
        }
    }

    private void setNotificationMessage(LQRViewHolderForRecyclerView helper, IMessage item) {
        try {
            // NoticeAttachment builds the display text from the whole message, not just its
            // content. A failure is logged and the previous text stays.
            helper.setText(R.id.tvNotification, NoticeAttachment.getDisplayMsg(item));
        } catch (Exception e) {
            Log.e(TAG, "setNotificationMessage: ", e);
        }
    }

    private void setRevertMessage(LQRViewHolderForRecyclerView helper, IMessage item) {
        try {
            // Revoked rows show text chosen by the revert type. They get no listeners, avatar or
            // status.
            helper.setText(R.id.tvNotification, IMMsgRevertType.getDisplay(item.getRevertType()));
        } catch (Exception e) {
            Log.e(TAG, "setNotificationMessage: ", e);
        }
    }

    private void setFileMessage(LQRViewHolderForRecyclerView helper, final IMessage item) {
        try {
            // The sender name is written into tvName again here, after setTextName. This changes
            // only the text; the visibility chosen by setTextName is kept.
            helper.setText(R.id.tvName, item.getFromName());
            final FileAttachment attahment = FileAttachment.parseJson(item.getContent());
            // The icon is picked by file extension and the size is formatted by FileUtils. The
            // chain ends by setting the llFile tap handler, which opens the preview screen with
            // the whole message.
            helper.setImageResource(R.id.ivIcon, FileIconUtils.getFileIconResId(attahment.getExt())).
                    setText(R.id.tvFileName, attahment.getName()).
                    setText(R.id.tvFileSize, FileUtils.formateFileSize(attahment.getSize())).
                    getView(R.id.llFile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FilePreviewActivity.class);
                    intent.putExtra("message", item);
                    mContext.startActivity(intent);
                }
            });
            if (activity != null) {
                helper.getView(R.id.llFile).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        List<String> titles = new ArrayList<>();
                        titles.add(UIUtils.getString(R.string.str_transfer));
                        titles.add(UIUtils.getString(R.string.delete));
                        if (item.getMe() != 1) {
                            titles.add(UIUtils.getString(R.string.string_direct_report));
                        }
                        final PopupView popupView = new PopupView(mContext, titles);
                        popupView.setOnPopupItemClickListener(new PopupLayout.OnPopupItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, int position) {
                                popupView.dismiss();
                                switch (position) {
                                    case 0: //转发
                                        onItemTransfer(item.getmType(), item.getContent());
                                        break;
                                    case 1://删除
                                        onItemDelete(item.getMsgId(), item);
                                        break;
                                    case 2:
                                        onItemReport(item);
                                        break;
                                }
                            }
                        });
                        popupView.setPopupLocation(PopupLayout.PopupLocation.TOP);
                        popupView.show(view);
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "setNotificationMessage: ", e);
        }
    }

    private void setStickerMessage(LQRViewHolderForRecyclerView helper, final IMessage item) {
        try {
            final StickerAttachment attachment = StickerAttachment.parseJson(item.getContent());
            // Resolves the sticker's local file URI from its category and its chartlet name.
            final String uri = StickerManager.getInstance().getStickerBitmapUri(attachment.getCategory(), attachment.getChartlet());
            final ImageView iv = helper.getView(R.id.ivSticker);
            if (FileUtils.fileExists(uri.replace("file://", ""))) {
                GlideUtils.loadImageView(mContext, uri, GlideUtils.requestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE), iv);
            } else {
                // When the file is missing, the sticker is downloaded on the normal pool. The
                // Glide load is then posted back to the main looper, because views may only be
                // touched on the UI thread. It targets the view captured at bind time, and a
                // failed download leaves the bubble empty.
                ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        com.jalronex.tinsecret.chat.sdk.utils.FileDownloadUtils.downloadStickUrlSync(attachment.getChartlet(), new com.jalronex.tinsecret.chat.sdk.utils.FileDownloadUtils.CallBack() {
                            @Override
                            protected void onSuccess() {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlideUtils.loadImageView(mContext, uri, GlideUtils.requestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE), iv);
                                    }
                                });
                            }

                            @Override
                            protected void onFailure() {

                            }
                        });
                    }
                });
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only for stickers that carry a category.
                    if (!TextUtils.isEmpty(attachment.getCategory())) {
                        StickerDetailActivity.startActivity(mContext, item.getContent());
                    }
                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Sent messages get only forward (0) and delete (1). Received ones add report
                    // at 2 and, when the sticker is not already in the favourites category, "add
                    // to emoji" at 3. Cases 2 and 3 are therefore reachable only for received
                    // stickers.
                    List<String> titles = new ArrayList<>();
                    titles.add(UIUtils.getString(R.string.str_transfer));
                    titles.add(UIUtils.getString(R.string.delete));
                    if (item.getMe() != 1) {
                        titles.add(UIUtils.getString(R.string.string_direct_report));
                        if (!Sticker.isExists(StickerManager.FAVORITE_CATEGORY_ID, attachment.getChartlet())) {
                            titles.add(UIUtils.getString(R.string.str_add_to_emoji));
                        }
                    }
                    final PopupView popupView = new PopupView(mContext, titles);
                    popupView.setOnPopupItemClickListener(new PopupLayout.OnPopupItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            popupView.dismiss();
                            switch (position) {
                                case 0: //转发
                                    onItemTransfer(item.getmType(), item.getContent());
                                    break;
                                case 1://删除
                                    onItemDelete(item.getMsgId(), item);
                                    break;
                                case 2:
                                    onItemReport(item);
                                    break;
                                case 3:
                                    onEmojiAdd(attachment.getChartlet());
                                    break;
                            }
                        }
                    });
                    popupView.setPopupLocation(PopupLayout.PopupLocation.TOP);
                    popupView.show(view);
                    return true;
                }
            });

        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setVideoMessage(final LQRViewHolderForRecyclerView helper, final IMessage item, final int position) {
        ImageView iv = helper.getView(R.id.chatting_content_iv);
        final ImageView iv_play = helper.getView(R.id.chatting_status_btn);
        final ImageView iv_download = helper.getView(R.id.chatting_video_download);
        final VideoAttachment attachment = VideoAttachment.parseJson(item.getContent());
        final String fileName = attachment.getFileName();
        // Without a file name, no thumbnail, label or listeners are set for this row.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        final String filePath = VideoAttachment.getVideoPath(fileName);
        // When the video is already local, ImageLoaderManager loads a thumbnail from the file
        // itself and the play button is shown. Otherwise only the download button is visible.
        if (FileUtils.fileExists(filePath)) {
            ImageLoaderManager.LoadLocalImage(filePath, iv);
            iv_play.setVisibility(View.VISIBLE);
            iv_download.setVisibility(View.GONE);
        } else {
            iv_play.setVisibility(View.GONE);
            iv_download.setVisibility(View.VISIBLE);
        }
        // The duration label is formatted by DateUtils.timeParse from the attachment's duration.
        helper.setText(R.id.chatting_length_iv, DateUtils.timeParse(attachment.getDuration()));
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // DoubleUtils.isFastDoubleClick drops rapid repeated taps so that only one
                    // player screen is opened.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(mContext, PictureVideoPlayActivity.class);
                        intent.putExtra("video_path", filePath);
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }

            }
        });
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name must resolve inside the video directory. Otherwise a
                // download-failed toast is shown and no request is made.
                String dirPath = StorageUtils.getDirectoryByDirType(StorageType.TYPE_VIDEO);
                if (!isInsideDirectory(dirPath, fileName)) {
                    Toast.makeText(mContext, "视频下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is hidden at once so it cannot be tapped again while the request
                // runs; onError brings it back.
                iv_download.setVisibility(View.GONE);
                // The URL is ImApi.sourceUrl + "im/video/" + fileName. FileCallBack writes the
                // response body to dirPath/fileName.
                OkHttpUtils.get().url(ImApi.sourceUrl + "im/video/" + fileName).build().
                        execute(new FileCallBack(dirPath, fileName) {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                iv_download.setVisibility(View.VISIBLE);
                                notifyItemChanged(position);
                                Toast.makeText(mContext, "视频下载失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                try {
                                    iv_play.setVisibility(View.VISIBLE);
                                    iv_download.setVisibility(View.GONE);
                                    notifyItemChanged(position);
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: ", e);
                                }
                            }

                            @Override
                            public void inProgress(float progress, long total, int id) {
                                // The library reports a fraction, which is scaled to a percent:
                                // 0.42 becomes 42. updateProgress shows this value on cpbLoading
                                // until it reaches 100, and each callback also requests a rebind
                                // of the row. The scaled value is what super receives.
                                progress = progress * 100;
                                updateProgress(helper, progress);
                                notifyItemChanged(position);
                                super.inProgress(progress, total, id);
                            }

                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                            }
                        });
            }
        });
        // Menu positions are 0 for forward, 1 for delete and 2 for report, with report only for
        // received messages. Unlike the image and file menus, this one is not gated on activity.
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                List<String> titles = new ArrayList<>();
                titles.add(UIUtils.getString(R.string.str_transfer));
                titles.add(UIUtils.getString(R.string.delete));
                if (item.getMe() != 1) {
                    titles.add(UIUtils.getString(R.string.string_direct_report));
                }
                final PopupView popupView = new PopupView(mContext, titles);
                popupView.setOnPopupItemClickListener(new PopupLayout.OnPopupItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        popupView.dismiss();
                        switch (position) {
                            case 0: //转发
                                onItemTransfer(item.getmType(), item.getContent());
                                break;
                            case 1://删除
                                onItemDelete(item.getMsgId(), item);
                                break;
                            case 2:
                                onItemReport(item);
                                break;
                        }
                    }
                });
                popupView.setPopupLocation(PopupLayout.PopupLocation.TOP);
                popupView.show(view);
                return true;
            }
        });
    }

    /**
     * Both paths are resolved canonically, which collapses ".." and follows symlinks, and the
     * target must then start with the directory plus a separator. With dir /v, "a.mp4" gives
     * /v/a.mp4 and returns true, while "../a.mp4" gives /a.mp4 and returns false. An IOException
     * during resolution also returns false.
     */
    private static boolean isInsideDirectory(String dirPath, String fileName) {
        try {
            File dir = new File(dirPath).getCanonicalFile();
            File target = new File(dir, fileName).getCanonicalFile();
            return target.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void setRedPacketMessage(LQRViewHolderForRecyclerView helper, final IMessage item) {
        try {
            // The sender's avatar URL is resolved up front, because the red packet screen opened
            // on tap needs it.
            final String zoomImgUrl = ImApi.getAvatar(Contact.getAvatarByUserId(item.getFrom()));
            TextView tvMsg = (TextView) helper.getView(R.id.tvRedPacketGreeting);
            TextView tvGuide = (TextView) helper.getView(R.id.tvGuide);
            final RedPackageAttachment packages = RedPackageAttachment.parseJson(item.getContent());
            // The greeting is replaced only when non-empty; otherwise the view keeps whatever text
            // it already had.
            if (!TextUtils.isEmpty(packages.getMsg())) {
                tvMsg.setText(packages.getMsg());
            }
            RelativeLayout redPacketLayout = (RelativeLayout) helper.getView(R.id.rlRedPackage);
            // The isAudioUnread flag selects the visual state. When true, the guide text is
            // cleared and the "packed" backgrounds are used. When false, the claim prompt is shown
            // with the "unpack" backgrounds. getMe() == 1 picks the "from" variant of either pair.
            if (item.isAudioUnread()) {
                tvGuide.setText("");
                if (item.getMe() == 1) {
                    redPacketLayout.setBackgroundResource(R.mipmap._bg_from_hongbao_packed);
                } else {
                    redPacketLayout.setBackgroundResource(R.mipmap._bg_to_hongbao_packed);
                }
            } else {
                tvGuide.setText("领取红包");
                if (item.getMe() == 1) {
                    redPacketLayout.setBackgroundResource(R.mipmap._bg_from_hongbao_unpack);
                } else {
                    redPacketLayout.setBackgroundResource(R.mipmap._bg_to_hongbao_unpack);
                }
            }
            redPacketLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap passes the message id, sender name, avatar URL, greeting and bribery
                    // id to RedPacketUtil.splitRedPacket.
                    RedPacketUtil.getInstance(mContext).splitRedPacket(mContext, item.getMsgId(), item.getFromName(), zoomImgUrl, packages.getMsg(), packages.getBribery_id());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置消息时间显示
     *
     * @param helper
     * @param item
     * @param position
     */
    private void setTime(LQRViewHolderForRecyclerView helper, IMessage item, int position) {
        // The time is hidden when a row follows the previous one by less than two whole minutes.
        // For example, previous 10:00:00 and this 10:01:59 give 119000 ms, which is 1 minute, so
        // the time is hidden; 10:02:00 gives 2 and is shown. A timestamp earlier than the previous
        // row gives a negative count and is hidden too. The first row is always formatted, and
        // blank formatted text or any exception hides the time.
        try {
            Date date = new Date(item.getCreatedDateTime());
            if (position > 0) {
                IMessage before = getItem(position - 1);
                Date d = new Date(before.getCreatedDateTime());
                long diff = date.getTime() - d.getTime();
                long minutes = diff / (60 * 1000);
                if (minutes < 2) {
                    helper.setViewVisibility(R.id.tvTime, View.GONE);
                    return;
                }
            }
            String msgTime = TimeUtils.getMsgFormatTime(date.getTime());
            if (StringUtil.isBlank(msgTime)) {
                helper.setViewVisibility(R.id.tvTime, View.GONE);
            } else {
                helper.setViewVisibility(R.id.tvTime, View.VISIBLE);
                helper.setText(R.id.tvTime, msgTime);
            }
        } catch (Exception e) {
            helper.setViewVisibility(R.id.tvTime, View.GONE);
        }
    }

    /**
     * Revocation is checked before kind, so a revoked message of any kind uses NOTICE. Unknown
     * kinds fall back to the text layouts, which matches the fallback binder in convert.
     */
    @Override
    public int getItemViewType(int position) {
        IMessage iMessage = getData().get(position);
        int type = iMessage.getmType();

        if (iMessage.getRevertType() != IMMsgRevertType.NORMAL.getType()) {
            return NOTICE;
        } else if ((ChatMsgType.TEXT == type)) {
            if (iMessage.getMe() == 1) {
                return SEND_TEXT;
            } else {
                return RECEIVE_TEXT;
            }
        } else if ((ChatMsgType.AUDIO == type)) {
            if (iMessage.getMe() == 1) {
                return SEND_AUDIO;
            } else {
                return RECEIVE_AUDIO;
            }
        } else if ((ChatMsgType.IMAGE == type)) {
            if (iMessage.getMe() == 1) {
                return SEND_IMAGE;
            } else {
                return RECEIVE_IMAGE;
            }
        } else if ((ChatMsgType.NOTICE == type)) {
            return NOTICE;
        } else if ((ChatMsgType.FILE == type)) {
            if (iMessage.getMe() == 1) {
                return SEND_FILE;
            } else {
                return RECEIVE_FILE;
            }
        } else if ((ChatMsgType.STICKER == type)) {
            if (iMessage.getMe() == 1) {
                return SEND_STICKER;
            } else {
                return RECEIVE_STICKER;
            }
        } else if ((ChatMsgType.VIDEO == type)) {
            if (iMessage.getMe() == 1) {
                return SEND_VIDEO;
            } else {
                return RECEIVE_VIDEO;
            }
        } else if (ChatMsgType.RED_PACKET == type) {
            if (iMessage.getMe() == 1) {
                return SEND_RED_PACKET;
            } else {
                return RECEIVE_RED_PACKET;
            }
        } else {
            if (iMessage.getMe() == 1) {
                return SEND_TEXT;
            } else {
                return RECEIVE_TEXT;
            }
        }
    }

    /**
     * Acts as a toggle. It first stops any running bubble animation. If MediaManager is already
     * playing this clip's path, it stops and returns, so a second tap on a playing bubble stops
     * it. Otherwise it animates this row's ivAudio and plays the local file.
     */
    public void playAudio(LQRViewHolderForRecyclerView helper, final IMessage item) {
        // 清除之前的动画显示
        if (animView != null) {
            // Clearing animView here means that stopAnim inside an older completion callback can
            // no longer reach the previous row.
            stopAnim();
            animView = null;
        }
        // 点击自己停止播放
        if (MediaManager.isPlaying() && !StringUtil.isBlank(MediaManager.audioPath)) {
            String nowPath = Config.getLocalFilePath(item.getContent());
            if (MediaManager.audioPath.equals(nowPath)) {
                MediaManager.stop();
                return;
            }
        }
        // The animation drawable is chosen by side through getAudioBg. The cast below requires
        // that background to be an AnimationDrawable.
        animView = new AnimView(helper.getView(R.id.ivAudio), item.getMe());
        // 播放动画
        animView.getmAnimView().setBackgroundResource(getAudioBg(item.getMe()));
        AnimationDrawable drawable = (AnimationDrawable) animView.getmAnimView().getBackground();
        drawable.start();

        // On completion it stops the animation and clears MediaManager's path, so a later tap on
        // this bubble plays instead of stopping. It then searches for the next unread clip.
        MediaManager.playSound(mContext, Config.getLocalFilePath(item.getContent()), new MediaPlayer.OnCompletionListener() {  // 播放结束的回调接口

            @Override
            public void onCompletion(MediaPlayer mp) {      // 播放结束后将动画停止
                stopAnim();
                MediaManager.clearAudioPath();

                //自动播放下个未读语音消息
                playNextUnreadAudio(item.getMsgId());
            }
        });
    }

    /**
     * 判断msgId的下个语音是否未读 自动播放
     */
    private void playNextUnreadAudio(final long msgId) {
        // Posted to the main looper so that the list is read and notifyItemChanged is called on
        // the UI thread. The search finds the index of msgId (0 if absent), then scans forward for
        // the first received unread audio. For example, in [text, A, text, B] with A just played
        // and B unread, the scan starts at 1, skips the now-read A and picks 3. Only a match at an
        // index above 0 is flagged, and its rebind triggers the auto-play branch in
        // setAudioMessage.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<IMessage> originList = getData();
                int current = 0;
                for (int i = 0; i < originList.size(); i++) {
                    if (originList.get(i).getMsgId() == msgId) {
                        current = i;
                        break;
                    }
                }
                int target = -1;
                for (int i = current; i < originList.size(); i++) {
                    IMessage imMessage = originList.get(i);
                    if (isUnreadAudioMessage(imMessage)) {
                        target = i;
                        break;
                    }
                }
                if (target > 0 && target < originList.size()) {
                    IMessage imMessage = originList.get(target);
                    imMessage.setAutoAudioPlay(true);
                    notifyItemChanged(target);
                }
            }
        });
    }

    private boolean isUnreadAudioMessage(IMessage imMessage) {

        // Sent clips are never auto-played; only received audio with the unread flag still set
        // qualifies.
        return imMessage.getmType() == ChatMsgType.AUDIO && imMessage.getMe() == 0 && imMessage.isAudioUnread();

    }

    // 停止语音播放动画
    public void stopAnim() {
        // Stops the animation and rewinds to frame 0 so the bubble shows its still icon. animView
        // itself is kept; playAudio is what clears it.
        if (animView != null) {
            AnimationDrawable drawable = (AnimationDrawable) animView.getmAnimView().getBackground();
            if (drawable.isRunning()) {
                drawable.stop();
                drawable.selectDrawable(0);
            }
        }

    }

    /**
     * 用自定义链接替换原有超链接
     *
     * @param textView
     */
    private void interceptHyperLink(TextView textView) {
        // LinkMovementMethod makes the spans clickable. Only Spannable text that already carries
        // URLSpans is rewritten. Each span whose URL starts with "http" (which includes "https")
        // is swapped for a CustomUrlSpan over the same range, and other schemes keep their
        // original span. The offsets are read from sp and stay valid for ssb because ssb is a copy
        // of the same text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            if (urlSpans.length == 0) {
                return;
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            //遍历http开头的链接
            for (URLSpan urlSpan : urlSpans) {
                String url = urlSpan.getURL();
                if (url.indexOf("http") == 0) {
                    CustomUrlSpan customUrlSpan = new CustomUrlSpan(this.mContext, url);
                    ssb.removeSpan(urlSpan);

                    ssb.setSpan(customUrlSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    //使用自定义的点击事件代替原有事件
                }
            }
            textView.setText(ssb);
        }
    }

    private void setViewWithStatus(final LQRViewHolderForRecyclerView helper, final IMessage item, final int position) {
        try {
            // The status is applied 100 ms after binding and read inside the runnable, so it
            // reflects the item at that moment rather than at bind time. SUCCESS hides both the
            // error panel and the progress indicator, ERROR shows the error panel, and SENDING
            // shows progress; any other status changes nothing.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int state = item.getStatus();
                        if (state == IMMsgStatus.SUCCESS.getStatus()) {
                            helper.setViewVisibility(R.id.llError, View.GONE);
                            setProgressVisiable(helper, item, false);
                        } else if (state == IMMsgStatus.ERROR.getStatus()) {
                            helper.setViewVisibility(R.id.llError, View.VISIBLE);
                            setProgressVisiable(helper, item, false);
                        } else if (state == IMMsgStatus.SENDING.getStatus()) {
                            helper.setViewVisibility(R.id.llError, View.GONE);
                            setProgressVisiable(helper, item, true);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "run: ", e);
                    }
                }
            }, 100);

        } catch (Exception e) {
            Log.e(TAG, "setViewWithStatus: ", e);
        }
    }

    private void setProgressVisiable(LQRViewHolderForRecyclerView helper, IMessage item, boolean value) {
        // Text, audio and file rows use the pbSending spinner. Images use the bubble's own shadow
        // and progress overlay. Stickers, video and red packets get no indicator.
        if (value) {
            if (item.getmType() == ChatMsgType.TEXT
                    || item.getmType() == ChatMsgType.AUDIO
                    || item.getmType() == ChatMsgType.FILE) {
                helper.setViewVisibility(R.id.pbSending, View.VISIBLE);
            } else if (item.getmType() == ChatMsgType.IMAGE) {
                BubbleImageView iv = helper.getView(R.id.bivPic);
                iv.showShadow(true);
                if (item.getmType() == ChatMsgType.IMAGE) {
                    iv.setProgressVisible(true);
                }

            }
        } else {
            if (item.getmType() == ChatMsgType.TEXT
                    || item.getmType() == ChatMsgType.AUDIO
                    || item.getmType() == ChatMsgType.FILE) {
                helper.setViewVisibility(R.id.pbSending, View.GONE);
            } else if (item.getmType() == ChatMsgType.IMAGE) {
                BubbleImageView iv = helper.getView(R.id.bivPic);
                iv.showShadow(false);
                if (item.getmType() == ChatMsgType.IMAGE) {
                    iv.setProgressVisible(false);
                }
            }
        }
    }

    private void updateProgress(LQRViewHolderForRecyclerView helper, Float progress) {
        CircularProgressBar pb = helper.getView(R.id.cpbLoading);
        // A null value or 100 and above hides the bar. 42 shows 42 percent, and the fraction is
        // dropped by intValue.
        if (progress != null && progress < 100) {
            pb.setVisibility(View.VISIBLE);
            pb.setProgress(progress.intValue());
        } else {
            pb.setVisibility(View.GONE);
        }
    }


    public void textSelectableHelp(TextView tvText, final IMessage item) {
        // Context.getColor(int) requires API 23, so below that no selection helper is attached.
        // Sent messages use MeSelectableTextHelper with 10 dp handles and received ones use
        // SelectableTextHelper with 20 dp handles. Both route forward, delete and report to the
        // same handlers the popup menus use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (item.getMe() == 1) {
                new MeSelectableTextHelper.Builder(tvText)
                        .setSelectedColor(mContext.getColor(R.color.selected_blue))
                        .setCursorHandleSizeInDp(10)
                        .setCursorHandleColor(mContext.getColor(R.color.cursor_handle_color))
                        .build()
                        .setmSelectAbleClickListener(new OnSelectAbleClickListener() {
                            @Override
                            public void onTransferClickListener() {
                                onItemTransfer(item.getmType(), item.getContent());
                            }

                            @Override
                            public void onDeleteClickListener() {
                                onItemDelete(item.getMsgId(), item);
                            }

                            @Override
                            public void onReportClickListener() {
                                onItemReport(item);
                            }
                        });
            } else {
                new SelectableTextHelper.Builder(tvText)
                        .setSelectedColor(mContext.getColor(R.color.selected_blue))
                        .setCursorHandleSizeInDp(20)
                        .setCursorHandleColor(mContext.getColor(R.color.cursor_handle_color))
                        .build()
                        .setmSelectAbleClickListener(new OnSelectAbleClickListener() {
                            @Override
                            public void onTransferClickListener() {
                                onItemTransfer(item.getmType(), item.getContent());
                            }

                            @Override
                            public void onDeleteClickListener() {
                                onItemDelete(item.getMsgId(), item);
                            }

                            @Override
                            public void onReportClickListener() {
                                onItemReport(item);
                            }
                        });
            }
        }
    }

    private void onItemTransfer(int type, String content) {
        // Forwarding carries only the kind and the raw content. The session picker reads them
        // under "MsgType" and "MsgContent".
        Intent intent = new Intent(mContext, SessionSelectActivity.class);
        intent.putExtra("MsgType", type);
        intent.putExtra("MsgContent", content);
        mContext.startActivity(intent);
    }


    /**
     * 增加表情
     */
    private void onEmojiAdd(final String imEmoji) {
        // Runs on the normal pool because it touches the database and downloads synchronously. The
        // favourites category is created on first use. The new sticker's id is the current time in
        // milliseconds, so two adds in the same millisecond would get the same id.
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                if (!Category.isExists(StickerManager.FAVORITE_CATEGORY_ID)) {
                    Category category = new Category();
                    category.setCategoryId(StickerManager.FAVORITE_CATEGORY_ID);
                    category.setId(StickerManager.FAVORITE_CATEGORY_ID);
                    category.save();
                }
                IMSticker sticker = new IMSticker();
                sticker.setCategoryId(StickerManager.FAVORITE_CATEGORY_ID);
                sticker.setUrl(imEmoji);
                sticker.setId(System.currentTimeMillis());
                if (!TextUtils.isEmpty(imEmoji)) {
                    // A GIF URL gets a derived thumbnail: "imEmoji/abc.gif" becomes
                    // "imThumbnail/abc.png". Any other URL is reused as its own thumbnail.
                    if (imEmoji.contains("gif")) {
                        String imThumbnail = "imThumbnail/" + imEmoji.replace("imEmoji/", "").replace(".gif", "") + ".png";
                        sticker.setThumbnailUrl(imThumbnail);
                    } else {
                        sticker.setThumbnailUrl(imEmoji);
                    }
                    com.jalronex.tinsecret.chat.sdk.utils.FileDownloadUtils.downloadStickUrlSync(sticker);
                }
                // The thumbnail is downloaded only for GIF stickers. The thumbnail check comes
                // first and passes only when imEmoji was non-empty, so getUrl() is read only in
                // that case.
                if (!TextUtils.isEmpty(sticker.getThumbnailUrl()) && sticker.getUrl().contains("gif")) {
                    com.jalronex.tinsecret.chat.sdk.utils.FileDownloadUtils.downloadStickThumbnailSync(sticker);
                }
                // Categories are reloaded so the new favourite appears, and the success toast is
                // posted to the main thread.
                StickerManager.getInstance().reloadStickCategory();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void onItemDelete(long msgId, IMessage iMessage) {
        // The message is deleted from the database first and then removed from the adapter list,
        // so the row disappears only after the stored copy is gone.
        Message.deleteMsg(msgId);
        removeItem(iMessage);
    }

    private void onItemReport(IMessage iMessage) {
        Intent intent = new Intent(mContext, ChatComplaintActivity.class);
        // The whole message is sent to the complaint screen, under the key "MsgId".
        intent.putExtra("MsgId", iMessage);
        mContext.startActivity(intent);
    }

    public void setShowNickName(boolean showNickName) {
        this.showNickName = showNickName;
    }

    /**
     * Pairs the ivAudio view being animated with the side it belongs to; stopAnim reads its
     * background to halt the frames.
     */
    class AnimView {
        private View mAnimView;
        private int me;

        public AnimView(View mAnimView, int me) {
            this.mAnimView = mAnimView;
            this.me = me;
        }

        public View getmAnimView() {
            return mAnimView;
        }

        public void setmAnimView(View mAnimView) {
            this.mAnimView = mAnimView;
        }

        public int getMe() {
            return me;
        }

        public void setMe(int me) {
            this.me = me;
        }
    }

    /**
     * Sent messages (1) get the right-facing frame list and all others the left-facing one,
     * matching the bubble's side.
     */
    private int getAudioBg(int me) {
        if (me == 1) {
            return R.drawable.audio_animation_right_list;
        } else {
            return R.drawable.audio_animation_left_list;
        }
    }

    private int getAnimBg(int me) {
        if (me == 1) {
            return R.drawable.play_anim_right;
        } else {
            return R.drawable.play_anim_left;
        }
    }

    /**
     * The listener is read at long-press time, so setting it after rows are bound still takes
     * effect.
     */
    public void setAvatarClick(AvatarClick avatarClick) {
        this.avatarClick = avatarClick;
    }
}
