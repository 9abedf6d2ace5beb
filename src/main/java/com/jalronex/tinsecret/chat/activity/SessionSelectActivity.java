/*
 * Lets the user pick a recent chat to forward one message to. The message type and content arrive
 * as extras under MSG_TYPE and MSG_CONTENT, and without a nonzero type and non-empty content the
 * screen closes at once. Each onResume reloads recent sessions on a background pool, then on the
 * UI thread refills the shared list and builds or refreshes the adapter. Tapping a row opens a
 * confirm dialog that previews the message by type; confirming builds an outgoing IMessage, hands
 * it to MessageTask and closes. A header row opens the contact list for the same forward, and a
 * RESULT_OK from it closes this screen too.
 */
package com.jalronex.tinsecret.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.ninegridimageview.LQRNineGridImageView;
import com.lqr.ninegridimageview.LQRNineGridImageViewAdapter;
import com.lqr.recyclerview.LQRRecyclerView;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.imageLoader.ImageLoaderManager;
import com.jalronex.tinsecret.chat.imagePicker.ui.PictureVideoPlayActivity;
import com.jalronex.tinsecret.chat.imagePicker.utils.DateUtils;
import com.jalronex.tinsecret.chat.imagePicker.utils.DoubleUtils;
import com.jalronex.tinsecret.chat.sdk.ChatMsgType;
import com.jalronex.tinsecret.chat.sdk.ChatType;
import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.SessionManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Contact;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.StickerAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.VideoAttachment;
import com.jalronex.tinsecret.chat.sdk.observable.IMSession;
import com.jalronex.tinsecret.chat.sdk.observable.IMSessionMember;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.utils.Base64Img;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;
import com.jalronex.tinsecret.chat.sdk.utils.StrUtil;
import com.jalronex.tinsecret.chat.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class SessionSelectActivity extends ChatBaseActivity {
    private static final String TAG = SessionSelectActivity.class.getSimpleName() + "TAG";
    /**
     * Backs the adapter, so it is final and only changed on the UI thread: it is refilled in
     * getLocalRecentData's UI runnable and cleared in onDestroy.
     */
    private final List<IMSession> mRecentContactList = new ArrayList<>();
    private LQRRecyclerView mCvSession;
    private LQRAdapterForRecyclerView<IMSession> mAdapter;
    private LQRNineGridImageViewAdapter<IMSessionMember> mNineGridAdapter;
    private View mHeaderView;
    private LinearLayout llContacts;
    /**
     * Request code for the contact list; onActivityResult closes this screen only when this code
     * comes back with RESULT_OK.
     */
    public static final int REQ_TRANSFER_MSG = 5555;
    /**
     * The header click forwards type and content to ContactListActivity under these same keys.
     */
    public static final String MSG_TYPE = "MsgType";
    public static final String MSG_CONTENT = "MsgContent";
    private int msgType;
    private String msgContent;
    /**
     * Set by initParam when the extras are missing or unreadable; onCreate checks it before any
     * view is wired.
     */
    private boolean interrupt = false;
    /**
     * Holds the one open dialog; it is set on each row tap and nulled on Cancel, on a successful
     * OK, and in onDestroy.
     */
    private CustomDialog mDialog;
    private TextView tvBack;
    private TextView tvBackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_select);
        initParam();
        // When initParam rejected the extras, for example a type of 0 or empty content, the screen
        // closes without setting up the toolbar, the grid adapter or the header.
        if (interrupt) {
            finish();
        } else {
            initToolbar();
            initView();
        }

    }

    private void initParam() {
        try {
            // 0 is the default when the extra is absent and is treated as invalid below, so any
            // real type must be nonzero.
            msgType = getIntent().getIntExtra(MSG_TYPE, 0);
            msgContent = getIntent().getStringExtra(MSG_CONTENT);
            if (msgType == 0 || TextUtils.isEmpty(msgContent)) {
                interrupt = true;
            }
        } catch (Exception e) {
            interrupt = true;
            Log.e(TAG, "initParam: ", e);
        }
    }

    private void initToolbar() {
        tvBack = findViewById(R.id.tvBack);
        tvBackText = findViewById(R.id.back_chat_text);
        tvBackText.setText(R.string.str_select_chat);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        mCvSession = (LQRRecyclerView) findViewById(R.id.cvSession);
        // One adapter shared by every group row and by the dialog; each member shows its network
        // avatar through ImApi.getAvatar, or the default header when the avatar is empty.
        mNineGridAdapter = new LQRNineGridImageViewAdapter<IMSessionMember>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, IMSessionMember userInfo) {
                if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(userInfo.getAvatar()), imageView);
                } else {
                    imageView.setImageResource(R.mipmap.default_header);
                }
            }
        };
        // The header is only inflated here; setAdapter attaches it once, when it first creates the
        // adapter.
        initHeaderView();
    }

    private void initHeaderView() {
        mHeaderView = View.inflate(this, R.layout.header_session_rv, null);
        llContacts = (LinearLayout) mHeaderView.findViewById(R.id.llContacts);
        // Looking up R.id.llContacts on llContacts returns that same view, because a view's
        // findViewById matches its own id first, so the listener sits on llContacts itself.
        llContacts.findViewById(R.id.llContacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SessionSelectActivity.this, ContactListActivity.class);
                intent.putExtra(MSG_TYPE, msgType);
                intent.putExtra(MSG_CONTENT, msgContent);
                // Forwarding the extras lets the contact list send the same message; its RESULT_OK
                // is caught in onActivityResult.
                startActivityForResult(intent, REQ_TRANSFER_MSG);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after coming back, for example from the
        // contact list without a result.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // The list is final and never null; clearing it drops the session objects held for the
        // adapter.
        if (mRecentContactList != null && !mRecentContactList.isEmpty()) {
            mRecentContactList.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_TRANSFER_MSG && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    private void initData() {
        getLocalRecentData();
    }

    /**
     * The first call creates the adapter over mRecentContactList and adds the header once; later
     * calls reattach the wrapper and notify, since the list was refilled in place.
     */
    private void setAdapter() {
        if (mAdapter == null) {

            mAdapter = new LQRAdapterForRecyclerView<IMSession>(this, R.layout.item_session_rv,
                    mRecentContactList) {
                @Override
                public void convert(final LQRViewHolderForRecyclerView helper, final IMSession item,
                                    int position) {

                    final ImageView view = helper.getView(R.id.ivHeader);
                    final LQRNineGridImageView ngivHeader = helper.getView(R.id.ngiv);
                    String avatar;
                    String sessionName = "";
                    // P2P rows show one avatar found through a local Contact lookup by
                    // sessionServerId; every other chat type shows a nine-grid of its members.
                    if (item.getChatType() == ChatType.P2P.getType()) {
                        view.setVisibility(View.VISIBLE);
                        ngivHeader.setVisibility(View.GONE);
                        Contact contact = Contact.findByUserId(item.getSessionServerId());
                        avatar = contact != null ? contact.getAvatar() : null;
                        // Both a missing contact row and an empty avatar fall back to the default
                        // header.
                        if (contact == null || TextUtils.isEmpty(avatar)) {
                            view.setImageResource(R.mipmap.default_header);
                        } else {
                            ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(avatar), view);
                        }
                        sessionName = item.getSessionName();

                        helper.setText(R.id.tvName, sessionName);
                    } else {
                        view.setVisibility(View.GONE);
                        ngivHeader.setVisibility(View.VISIBLE);
                        // runOnUiThread runs the block at once when already on the UI thread and
                        // posts it otherwise.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ngivHeader.setAdapter(mNineGridAdapter);
                                ngivHeader.setImagesData(item.getMemberList());
                            }
                        });

                        // A group with an empty name is shown under the generic group-chat string.
                        if (StrUtil.isEmpty(item.getSessionName())) {
                            sessionName = getString(R.string.str_group_chat);
                        } else {
                            sessionName = item.getSessionName();
                        }
                        helper.setText(R.id.tvName, sessionName);

                        // Group rows pass an empty avatar; for non-P2P types the dialog draws the
                        // member grid instead.
                        avatar = "";
                    }

                    // Copied into finals so the anonymous click listener can capture them.
                    final String finalSessionName = sessionName;
                    final String finalAvatar = avatar;
                    helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showChatMsgTransferDialog(finalSessionName, item.getChatType(), item.getSessionServerId(),
                                    finalAvatar, item.getMemberList());
                        }
                    });

                }
            };
            mAdapter.addHeaderView(mHeaderView);

            mCvSession.setAdapter(mAdapter.getHeaderAndFooterAdapter());

        } else {
            mCvSession.setAdapter(mAdapter.getHeaderAndFooterAdapter());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The previewed message always comes from the activity's msgType and msgContent; only the
     * target comes from the arguments. The dialog cannot be cancelled, so only Cancel or OK closes
     * it.
     */
    private void showChatMsgTransferDialog(String sessionName, final int chatType, final long sessionServerId,
                                           String avatar, final List<IMSessionMember> memberList) {

        View view = View.inflate(this, R.layout.dialog_chat_msg_transfer, null);
        mDialog = new CustomDialog(this, view, R.style.dialog, 0.0F);
        mDialog.setCancelable(false);
        mDialog.show();


        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(sessionName); //name

        final ImageView view1 = (ImageView) view.findViewById(R.id.ivHeader);
        final LQRNineGridImageView ngivHeader = (LQRNineGridImageView) view.findViewById(R.id.ngiv);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);

        ImageView bivPic = (ImageView) view.findViewById(R.id.bivPic);

        ImageView ivSticker = (ImageView) view.findViewById(R.id.ivSticker);

        final RelativeLayout bubble = (RelativeLayout) view.findViewById(R.id.bubble);

        //显示内容
        if (msgType == ChatMsgType.TEXT) {

            // Each branch shows one of text, picture, sticker or video bubble and hides the other
            // three; an unlisted type leaves every view as the layout set it.
            tvContent.setVisibility(View.VISIBLE);
            bivPic.setVisibility(View.GONE);
            ivSticker.setVisibility(View.GONE);
            bubble.setVisibility(View.GONE);

            tvContent.setText(msgContent);

        } else if (msgType == ChatMsgType.IMAGE) {

            tvContent.setVisibility(View.GONE);
            bivPic.setVisibility(View.VISIBLE);
            ivSticker.setVisibility(View.GONE);
            bubble.setVisibility(View.GONE);

            // For images, msgContent is a JSON string parsed into an ImageAttachment.
            final ImageAttachment mAttachment = ImageAttachment.parseJson(msgContent);

            String fileName = mAttachment.getFileName();

            if (!TextUtils.isEmpty(fileName)) {
                final String path = ImageAttachment.getThumbPath(fileName);

                // A local thumbnail is preferred; otherwise the embedded base64 data is written to
                // a temp file and loaded from there, and with neither one bivPic stays empty.
                if (FileUtils.fileExists(path)) {

                    ImageLoaderManager.LoadLocalImage(path, bivPic);
                } else {
                    String base64Data = mAttachment.getData();
                    if (!TextUtils.isEmpty(base64Data)) {
                        String filepath = ImageAttachment.getWritableTempPath(mAttachment.getFileName());

                        //生成临时文件
                        Base64Img.base64ToFile(base64Data, filepath);

                        ImageLoaderManager.LoadLocalImage(filepath, bivPic);
                    }

                }
            }
        } else if (msgType == ChatMsgType.FILE) {

            // The label comes from getMsgTypeName, so label X and file name a.pdf show as
            // "[X]a.pdf".
            String strview = ChatMsgType.getMsgTypeName(msgType);

            tvContent.setVisibility(View.VISIBLE);
            bivPic.setVisibility(View.GONE);
            ivSticker.setVisibility(View.GONE);
            bubble.setVisibility(View.GONE);

            FileAttachment attachment = FileAttachment.parseJson(msgContent);
            tvContent.setText(String.format("[%s]%s", strview, attachment.getName()));
        } else if (msgType == ChatMsgType.STICKER) {

            tvContent.setVisibility(View.GONE);
            bivPic.setVisibility(View.GONE);
            ivSticker.setVisibility(View.VISIBLE);
            bubble.setVisibility(View.GONE);

            StickerAttachment attachment = StickerAttachment.parseJson(msgContent);

            String uri = StickerManager.getInstance().getStickerBitmapUri(attachment.getCategory(), attachment.getChartlet());
            if (FileUtils.fileExists(uri.replace("file://", ""))) {

                //Set the emoji image
                GlideUtils.loadImageViewCenterCrop(this, uri, DiskCacheStrategy.NONE, ivSticker);
            }
        } else if (msgType == ChatMsgType.VIDEO) {

            tvContent.setVisibility(View.GONE);
            bivPic.setVisibility(View.GONE);
            ivSticker.setVisibility(View.GONE);
            bubble.setVisibility(View.VISIBLE);

            final VideoAttachment attachment = VideoAttachment.parseJson(msgContent);
            String fileName = attachment.getFileName();

            // An empty file name gives a null path, which skips the whole preview below.
            final String filePath = TextUtils.isEmpty(fileName) ? null : VideoAttachment.getVideoPath(fileName);
            final ImageView imageView = (ImageView) view.findViewById(R.id.chatting_content_iv);

            // Only when the video file exists locally are the thumbnail, duration and tap-to-play
            // set up; otherwise the bubble is shown without them.
            if (filePath != null && FileUtils.fileExists(filePath)) {
                ImageLoaderManager.LoadLocalImage(filePath, imageView);

                String time = DateUtils.timeParse(attachment.getDuration());
                TextView tvDuration = (TextView) view.findViewById(R.id.chatting_length_iv);
                tvDuration.setText(time);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The player opens only when DoubleUtils.isFastDoubleClick returns
                            // false; any failure to start it is logged, not thrown.
                            if (!DoubleUtils.isFastDoubleClick()) {
                                // 预览视频
                                Intent intent = new Intent(SessionSelectActivity.this, PictureVideoPlayActivity.class);
                                intent.putExtra("video_path", filePath);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                });
            }
        }

        // The dialog picks its header by chat type in the same way as the list rows.
        if (chatType == ChatType.P2P.getType()) {
            view1.setVisibility(View.VISIBLE);
            ngivHeader.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(avatar)) {
                ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(avatar), view1);
            } else {
                view1.setImageResource(R.mipmap.default_header);
            }
        } else {
            view1.setVisibility(View.GONE);
            ngivHeader.setVisibility(View.VISIBLE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ngivHeader.setAdapter(mNineGridAdapter);
                    ngivHeader.setImagesData(memberList);
                }
            });

        }

        // Cancel only closes the dialog, so the user can still pick another session.
        view.findViewById(R.id.tvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });

        view.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only these five types are sent; any other type still closes the dialog and
                    // the activity without sending.
                    if (msgType == ChatMsgType.TEXT ||
                            msgType == ChatMsgType.IMAGE ||
                            msgType == ChatMsgType.FILE ||
                            msgType == ChatMsgType.STICKER ||
                            msgType == ChatMsgType.VIDEO) {

                        IMessage msg = new IMessage();
                        msg.setMe(1); // 0收到，1发送
                        msg.setmType(msgType);
                        msg.setContent(msgContent);
                        msg.setFrom(AppStatusManager.userId);
                        // sessionServerId serves as both the session id and the recipient, for P2P
                        // and group chats alike.
                        msg.setSessionServerId(sessionServerId);
                        msg.setTo(sessionServerId);
                        msg.setcType(chatType);
                        msg.setFromName(AppStatusManager.userName);
                        msg.setCreatedDateTime(System.currentTimeMillis());

                        new MessageTask().sendMsg(msg);
                    }

                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    // If building or sending the message throws, the exception is logged, and the
                    // dialog stays open with the activity still running.
                    finish();

                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        });
    }

    /**
     * 获取本地最近联系人
     */
    private void getLocalRecentData() {
        try {
            // The database query runs off the UI thread, and the results are applied back on the
            // UI thread because the list backs the adapter.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    final List<IMSession> recentContacts = SessionManager.queryChatIMSessionSelectedList();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The contents are replaced in place, so the adapter keeps the same
                            // list reference and notifyDataSetChanged is enough.
                            mRecentContactList.clear();
                            mRecentContactList.addAll(recentContacts);
                            setAdapter();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getLocalRecentData: ", e);
        }
    }
}
