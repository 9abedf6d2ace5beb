/*
 * Lets the user pick a friend to forward a message to, where the message type and content come in
 * through the launching intent. onCreate checks those extras and finishes at once if either is
 * missing, then builds the toolbar, the list header and footer, and the index-bar listener.
 * onResume loads friends on a background pool and hands them to the UI thread, which sorts them,
 * sets the footer count and rebuilds the adapter. Tapping a contact opens a confirmation dialog
 * that previews the message by type and, on OK, sends it through MessageTask and returns
 * RESULT_OK. The header row instead passes the same extras to LinealRelativeListActivity and
 * relays its OK result.
 */
package com.jalronex.tinsecret.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lqr.adapter.LQRAdapterForRecyclerView;
import com.lqr.adapter.LQRViewHolderForRecyclerView;
import com.lqr.ninegridimageview.LQRNineGridImageView;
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
import com.jalronex.tinsecret.chat.sdk.db.entityManager.ContactManager;
import com.jalronex.tinsecret.chat.sdk.db.immodel.IMContact;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.IMessage;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.FileAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.ImageAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.StickerAttachment;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.VideoAttachment;
import com.jalronex.tinsecret.chat.sdk.service.MessageTask;
import com.jalronex.tinsecret.chat.sdk.utils.Base64Img;
import com.jalronex.tinsecret.chat.sdk.utils.FileUtils;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;
import com.jalronex.tinsecret.chat.utils.SortUtils;
import com.jalronex.tinsecret.chat.view.CustomDialog;
import com.jalronex.tinsecret.chat.view.QuickIndexBar;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends ChatBaseActivity {
    /**
     * Request code for LinealRelativeListActivity; an OK reply under this code makes this screen
     * finish with RESULT_OK as well.
     */
    public static final int REQ_TRANSFER_MSG = 5556;
    /**
     * Intent extra keys read in initParam and passed on unchanged to LinealRelativeListActivity;
     * MSG_TYPE holds an int message type, MSG_CONTENT the content string, which the dialog parses
     * as attachment JSON for image, file, sticker and video types.
     */
    public static final String MSG_TYPE = "MsgType";
    public static final String MSG_CONTENT = "MsgContent";
    private static final String TAG = ContactListActivity.class.getSimpleName() + "TAG";
    LQRRecyclerView mRvContacts;
    QuickIndexBar mQuickIndexBar;
    TextView mTvLetter;
    LinearLayout mLlLinealRelative;
    TextView mFooterTv;
    View mHeaderView;
    /**
     * Shared by the adapter, the index-bar search and the section logic in convert; it is changed
     * only on the UI thread, where each query result replaces its contents.
     */
    private List<IMContact> mContacts = new ArrayList<>();
    /**
     * Loop index of the index-bar search, kept as a field; after a match it holds that contact's
     * list index.
     */
    private int i;
    private LQRAdapterForRecyclerView<IMContact> mAdapter;
    private TextView tvBack;
    private TextView tvBackText;
    /**
     * Set by initParam when the extras are absent or unreadable; onCreate then finishes before any
     * view is set up.
     */
    private boolean interrupt = false;

    private int msgType;
    private String msgContent;
    /**
     * The transfer dialog currently shown; both buttons dismiss it and reset this to null.
     */
    private CustomDialog mDialog;
    /**
     * Main-thread handler used only to hide the floating letter; its pending callbacks are cleared
     * on each new letter.
     */
    private final Handler mLetterHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Must run before the view setup, because a missing type or content ends the screen here.
        initParam();
        if (interrupt) {
            finish();
            return;
        }
        initToolbar();
        initView();
        initListener();
    }

    private void initParam() {
        try {
            msgType = getIntent().getIntExtra(MSG_TYPE, 0);
            msgContent = getIntent().getStringExtra(MSG_CONTENT);

            // A type of 0 is the default getIntExtra returns when the extra is absent, so it
            // counts as missing; empty content is rejected the same way.
            if (msgType == 0 || TextUtils.isEmpty(msgContent)) {
                interrupt = true;
            }
        } catch (Exception e) {
            interrupt = true;
            Log.e(TAG, "initParam: ", e);
        }
    }

    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBackText = (TextView) findViewById(R.id.back_chat_text);
        tvBackText.setText(R.string.str_select_contact);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mRvContacts = (LQRRecyclerView) findViewById(R.id.rvContacts);
        mQuickIndexBar = (QuickIndexBar) findViewById(R.id.quickIndexBar);
        mTvLetter = (TextView) findViewById(R.id.tvLetter);
        initHeaderViewAndFooterView();
    }

    private void initHeaderViewAndFooterView() {

        // Inflated once and added again as the adapter header on each rebuild in setAdapter.
        mHeaderView = View.inflate(this, R.layout.header_contacts_rv, null);
        mLlLinealRelative = (LinearLayout) mHeaderView.findViewById(R.id.llLinealRelative);

        // Footer built in code, 50 dp high and centred; its text is set to the contact count in
        // setDataAndUpdateView.
        mFooterTv = new TextView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils
                .dip2Px(50));
        mFooterTv.setLayoutParams(layoutParams);
        mFooterTv.setGravity(Gravity.CENTER);
    }

    public void initListener() {
        mQuickIndexBar.setListener(new QuickIndexBar.OnLetterUpdateListener() {
            @Override
            public void onLetterUpdate(String letter) {

                showLetter(letter);

                // The arrow and the star entries both scroll to position 0, which is the header
                // row.
                if ("↑".equalsIgnoreCase(letter)) {
                    mRvContacts.moveToPosition(0);
                } else if ("☆".equalsIgnoreCase(letter)) {
                    mRvContacts.moveToPosition(0);
                } else {
                    // Linear scan for the first contact whose pinyin starts with the letter,
                    // ignoring case; the +1 skips the header row, so the contact at list index 3
                    // sits at adapter position 4. If nothing matches, the list does not move.
                    for (i = 0; i < mContacts.size(); i++) {
                        // Each contact needs a non-empty pinyin here, as charAt(0) is taken
                        // without a check; convert relies on the same.
                        String pinyin = "" + mContacts.get(i).getPinyin().charAt(0);
                        if (pinyin.equalsIgnoreCase(letter)) {
                            mRvContacts.moveToPosition(i + 1);
                            return;
                        }
                    }
                }
            }
        });

        mLlLinealRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same message extras so the other list can send it; its result comes
                // back through onActivityResult under REQ_TRANSFER_MSG.
                Intent linealIntent = new Intent(ContactListActivity.this, LinealRelativeListActivity.class);
                linealIntent.putExtra(MSG_TYPE, msgType);
                linealIntent.putExtra(MSG_CONTENT, msgContent);
                startActivityForResult(linealIntent, REQ_TRANSFER_MSG);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so friend changes made on another screen appear when returning
        // here.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContacts != null || !mContacts.isEmpty()) {
            mContacts.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply closes this screen; a cancelled sub-list leaves the user here to choose
        // a contact.
        if (requestCode == REQ_TRANSFER_MSG && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void initData() {
        try {
            // The friend query runs on a pool thread; only the list update is posted back to the
            // UI thread, since the adapter reads mContacts.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    final List<IMContact> contacts = ContactManager.queryFriends();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing before adding replaces the list rather than appending, so
                            // repeated resumes do not duplicate contacts.
                            mContacts.clear();
                            if (!contacts.isEmpty()) {
                                mContacts.addAll(contacts);
                            }
                            setDataAndUpdateView();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initData: ", e);
        }
    }

    private void setDataAndUpdateView() {
        if (mContacts != null && !mContacts.isEmpty()) {
            // Sorting must happen before the adapter is built, because the section letters and
            // divider lines compare neighbouring entries by their first pinyin letter.
            SortUtils.sortIMContacts(mContacts);

            if (mFooterTv != null) {
                mFooterTv.setVisibility(View.VISIBLE);
                // Footer text is the count followed by a string resource, e.g. 12 friends give
                // "12" directly followed by that text.
                mFooterTv.setText(mContacts.size() + getString(R.string.str_contacts));
            }
        } else {
            mFooterTv.setVisibility(View.GONE);
        }

        // A new adapter is created on every load, and the same header and footer views are added
        // to it again.
        setAdapter();
    }

    private void setAdapter() {
        // Binds each contact row: name, hidden checkbox, avatar, section letter, divider, and a
        // tap handler opening the transfer dialog.
        mAdapter = new LQRAdapterForRecyclerView<IMContact>(this, R.layout.item_contact_cv, mContacts) {
            @Override
            public void convert(LQRViewHolderForRecyclerView helper, final IMContact item, int position) {

                TextUtils.isEmpty(item.getName());
                helper.setText(R.id.tvName, item.getName());

                helper.setViewVisibility(R.id.cb, View.INVISIBLE);

                if (!TextUtils.isEmpty(item.getAvatar())) {
                    ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(item.getAvatar()), (ImageView) helper.getView(R.id.ivHeader));
                } else {
                    helper.setImageResource(R.id.ivHeader, R.mipmap.default_header);
                }

                // 头像旁边的首字母逻辑
                String currentPinyin = "" + item.getPinyin().charAt(0);
                // The letter label appears only on the first row of each letter group: row 0 shows
                // it, and a later row shows it only when the row above starts with a different
                // letter, e.g. Amy, Anna, Bob get the labels A, none, B.
                String index;
                if (position == 0) {
                    index = currentPinyin;
                } else {
                    String lastPinyin = "" + mContacts.get(position - 1).getPinyin().charAt(0);
                    index = lastPinyin.equalsIgnoreCase(currentPinyin) ? "" : currentPinyin;
                }
                // 处理每个section底部的line
                if (position + 1 < mContacts.size()) {
                    // The divider under a row is visible only when the next row starts with the
                    // same letter, so each group ends without a line before the next label.
                    String nextPinyin = "" + mContacts.get(position + 1).getPinyin().charAt(0);
                    if (nextPinyin.equalsIgnoreCase(currentPinyin)) {
                        helper.setViewVisibility(R.id.vLine, View.VISIBLE);
                    } else {
                        helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                    }
                } else {
                    helper.setViewVisibility(R.id.vLine, View.INVISIBLE);
                }
                // The last contact's divider is set to GONE rather than INVISIBLE, so the line
                // also gives up its space.
                if (position == mContacts.size() - 1) {
                    helper.setViewVisibility(R.id.vLine, View.GONE);
                }
                if (TextUtils.isEmpty(index)) {
                    helper.setViewVisibility(R.id.tvIndex, View.GONE);
                } else {
                    helper.setViewVisibility(R.id.tvIndex, View.VISIBLE);
                    // The label text comes from the current letter; index only decides whether the
                    // label shows.
                    helper.setText(R.id.tvIndex, currentPinyin);
                }

                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Contacts open as person-to-person sessions, with the contact's user id
                        // passed as the session id.
                        showChatMsgTransferDialog(item.getName(), ChatType.P2P.getType(), item.getUserId(),
                                item.getAvatar());
                    }
                });
            }
        };
        // Header and footer are wrapped by getHeaderAndFooterAdapter, which is why the index bar
        // shifts list positions by one.
        mAdapter.addHeaderView(mHeaderView);
        mAdapter.addFooterView(mFooterTv);
        if (mRvContacts != null) {
            mRvContacts.setAdapter(mAdapter.getHeaderAndFooterAdapter());
        }
    }

    /**
     * Builds the confirmation dialog with the target's name and avatar and a preview picked by
     * msgType; OK sends the message and closes this screen with RESULT_OK, Cancel only dismisses.
     * chatType and sessionServerId are captured for the send.
     */
    private void showChatMsgTransferDialog(String sessionName, final int chatType, final long sessionServerId,
                                           String avatar) {
        View viewDialog = View.inflate(this, R.layout.dialog_chat_msg_transfer, null);
        mDialog = new CustomDialog(this, viewDialog, R.style.dialog, 0.0F);
        // Not cancelable, so the dialog closes only through the Cancel or OK button.
        mDialog.setCancelable(false);
        mDialog.show();

        ((TextView) viewDialog.findViewById(R.id.tvName)).setText(sessionName);
        ImageView ivHeader = (ImageView) viewDialog.findViewById(R.id.ivHeader);
        LQRNineGridImageView iv = (LQRNineGridImageView) viewDialog.findViewById(R.id.ngiv);
        // The nine-grid view is hidden; only the single avatar image is used here.
        iv.setVisibility(View.GONE);

        TextView tvContent = (TextView) viewDialog.findViewById(R.id.tvContent);
        ImageView bivPic = (ImageView) viewDialog.findViewById(R.id.bivPic);
        ImageView ivSticker = (ImageView) viewDialog.findViewById(R.id.ivSticker);
        RelativeLayout bubble = (RelativeLayout) viewDialog.findViewById(R.id.bubble);

        // Each branch shows one preview view and hides the rest: text and file use the text view,
        // image the picture, sticker the sticker image, video the bubble.
        if (msgType == ChatMsgType.TEXT) {
            tvContent.setVisibility(View.VISIBLE);
            bivPic.setVisibility(View.GONE);
            ivSticker.setVisibility(View.GONE);
            tvContent.setText(msgContent);
            bubble.setVisibility(View.GONE);
        } else if (msgType == ChatMsgType.IMAGE) {
            tvContent.setVisibility(View.GONE);
            bivPic.setVisibility(View.VISIBLE);
            ivSticker.setVisibility(View.GONE);
            bubble.setVisibility(View.GONE);

            // 展示的都是缩略图
            final ImageAttachment attachment = ImageAttachment.parseJson(msgContent);
            // The local thumbnail is preferred; without it the embedded base64 data is written to
            // a temp file and loaded from there. With neither, the picture stays empty.
            if (!TextUtils.isEmpty(attachment.getFileName())) {
                String thumbFilePath = ImageAttachment.getThumbPath(attachment.getFileName());
                if (FileUtils.fileExists(thumbFilePath)) {
                    ImageLoaderManager.LoadLocalImage(thumbFilePath, bivPic);
                } else {
                    String base64 = attachment.getData();
                    if (!TextUtils.isEmpty(base64)) {
                        String tempPath = ImageAttachment.getWritableTempPath(attachment.getFileName());
                        Base64Img.base64ToFile(base64, tempPath);
                        ImageLoaderManager.LoadLocalImage(tempPath, bivPic);
                    }
                }
            }
        } else if (msgType == ChatMsgType.FILE) {
            // Files show as the type's name in brackets, followed by the file name.
            String msgDigest = ChatMsgType.getMsgTypeName(msgType);

            tvContent.setVisibility(View.VISIBLE);
            bivPic.setVisibility(View.GONE);
            ivSticker.setVisibility(View.GONE);
            bubble.setVisibility(View.GONE);
            FileAttachment fa = FileAttachment.parseJson(msgContent);
            tvContent.setText(String.format("[%s]%s", msgDigest, fa.getName()));
        } else if (msgType == ChatMsgType.STICKER) {
            tvContent.setVisibility(View.GONE);
            bivPic.setVisibility(View.GONE);
            ivSticker.setVisibility(View.VISIBLE);
            bubble.setVisibility(View.GONE);

            StickerAttachment sa = StickerAttachment.parseJson(msgContent);
            String stickerPath = StickerManager.getInstance().getStickerBitmapUri(sa.getCategory(),
                    sa.getChartlet());

            if (FileUtils.fileExists(stickerPath.replace("file://", ""))) {
                GlideUtils.loadImageViewCenterCrop(ContactListActivity.this, stickerPath,
                        DiskCacheStrategy.NONE, ivSticker);
            }
        } else if (msgType == ChatMsgType.VIDEO){       // 短视频
            tvContent.setVisibility(View.GONE);
            bivPic.setVisibility(View.GONE);
            ivSticker.setVisibility(View.GONE);
            bubble.setVisibility(View.VISIBLE);

            VideoAttachment vAttachment = VideoAttachment.parseJson(msgContent);

            final String vFileName = vAttachment.getFileName();

            final String filePath = VideoAttachment.getVideoPath(vFileName);

            ImageView ivContent = (ImageView) viewDialog.findViewById(R.id.chatting_content_iv);

            // Only a locally stored video gets a preview frame, a duration and tap-to-play;
            // otherwise the bubble shows without them.
            if (FileUtils.fileExists(filePath)) {
                ImageLoaderManager.LoadLocalImage(filePath, ivContent);
                String time = DateUtils.timeParse(vAttachment.getDuration());
                ((TextView) viewDialog.findViewById(R.id.chatting_length_iv)).setText(time);
                ivContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!DoubleUtils.isFastDoubleClick()) {
                                Intent videoIntent = new Intent(ContactListActivity.this, PictureVideoPlayActivity.class);
                                videoIntent.putExtra("video_path", filePath);
                                startActivity(videoIntent);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onClick: ", e);
                        }
                    }
                });
            }
        }

        // The avatar is set only for the person-to-person type; an empty avatar name falls back to
        // the default header image.
        if (chatType == ChatType.P2P.getType()) {
            ivHeader.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoaderManager.LoadAvatarNetImage(ImApi.getAvatar(avatar), ivHeader);
            } else {
                ivHeader.setImageResource(R.mipmap.default_header);
            }
        }

        viewDialog.findViewById(R.id.tvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        // The message is built only for these five types; any other type skips sending but still
        // dismisses and finishes with RESULT_OK.
        viewDialog.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (msgType == ChatMsgType.TEXT
                            || msgType == ChatMsgType.IMAGE
                            || msgType == ChatMsgType.FILE
                            || msgType == ChatMsgType.STICKER
                            || msgType == ChatMsgType.VIDEO) {
                        IMessage iMsg = new IMessage();
                        iMsg.setMe(1);
                        iMsg.setmType(msgType);
                        iMsg.setContent(msgContent);
                        // Sender id and name come from AppStatusManager; both the session id and
                        // the recipient take the contact's user id.
                        iMsg.setFrom(AppStatusManager.userId);
                        iMsg.setSessionServerId(sessionServerId);
                        iMsg.setTo(sessionServerId);
                        iMsg.setcType(chatType);
                        iMsg.setFromName(AppStatusManager.userName);
                        iMsg.setCreatedDateTime(System.currentTimeMillis());

                        new MessageTask().sendMsg(iMsg);
                    }

                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        });
    }

    /**
     * 显示右侧tip
     */
    protected void showLetter(String letter) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);

        // Removing earlier hide callbacks restarts the timer, so the letter stays up while the
        // user keeps dragging and disappears 500 ms after the last change.
        mLetterHandler.removeCallbacksAndMessages(null);
        mLetterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.GONE);
            }
        }, 500);
    }
}
